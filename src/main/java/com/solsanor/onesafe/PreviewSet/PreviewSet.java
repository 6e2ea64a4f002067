/*
 * Renders an item's card preview as a bitmap: a card layout is inflated, its background image is
 * set, and text and icon views described by a per-template plist asset are placed on it. The drawn
 * result is then scaled to a requested width. The constructor stores the item, icon, background
 * thumbnail and context. build opens the plist and hands it to parsPlist, which adds views to the
 * shared root layout in the view field, and then draws that layout onto a canvas. The parser works
 * as a small state machine: a key's text selects which property the next value text sets, and a
 * fieldName value starts a new text view. The resizing helpers fit a bitmap inside a target box
 * and center it there.
 */
package com.solsanor.onesafe.PreviewSet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import androidx.annotation.IntDef;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each build call replaces the view and inflater fields, so they hold the state of the latest
 * build only.
 */
public class PreviewSet {

    /**
     * Scale modes for getResizedBitmap and getScalingTranslation. Both modes center a bitmap that
     * has already been fit-scaled, and any other value gives no translation.
     */
    static final int SCALE_CROP_CENTER = 0;
    static final int SCALE_FIT_CENTER = 1;
    /**
     * Card size in pixels at which the layout is laid out and the background is cropped. Its
     * ratio, about 1.588, sets the output height in build.
     */
    public static final int CARD_WIDTH = 1080;
    public static final int CARD_HEIGHT = 680;
    /**
     * Base text size, multiplied by ratwidth to give pixels. It applies until a fontSize value
     * from the plist replaces it.
     */
    public static final int DEFAULT_FONT_SIZE = 15;

    /**
     * Limits the annotated int parameters to the two scale constants for lint checks only; source
     * retention keeps nothing at runtime.
     */
    @IntDef({SCALE_CROP_CENTER, SCALE_FIT_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    private LayoutInflater mInflater = null;
    /**
     * Root layout that the card layout is inflated into and that parsPlist adds its text and image
     * views to.
     */
    private RelativeLayout view = null;
    private Item item;
    private Context context;
    /**
     * Icon drawn for a field of type ImageButton, or returned whole by build when a button icon is
     * requested. It may be null, which hides the icon view.
     */
    private Bitmap bitmapicon;
    private Bitmap bitmapBackground;
    private Bitmap bitmapCard;
    /**
     * Factors that turn plist frame coordinates, font sizes and padding into pixels. The
     * constructor fixes both at 2, so a frame x of 10 lands at 20 px. ratheight is used only for y
     * and height.
     */
    private float ratwidth;
    private float ratheight;
    /**
     * When true, field texts show localized field labels instead of the item's stored contents.
     */
    private boolean preview;
    private XmlPullParserFactory xmlFactoryObject;

    private AssetManager assetManager;

    /**
     * Leaves context, item and assetManager null, so build cannot run on an instance made this
     * way.
     */
    public PreviewSet() {
    }

    public PreviewSet(Item item, Bitmap bitmapicon, Bitmap bitmapBackground, Context context, boolean preview) {
        this.assetManager = context.getAssets();

        this.item = item;
        this.context = context;
        this.bitmapicon = bitmapicon;
        // extractThumbnail scales and center-crops the background to exactly 1080 by 680, so
        // backgrounds of any shape fill the card.
        this.bitmapBackground = ThumbnailUtils.extractThumbnail(bitmapBackground, CARD_WIDTH, CARD_HEIGHT);
        this.preview = preview;
        this.ratwidth = 2;
        this.ratheight = 2;
    }

    /**
     * Returns the stored icon unchanged when a button icon is wanted and one exists; otherwise it
     * renders the card. A width of 540 gives a height of round(540 / 1.588) = 340, so the render
     * is resized to 540 by 340. A width of 0 gives a height of 0, and the full-size render is
     * returned as drawn.
     */
    public Bitmap build(int heightPixels, int width, boolean hasButtonIcon) {
        if (hasButtonIcon && bitmapicon != null) {
            return bitmapicon;
        }
        InputStream stream = null;

        // Card height keeping the card aspect ratio
        int height = Math.round((float) width / (CARD_WIDTH / (float) CARD_HEIGHT));
        this.assetManager = context.getAssets();
        try
        {
            // The asset folder is chosen by the template item name, falling back to the temporary
            // id when the name is null. A missing plist is logged and leaves stream null, so the
            // card gets only its background.
            if (item.getTemplateItemName() != null) {
                stream = assetManager.open("PreviewSet/" + item.getTemplateItemName() + "/preview-info.plist");
            }
            else
                stream = assetManager.open("PreviewSet/" + item.getTmpId() + "/preview-info.plist");

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The card layout is inflated into a fresh root before parsing because parsPlist adds its
        // views to this root.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = new RelativeLayout(context);
        mInflater.inflate(R.layout.card_layout, view, true);
        if (stream != null)
            parsPlist(stream, width, height);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with unspecified specs gives the layout's own wanted size, which sizes the
        // bitmap drawn below. layout then places the children within a fixed 1080 by 680 box.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, CARD_WIDTH, CARD_HEIGHT);

        ImageView imageBackground = view.findViewById(R.id.image);

        // The background has to be set before draw so that it appears in the captured bitmap.
        imageBackground.setImageBitmap(bitmapBackground);
        Bitmap viewingImage = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewingImage);
        view.draw(canvas);

        Bitmap resultBitmap;
        // When width is 0, the render is returned unscaled. Otherwise it is fitted into width by
        // height and centered on a transparent bitmap of that size.
        if (height != -1 && width != 0) {
            resultBitmap = getResizedBitmap(viewingImage, width, height, SCALE_CROP_CENTER);
        } else
            resultBitmap = viewingImage;

        return resultBitmap;
    }

    /**
     * Scales src to fit inside dstWidth by dstHeight with its aspect ratio kept, then draws it
     * centered on a new transparent bitmap of exactly that size. For example, a 1080 by 680 source
     * placed into 540 by 400 is scaled to 540 by 340 and drawn 30 px down. That leaves transparent
     * 30 px bands above and below.
     */
    public Bitmap getResizedBitmap(Bitmap src, int dstWidth, int dstHeight, @ScaleType int scaleType) {

        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The matrix only translates; getResizedBitmapImage does the scaling. Both work from the
        // original src size, so the offset matches the scaled image.
        Matrix m = getScalingTranslation(src, dstWidth, dstHeight, scaleType);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        Bitmap resizedBitmap = getResizedBitmapImage(src, dstWidth, dstHeight);
        canvas.drawBitmap(resizedBitmap, m, paint);

        return output;
    }


    /**
     * Returns a pure translation that centers src once it is scaled by the smaller of the two axis
     * factors. Integer arithmetic drops half pixels from the offset.
     */
    public Matrix getScalingTranslation(Bitmap source, int dstWidth, int dstHeight, @ScaleType int scaleType) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        float scaleX = (float) dstWidth / srcWidth;
        float scaleY = (float) dstHeight / srcHeight;

        int translateX = 0;
        int translateY = 0;

        Matrix m = new Matrix();
        switch (scaleType) {
            case SCALE_CROP_CENTER:
                // When scaleX is smaller, width limits the scale, so the image is shorter than the
                // box and is moved down by half the spare height. Otherwise it is moved right by
                // half the spare width. Equal factors give an offset of about zero.
                if (scaleX < scaleY) {
                    translateY = (dstHeight - (int) (srcHeight * scaleX)) / 2;
                } else {
                    translateX = (dstWidth - (int) (srcWidth * scaleY)) / 2;
                }

                m.postTranslate(translateX, translateY);
                break;
            case SCALE_FIT_CENTER:

                // s is the limiting factor, so the other axis gets a zero offset. A 100 by 50
                // source placed into 80 by 80 gives s = 0.8, an 80 by 40 image, and offsets of 0
                // and 20.
                float s = scaleX <= scaleY ? scaleX : scaleY;

                translateX = (dstWidth - (int) (srcWidth * s)) / 2;
                translateY = (dstHeight - (int) (srcHeight * s)) / 2;

                m.postTranslate(translateX, translateY);
                break;
        }

        return m;
    }

    /**
     * Scales bm by the smaller of the width and height factors, so it fits inside newWidth by
     * newHeight with filtering and its aspect ratio kept. For example, 200 by 100 into 100 by 100
     * gives factors of 0.5 and 1, so the result is 100 by 50. Truncating to int can make the
     * shortened side one pixel smaller.
     */
    public Bitmap getResizedBitmapImage(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        if (scaleWidth < scaleHeight) {
            newHeight = (int) (height * scaleWidth);
        } else {
            newWidth = (int) (width * scaleHeight);
        }

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Reads nothing until the key text xibStructure appears. After that, each key text sets
     * control, and the next non-key text applies that property to the current text view and resets
     * control. A fieldName value starts a new text view. The type value formats the text and adds
     * the view, or an icon view for ImageButton, to the layout, so fieldName has to come before
     * type in each entry. XML and IO errors are logged and end parsing, keeping the views added so
     * far.
     */
    private void parsPlist(InputStream is, int width, int height) {
        int eventType = -1;
        boolean found = false;
        // These flags let only the first frame, fontSize and font value after each fieldName take
        // effect; fieldName sets all three back to true.
        boolean frame = true;
        boolean fontSize = true;
        boolean font = true;

        // Holds the most recent start tag name, which tells key texts from value texts. End tags
        // do not clear it, so whitespace between a key and its value tag still counts as key text
        // and leaves control untouched.
        String temp = null;
        TextView textView;

        try {
            this.xmlFactoryObject = XmlPullParserFactory.newInstance();

            XmlPullParser myparser = xmlFactoryObject.newPullParser();
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            myparser.setInput(is, null);

            // A default text view exists before any fieldName, so property values that come first
            // have a target. It joins the layout only if a type value arrives for it.
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratwidth * DEFAULT_FONT_SIZE);

            eventType = myparser.getEventType();

            // The second underscore-separated part of the background image name picks the text
            // colour further down. The name therefore needs at least one underscore once a
            // non-button type is read.
            String[] name = item.getBackgroundImage().split("_");
            // Which property the next value text applies to, set by the preceding key
            int control = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        temp = myparser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        String coord = myparser.getText();
                        // found stays true for the rest of the document once the xibStructure key
                        // has been seen.
                        if (temp != null && coord != null && temp.equals("key") && coord.equals("xibStructure"))
                            found = true;
                        if (found) {
                            if (temp != null && temp.equals("key")) {
                                switch (coord) {
                                    case "fieldName":
                                        control = 1;
                                        break;
                                    case "fontName":
                                        control = 2;
                                        break;
                                    case "fontSize":
                                        control = 3;
                                        break;
                                    case "frame":
                                        control = 4;
                                        break;
                                    case "placeHolder":
                                        control = 5;
                                        break;
                                    case "text":
                                        control = 6;
                                        break;
                                    case "textAlignement":
                                        control = 7;
                                        break;
                                    case "type":
                                        control = 8;
                                        break;
                                }
                            } else {
                                if (control == 1) {
                                    // Each fieldName replaces the current text view. The previous
                                    // one remains on the card only if a type value has already
                                    // added it.
                                    textView = new TextView(context);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratwidth * DEFAULT_FONT_SIZE);
                                    textView.setText("");
                                    // The text comes only from a stored field whose name equals
                                    // the plist field name; with no match, the view stays empty
                                    // even in preview mode. If reading stored content throws
                                    // CryptoException, the exception is logged and that field's
                                    // text stays empty.
                                    List<FieldValue> liste = recupFieldValue();
                                    for (int j = 0; j < liste.size(); j++) {

                                        try {
                                            if (coord.equals(liste.get(j).getFieldName())) {
                                                if (!preview) {
                                                    textView.setText(liste.get(j).getStringContent());
                                                } else {

                                                    // Preview mode shows the string resource named after
                                                    // the field name; for example, Card Number looks up
                                                    // card_number. When no such resource exists, the raw
                                                    // field name is shown.
                                                    String retVal = null;
                                                    try {
                                                        retVal = getStringResourceByName(coord);
                                                    } catch (Exception e) {
                                                        // no string resource for this field name
                                                    }
                                                    if (retVal != null) {
                                                        textView.setText(retVal);
                                                    } else {
                                                        textView.setText(coord);
                                                    }
                                                }
                                            }
                                        } catch (CryptoException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    frame = true;
                                    fontSize = true;
                                    font = true;

                                } else if (control == 2) {
                                    if (textView != null) {
                                        Typeface tf = null;
                                        // Template font names map to bundled font assets. An
                                        // unknown name leaves the current typeface in place.
                                        switch (coord) {
                                            case "Helvetica-Light":
                                                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                                                break;
                                            case "Helvetica":
                                                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                                                break;
                                            case "Helvetica-Bold":
                                                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                                                break;
                                            case "CourierNewPS-BoldMT":
                                                tf = Typeface.createFromAsset(context.getAssets(), "fonts/CourierNewPS-BoldMT.ttf");
                                                break;
                                            case "Helvetica-BoldOblique":
                                                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                                                break;
                                        }
                                        // Only the first recognised font after a fieldName is
                                        // applied.
                                        if (tf != null && font) {
                                            textView.setTypeface(tf);
                                            font = false;
                                        }
                                    }
                                } else if (control == 3) {
                                    if (textView != null && fontSize) {
                                        float valFontSize = Float.parseFloat(coord);
                                        // Sizes are reduced by 2 before scaling and are applied in
                                        // pixels, so a plist size of 17 becomes (17 - 2) * 2 = 30
                                        // px. The value must parse as a float.
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratwidth * (valFontSize - 2));
                                        fontSize = false;
                                    }
                                } else if (control == 4) {
                                    if (textView != null) {
                                        if (frame) {
                                            // The frame text has the form {{x,y},{w,h}}. Splitting
                                            // on commas and stripping braces yields x, y, w and h.
                                            // For example, {{10,20},{200,30}} places the view at
                                            // 20, 40 with a 400 by 60 size. w and h must be plain
                                            // integers, while x and y may be decimals.
                                            String[] dimension = coord.split(",");

                                            String x = dimension[0].replaceAll("\\{", "");
                                            String frameWidth = dimension[2].replaceAll("\\{", "");
                                            String y = dimension[1].replaceAll("\\{", "");
                                            String frameHeight = dimension[3].replaceAll("\\{", "");

                                            x = x.replaceAll("\\}", "");
                                            frameWidth = frameWidth.replaceAll("\\}", "");
                                            y = y.replaceAll("\\}", "");
                                            frameHeight = frameHeight.replaceAll("\\}", "");

                                            textView.setX(Float.parseFloat(x) * ratwidth);
                                            textView.setY(Float.parseFloat(y) * ratheight);
                                            // Setting minimum and maximum sizes to the same values
                                            // fixes the view to its frame, and end ellipsis
                                            // shortens text that does not fit.
                                            textView.setMinHeight(Math.round(Integer.parseInt(frameHeight) * ratheight));
                                            textView.setMinWidth(Math.round(Integer.parseInt(frameWidth) * ratwidth));

                                            textView.setMaxHeight(Math.round(Integer.parseInt(frameHeight) * ratheight));
                                            textView.setMaxWidth(Math.round(Integer.parseInt(frameWidth) * ratwidth));

                                            textView.setEllipsize(TextUtils.TruncateAt.END);
                                        }
                                        frame = false;
                                    }
                                } else if (control == 7) {
                                    // Only AlignmentCenter changes gravity; any other alignment
                                    // keeps the text view's default.
                                    switch (coord) {
                                        case "AlignmentCenter":
                                            textView.setGravity(Gravity.CENTER);
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (control == 8 && textView != null) {
                                    // An ImageButton field is drawn as an ImageView at the text
                                    // view's position and frame size, and the text view itself is
                                    // not added. The icon is fit-centered into that frame, or the
                                    // image view is hidden when there is no icon.
                                    if (coord.equals("ImageButton")) {
                                        textView.setText("");
                                        ImageView imageView = new ImageView(context);
                                        imageView.setMaxHeight(textView.getMinHeight());
                                        imageView.setMaxWidth(textView.getMinWidth());

                                        imageView.setX(textView.getX());
                                        imageView.setY(textView.getY());
                                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                                        if (bitmapicon == null) {
                                            imageView.setVisibility(ImageView.GONE);

                                        } else {
                                            imageView.setVisibility(ImageView.VISIBLE);
                                            Bitmap icon = getResizedBitmap(bitmapicon, textView.getMinWidth(), textView.getMinHeight(), SCALE_FIT_CENTER);
                                            imageView.setImageBitmap(icon);
                                        }
                                        view.addView(imageView);
                                    } else {
                                        switch (coord) {
                                            // Non-empty secrets are replaced by a fixed number of
                                            // dots, so the shown length does not follow the real
                                            // length. Empty fields stay empty.
                                            case "Password":
                                                if (textView.getText().length() > 0)
                                                    textView.setText("••••••••••");
                                                break;
                                            case "Numeric Password":

                                                if (textView.getText().length() > 0)
                                                    textView.setText("••••");

                                                break;
                                            case "Date":

                                                // The date is parsed first in yyyy-MM-dd'T'HH:mm:ss
                                                // form, then in MM/dd/yy form, and shown in the
                                                // device's short date format. If neither pattern
                                                // parses, the text is cut to its first 10
                                                // characters.
                                                if (textView.getText().length() > 0) {
                                                    Calendar c = Calendar.getInstance();
                                                    try {

                                                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(String.valueOf(textView.getText()));
                                                        c.setTime(date);
                                                        textView.setText(DateFormat.getDateFormat(context).format(c.getTime()));


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        try {
                                                            Date date = new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).parse(String.valueOf(textView.getText()));
                                                            c.setTime(date);
                                                            textView.setText(DateFormat.getDateFormat(context).format(c.getTime()));

                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();
                                                            if (textView.getText().length() > 10)
                                                                textView.setText((textView.getText()).subSequence(0, 10));

                                                        }
                                                    }
                                                }
                                                break;
                                            case "MonthYear":
                                                // MonthYear uses the same two input patterns but
                                                // shows the month and four-digit year. If neither
                                                // parses, the text stays as it was.
                                                if (textView.getText().length() > 0) {
                                                    Calendar c = Calendar.getInstance();
                                                    try {

                                                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(String.valueOf(textView.getText()));
                                                        c.setTime(date);
                                                        textView.setText(new SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(c.getTime()));

                                                    } catch (Exception e) {
                                                        try {
                                                            Date date = new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).parse(String.valueOf(textView.getText()));
                                                            c.setTime(date);
                                                            textView.setText(new SimpleDateFormat("MM/yyyy", Locale.getDefault()).format(c.getTime()));

                                                        } catch (Exception e2) {
                                                            e2.printStackTrace();

                                                        }
                                                    }

                                                }
                                                break;
                                            default:
                                                // Texts of any other type are cut to 20 characters.
                                                if (String.valueOf(textView.getText()).length() > 20)
                                                    textView.setText((textView.getText()).subSequence(0, 20));
                                                break;
                                        }
                                        // Text is black unless the background name part is WT. For
                                        // BKF and WTF, a non-empty text gets the drawable
                                        // background and a left padding of 8 * 2 = 16 px.
                                        textView.setTextColor(Color.BLACK);
                                        if ((name[1].equals("BKF") || name[1].equals("WTF"))) {
                                            if (textView.getText().length() > 0) {
                                                textView.setPadding((int) (8 * ratwidth), 0, 0, 0);
                                                textView.setBackgroundResource(R.drawable.my_background);
                                            }
                                        } else if ((name[1].equals("WT"))) {
                                            textView.setTextColor(Color.WHITE);
                                        }
                                        // The text view joins the layout only here, after its type
                                        // value, so the formatting above works on the field text
                                        // as set by fieldName.
                                        view.addView(textView);
                                    }
                                }
                                // Resetting control makes each key apply to a single value text;
                                // later texts without a new key change nothing.
                                control = -1;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = myparser.next();
            }

            is.close();

        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a field name into a resource name by replacing spaces with underscores and lowercasing
     * it, then looks that name up among the app's strings. When there is no such string,
     * getIdentifier returns 0 and getString then throws, which the caller catches.
     */
    private String getStringResourceByName(String aString) {
        String packageName = context.getPackageName();
        String tmp = aString.replace(" ", "_");
        tmp = tmp.toLowerCase();
        int resId = context.getResources().getIdentifier(tmp, "string", packageName);
        return context.getString(resId);
    }

    /**
     * Returns the item's field values; it is called again for every fieldName value.
     */
    private List<FieldValue> recupFieldValue() {

        return item.getFieldValues();
    }
}
