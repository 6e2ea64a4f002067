package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * <p/>
 * This class allows to display different types of icons and even views.
 * The number of icons by row, the type of the view, the style of the view,
 * the on click listener can be set for each view.
 *
 * @param <T>
 */
public class ExpandableGridListAdapter<T> extends ExpandableListAdapter<T> {
    private Collection<EditModeListener> editModelisteners = Collections.newSetFromMap(new WeakHashMap<EditModeListener, Boolean>());

    public interface Callback<T> extends ExpandableListAdapter.Callback<T> {
        int getNbrIconByGroup(int groupPosition);

        String getItemTitle(T item, int groupPosition, int childPosition);

        Bitmap getItemImage(T item, int groupPosition, int childPosition);

        boolean canBeResized(int groupPosition);
    }

    /**
     * Minimum gap in pixels between grid icons in a row.
     */
    public static final int MIN_SPACING = 10;
    private ExpandableGridListAdapter.Callback<T> callback;
    private Context context;
    private int gridItemSize;
    private int[] childrenSpacing = null;

    public ExpandableGridListAdapter(Context context, ExpandableGridListAdapter.Callback<T> callback) {
        super(context, callback);
        this.context = context;
        this.callback = callback;

    }

    /**
     * calculates the space between the items of a sub list for only the sub list
     * given to this method. The space is fill into an array in the class field childrenSpacing
     *
     * @param numberOfChildrenInRow the number of Children in the childs group given to this method
     */
    private void fillChildrenSpacing(int numberOfChildrenInRow) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int marge = 20;
        int listItemRowWidth = size.x - (2 * marge);

        // This code section calculates position parameters for all rows
        gridItemSize = (listItemRowWidth - (numberOfChildrenInRow - 1) * MIN_SPACING) / numberOfChildrenInRow;

        // listItemRowWidth is the size of the screen on which we had the needed margin
        // gridItemSize is set as the spacing between two grid item if we include the minimal space needed
        int reminder = listItemRowWidth % (gridItemSize);

        // The rest of the division by the grid item size
        int numberOfSpacing = numberOfChildrenInRow - 1; // Number of spacing to be made
        int spacing = 0;
        int spacingReminder = 0;
        // The spacing to be made between grid items and the rest of the division error
        if (numberOfSpacing != 0) {
            // Leftover pixels that don't divide evenly are given one each to the first gaps, so
            // all gaps together still fill the row.
            spacingReminder = reminder % (numberOfSpacing); //if the reminder can not be distributed equally, don't included it
            // otherwise, calculates the spacing and put the rest in the error
            spacing = reminder / (numberOfSpacing);
        }
        // The array of spacing that will allow us to make gridItemSizes variables
        childrenSpacing = new int[numberOfChildrenInRow - 1];
        // Fill the array
        int i;
        for (i = 0; i < numberOfSpacing; i++) {
            childrenSpacing[i] = spacing;
        }
        for (i = 0; i < spacingReminder; i++) {
            childrenSpacing[i] = childrenSpacing[i] + 1;
        }
    }

    /**
     * Each child is one grid row holding up to numberOfChildrenInRow items. A row's first item
     * index is childPosition * numberOfChildrenInRow.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // get the number of child in a row
        int numberOfChildrenInRow = callback.getNbrIconByGroup(groupPosition);
        fillChildrenSpacing(numberOfChildrenInRow); // calculate the space between items in a row

        // allow recycling of the view
        final LinearLayout myView;
        final LinearLayout ll;
        // A recycled row is emptied and its items are bound again.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (view != null && view instanceof ExpandableListItemView) {
            myView = (LinearLayout) view;

        } else {
            myView = (LinearLayout) inflater.inflate(R.layout.new_item_row_layout, null);
        }

            ll = (LinearLayout) myView.findViewById(R.id.row_item);
            ll.removeAllViews();

            // For each icon in a grid row
            for (int i = 0; i < numberOfChildrenInRow; i++) {
                // On the last row, stop after the leftover items. Example: 7 items with 3 per row
                // leave 1 item in the last row. When the count divides evenly, the last row is
                // full.
                if (isLastChild && (i >= (getGroup(groupPosition).size() % numberOfChildrenInRow) && (getGroup(groupPosition).size() % numberOfChildrenInRow) != 0)) {
                    break;
                } else {
                    // take the object in the row
                    @SuppressWarnings("unchecked")
                    T type = (T)getChild(groupPosition, childPosition * numberOfChildrenInRow + i);
                    // creates the view object that will hold the icon
                    ExpandableListItemView child = new ExpandableListItemView(context);

                    // button-only layout: center the row
                    if (callback.getItemLayout(groupPosition, childPosition * numberOfChildrenInRow + i) == R.layout.expandable_grid_list_item_button_only)
                        ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    inflater.inflate(callback.getItemLayout(groupPosition, childPosition * numberOfChildrenInRow + i), child, true);
                    ll.addView(child);
                    child.setTitle(callback.getItemTitle(type, groupPosition, childPosition * numberOfChildrenInRow + i));
                    View.OnClickListener l = callback.getItemClickListener(groupPosition, childPosition * numberOfChildrenInRow + i);
                    if (l != null) {
                        child.setOnClickListener(l);
                    }
                    // Each created icon view is kept as an edit mode listener while it is
                    // still referenced elsewhere.
                    if(! editModelisteners.contains(child)){
                        editModelisteners.add(child);
                    }
                    callback.afterPropertiesSet(child, type);
                    child.setItemSelected(callback.isItemSelected(type));
                    RelativeLayout relativeLayout = (RelativeLayout) child.findViewById(R.id.contentZone);
                    // Sets size of item icon
                    if (callback.canBeResized(groupPosition))
                        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(gridItemSize, FrameLayout.LayoutParams.WRAP_CONTENT));
                    // set onclickListener
                    relativeLayout.setOnClickListener(callback.getItemClickListener(groupPosition, childPosition * numberOfChildrenInRow + i));

                    //If it not last icon, we add an empty view that represent the gap between the items
                    if (i < numberOfChildrenInRow - 1) {

                        View spaceItem = new View(context);
                        // A spacer view fills the computed gap after every icon except the last in
                        // the row.
                        ll.addView(spaceItem, new LinearLayout.LayoutParams(childrenSpacing[i], ll.getHeight()));
                    }
                    //set image
                    final ImageView childicon = child.getIconImage();
                    // Every grid item is cast to Item, so T must be Item for this adapter.
                    final Item itm = (Item) type;
                    itm.setTmpId(itm.getItemId());

                    // Picture, all purpose and SIM items use the callback's bitmap; other card icons get a generated preview.

                    try {
                        // Picture, all purpose and SIM items use the callback's bitmap. Other
                        // items get a preview generated through Glide.
                        if (!itm.getItemName().equals("GENERIC_PICTURE") && !itm.getItemName().equals("All purpose template") && !itm.getItemName().equals("SIM Card")) {
                            //Generate a preview bitmap in one line
                            GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator = Glide.with(context)
                                    .using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class)
                                    .from(GenerateParams.class)
                                    .as(Bitmap.class)
                                    .transcode(new BitmapToGlideDrawableTranscoder(context), GlideDrawable.class)
                                    .decoder(new GenerateParamsBitmapResourceDecoder(context))
                                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
                                        .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
                                    .placeholder(new ColorDrawable(Color.WHITE))
                                        .error(context.getResources().getDrawable(R.drawable.cardstatuserror));

                            // The child has not been laid out yet at this point, so its height and
                            // width may still be zero.
                            GenerateParams generateParams = new GenerateParams(itm, context, child.getHeight(), child.getWidth());
                            generateParams.setPreview(true);
                            generator.load(generateParams)
                                            .into(childicon);

                        } else {
                            // Show image item or card item provided image
                            Bitmap bitmap = callback.getItemImage(type, groupPosition, childPosition * numberOfChildrenInRow + i);
                            if (bitmap != null) {
                                child.setIconImage(bitmap, callback.getImageVisibility(type));
                            }
                        }
                    } catch (CryptoException e) {
                        e.printStackTrace();
                    }


                }
            }

        return myView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {

        // Number of rows is the item count divided by icons per row, rounded up. Example: 7 items
        // with 3 per row give 3 rows.
        int nbrLines = getGroup(groupPosition).size() / callback.getNbrIconByGroup(groupPosition);
        if (getGroup(groupPosition).size() % callback.getNbrIconByGroup(groupPosition) != 0)
            nbrLines++;
        return nbrLines;
    }

}
