/*
 * Reads assets/xml/search_list.xml with a pull parser into a list of Search objects, which
 * SearchDatabase uses for seeding. Each <search> element starts a new Search, and its id, name,
 * date and nb children fill that object. The closing </search> adds it to the list. Parsing state
 * lives in fields rather than locals, so a second parse call on one instance starts with whatever
 * done and currentsearch the first left.
 */
package com.solsanor.onesafe;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchXmlParser {
    /**
     * Stays null until the START_DOCUMENT event is seen. If parsing never gets that far, parse
     * returns null.
     */
    ArrayList<Search> searchList= null;
    XmlPullParser parser;
    static final String SEARCH="search";
    static final String ID="id";
    static final String NAME="name";
    static final String NB="nb";
    static final String DATE="date";


    private Search currentsearch=null;
    private boolean done=false;
    private String currentTag=null;

    public ArrayList<Search> parse(Context context){
        InputStream in_s = null;

        try {
            in_s = context.getAssets().open("xml/search_list.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            parser = parserFactory.newPullParser();

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(in_s, null);


        } catch (XmlPullParserException e) {

            e.printStackTrace();
        }
        try {
            int eventType=parser.getEventType();
            // Stops at END_DOCUMENT, or earlier once done is set by the END_TAG branch.
            while(eventType!=XmlPullParser.END_DOCUMENT && !done){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        searchList = new ArrayList<Search>();
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();

                        // Tag names are matched case-insensitively, so <Search> and <SEARCH> also
                        // start an entry.
                        if (currentTag.equalsIgnoreCase(SEARCH)) {
                            currentsearch = new Search();

                        }
                        else if (currentsearch != null)
                        {
                            if (currentTag.equalsIgnoreCase(ID)) {
                                // id and nb must hold integer text. Otherwise Integer.parseInt
                                // throws NumberFormatException, which none of the catches in parse
                                // handle. nextText also consumes the child's end tag, so the
                                // END_TAG branch never sees </name> or the other child tags.
                                currentsearch.setId(Integer.parseInt(parser.nextText()));
                            } else if (currentTag.equalsIgnoreCase(NAME)) {
                                currentsearch.set_name(parser.nextText());
                            } else if (currentTag.equalsIgnoreCase(DATE)) {
                                currentsearch.set_date(parser.nextText());
                            } else if (currentTag.equalsIgnoreCase(NB)) {
                                currentsearch.set_nb(Integer.parseInt(parser.nextText()));

                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = parser.getName();
                        if (currentTag.equalsIgnoreCase(SEARCH) && currentsearch != null) {
                            if(!currentTag.equals("null") && currentTag != null)
                                searchList.add(currentsearch);
                        }else if (currentTag.equalsIgnoreCase(SEARCH)) {
                            done = true;
                        }
                        break;

                }
                // Advancing the event here comes after nextText may already have moved the parser
                // to a child's end tag.
                eventType=parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in_s != null) {
                try {
                    in_s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return searchList;
    }
}
