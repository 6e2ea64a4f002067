/*
 * Represents one news entry and keeps the current list in a cache file of serialized objects.
 * saveData writes the entries one after another through one stream, and getData reads them back
 * until end of stream, so both use the same file and the same one-object-per-entry layout.
 * saveMoreRecentDate stores the newest entry date in the "MostRecentNewsDate" preference, and
 * setNotifValue counts the entries newer than it into "newsNotSeen". dateTime holds seconds as a
 * string and is converted to milliseconds when read.
 */
package com.solsanor.onesafe.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News implements Serializable {
    private String title;
    private String description;
    private NewsAction mainAction;
    private NewsAction secondaryAction;
    private NewsAction cellAction;
    private String iconName;
    private String backgroundColor;
    private String dateTime;
    /**
     * Product codes checked by isAndroidNews.
     */
    private String[] products;

    public News(String title, String description, String iconName, String backgroundColor, String dateTime, String[] products, NewsAction mainAction,
                NewsAction secondaryAction, NewsAction cellAction) {
        this.title = title;
        this.description = description;
        this.iconName = iconName;
        this.backgroundColor = backgroundColor;
        this.dateTime = dateTime;
        this.products = products;
        this.mainAction = mainAction;
        this.secondaryAction = secondaryAction;
        this.cellAction = cellAction;
    }

    /**
     * Writes every entry through one ObjectOutputStream, replacing the earlier file. Any exception
     * while writing or closing marks the write as failed and deletes the file, so a partial stream
     * is not left for getData.
     */
    public static void saveData(List<News> newsList) {
        File f = new File(OneSafe.getAppContext().getCacheDir(), "NewsSaved");
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        boolean failed = false;
        try {
            fileOutputStream = new FileOutputStream(f);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            for (News news : newsList) {
                objectOutputStream.writeObject(news);
            }
        } catch (Exception e) {
            //fail to write cache, the partial file is dropped
            failed = true;
        } finally {
            try {
                if (objectOutputStream != null) {
                    try {
                        // Closing the object stream flushes its buffer, so a failure here may mean
                        // incomplete data and counts as a failed write.
                        objectOutputStream.close();
                    } catch (Exception e3) {
                        failed = true;
                    }
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (failed) {
                    f.delete();
                }
            } catch (Exception ex) {
                //failed to close the file, the partial file is dropped
                f.delete();
            }
        }
    }

    /**
     * Write into preferences the number of new news
     *
     * @param newsList The list of news retrieved from last update
     */
    public static void setNotifValue(List<News> newsList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        long mostRecentNewsDate = prefs.getLong("MostRecentNewsDate", 0);
        // Counts only entries strictly newer than the stored date; with nothing stored that date
        // is 0, so every dated entry counts. Entries without a dateTime are skipped.
        int newsNotSeen = 0;
        for (News news : newsList) {
            if (news.dateTime != null && news.getDateTime() > mostRecentNewsDate) {
                newsNotSeen++;
            }
        }

        prefs.edit().putInt("newsNotSeen", newsNotSeen).apply();
    }

    /**
     * Write into preferences the most recent news date
     *
     * @param newsList The list of news previously download
     */
    public static void saveMoreRecentDate(List<News> newsList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OneSafe.getAppContext());
        // Keeps the largest date in milliseconds; an empty list, or one with no dates, stores 0,
        // and setNotifValue then counts every dated entry.
        long mostRecentNewsdata = 0;
        for (News news : newsList) {
            if (news.dateTime != null && news.getDateTime() > mostRecentNewsdata) {
                mostRecentNewsdata = news.getDateTime();
            }
        }

        prefs.edit().putLong("MostRecentNewsDate", mostRecentNewsdata).apply();
    }

    public static List<News> getData() {
        File f = new File(OneSafe.getAppContext().getCacheDir(), "NewsSaved");
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        // Always returns a list: empty when the file is missing or unreadable, and holding the
        // entries read so far when a read fails partway.
        List<News> newsList = new ArrayList<News>();
        try {
            fileInputStream = new FileInputStream(f);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // The stream has no count or end marker, so the loop ends only by exception;
            // EOFException is the normal end after the last entry.
            while (true) {
                newsList.add((News) objectInputStream.readObject());
            }
        } catch (EOFException ignore) {
            //end of the cached news
        } catch (Exception ignore) {
            //fail to read cache, we won't continue
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (Exception ignore) {
                //failed to close the file, we don't care
            }
        }

        return newsList;
    }

    public NewsAction getMainAction() {
        return this.mainAction;
    }

    public NewsAction getSecondaryAction() {
        return this.secondaryAction;
    }

    public NewsAction getCellAction() {
        return cellAction;
    }

    public int getBackgroundColor(Context context) {
        // A colour string such as "#FF0000" is parsed by Color.parseColor, which throws
        // IllegalArgumentException on a malformed value; null falls back to the white resource.
        return this.backgroundColor != null ? Color.parseColor(this.backgroundColor) : ContextCompat.getColor(context, R.color.white);
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconName() {
        return this.iconName;
    }

    /**
     * True only if some product code equals "OSA" exactly; a null array gives false, and a null
     * element would throw on equals.
     */
    public boolean isAndroidNews() {
        if (this.products == null) {
            return false;
        }

        boolean isAndroid = false;
        for (String product : this.products) {
            if (product.equals("OSA")) {
                isAndroid = true;
                break;
            }
        }

        return isAndroid;
    }

    public CharSequence getBeautifulDate() {
        if (this.dateTime != null) {
            // Relative text such as "5 minutes ago", measured against the current clock to the
            // second; null when no date is stored.
            return DateUtils.getRelativeTimeSpanString(getDateTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS);
        }

        return null;
    }

    /**
     * Uses Date.toString, which formats in the default time zone; a null dateTime throws
     * NumberFormatException.
     */
    public String getDate(Context context) {
        return new Date(getDateTime()).toString();
    }

    public long getDateTime() {
        // For example, "1500000000" becomes 1500000000000; dateTime must be non-null and numeric.
        return Long.parseLong(this.dateTime) * 1000; // seconds to milliseconds
    }

}
