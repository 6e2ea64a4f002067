/*
 * Binds decryptable Item records to RecyclerView rows, either as cards or as full-width list rows,
 * and picks a layout from each item's document type. Binding decides, through CryptoException,
 * between a normal row and a missing-key row. A normal row gets its icon from the Glide generator
 * for standard cards, from an ImageManager thumbnail for image-like types, or from a placeholder
 * for video; a missing-key row offers an import-device-key dialog. Asynchronous results
 * (thumbnails and web link URLs) come back through setIconImage and webOpenAsyncTask, which use
 * the listview and listweb pending lists so that a reused view shows only the last outstanding
 * result. Drag moves reorder itemList in memory, and onSelectedChanged then saves a new order
 * value for each item, while clicks open the activity registered for the document type, or toggle
 * selection when the fragment's action mode is on.
 */
package com.solsanor.onesafe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.View_Holder.View_Holder_item;
import com.solsanor.onesafe.core.LBActivity;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.DeviceKeyInformation;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.fragments.ItemListFragment;
import com.solsanor.onesafe.fragments.PopUpDialogFragment;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.BaseEntity;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemSortBy;
import com.solsanor.onesafe.ui.ActivityManager;
import com.solsanor.onesafe.ui.ItemDescriptionView;
import com.solsanor.onesafe.ui.ItemListItemView;
import com.solsanor.onesafe.ui.ItemTouchHelperAdapter;
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.ui.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class Item_Adapter extends RecyclerView.Adapter<View_Holder_item> implements OneSafe.ApplicationLifecycleListener, ImageManager.BitmapCallback, ItemTouchHelperAdapter {

    /**
     * Request code handed to startActivityForResult when the import-device-key activity is
     * launched, so the host activity can tell that result apart in its onActivityResult.
     */
    private static final int REQUEST_CODE_IMPORT_DEVIE_KEY = 60000;
    /**
     * View type codes returned by getItemViewType and switched on by onCreateViewHolder and
     * onBindViewHolder.
     */
    private int TYPE_IMAGE = 1;
    private int TYPE_STANDAR = 2;
    private int TYPE_DOCUMENT = 3;
    private int TYPE_VIDEO = 4;

    /**
     * Returned for a null item, for a document type that cannot be decrypted, or for a type with
     * no matching branch.
     */
    private int TYPE_DEFAULT = -1;

    /**
     * Pairs each attachment slot with the prefix string its constructor stores.
     */
    private enum AttachmentType {
        ATTACHMENT1("attachment1-"), ATTACHMENT2("attachment2-");

        private String fileNamePrefix;

        private AttachmentType(String prefix) {
            fileNamePrefix = prefix;
        }
    }

    private CallBack callback = null;

    /**
     * Starts as an immutable empty list, and setItemList replaces it. A list passed to setItemList
     * must support set, because onItemMove reorders it in place with Collections.swap.
     */
    private List<Item> itemList = null;

    private Context context = null;

    /**
     * Glide request pipeline, built once in the constructor and reused for every standard card
     * bound in onBindViewHolder.
     */
    private final GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator;

    private ItemTouchHelper.Callback callbackItemTouchHelper;

    // list of files which have been decrypted for opening attachments, they will be deleted when user logout
    private List<File> filesForDecryptedAttachments = new LinkedList<>();

    @Override
    public void logout(Context context) {
        // Deletes each tracked decrypted file that still exists; the boolean returned by delete is
        // not checked, so a failed delete passes silently.
        for (File file : filesForDecryptedAttachments) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Holds the row view most recently inflated by onCreateViewHolder and is overwritten on every
     * inflation; setView can also replace it from outside.
     */
    private View view;

    private boolean modeCard;

    /**
     * Icon views waiting for an ImageManager thumbnail. One entry is added per request, so a
     * recycled view can appear several times while older requests are still running.
     */
    private List<ImageView> listview;

    /**
     * Link icon views waiting for webOpenAsyncTask, with the same one-entry-per-request rule as
     * listview.
     */
    private List<ImageView> listweb;

    private FragmentManager fragmentManager;

    private Activity activity;

    private Category category;

    /**
     * Set by setCurrentOrder; true only when the users-order sort is selected.
     */
    private boolean userOrder = false;;

    /**
     * Turned on by a long press on a row. While it is true and the category is editable,
     * onBindViewHolder hides the link and favorite icons.
     */
    private boolean movemode = false;


    private ItemListFragment itemListFragment;


    /**
     * Overwritten each time a standard card is bound, so it only ever holds the parameters of the
     * latest such request.
     */
    private GenerateParams generateParams;

    /**
     * Moves an item in the list step by step from fromPosition to toPosition
     *
     * @param fromPosition current position of the item
     * @param toPosition where you want to move item
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Notifies the move first and then bubbles the item through adjacent swaps, so every item
        // in between shifts one step. For example, moving 1 to 3 on [A,B,C,D] swaps (1,2) then
        // (2,3) and gives [A,C,D,B]; moving 3 to 1 gives [A,D,B,C].
        notifyItemMoved(fromPosition, toPosition);
        try {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(itemList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(itemList, i, i - 1);
                }
            }
        } catch (Exception e) {
            // the list could not be reordered; stop moving
        }
    }

    /**
     * Used for implementation of Drag'n'drop: renumbers and saves the order of every item
     *
     * @param viewHolder Current viewholder being dragged'n'drop
     * @param actionState state that is detected
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Runs on every drag state change and renumbers the list in its current order as 0.0, 0.5,
        // 1.0 and so on. Only items whose stored order differs are saved. For example, stored
        // orders [0.0, 1.0, 0.5] become [0.0, 0.5, 1.0], and only the second and third items are
        // saved.
        Float norder = 0.0f;
        for(Item item : itemList){
            //only save the item when its order changed
            if(!(item.getOrder().equals(norder))) {
                item.setOrder(norder);
                item.save();
            }
            norder += 0.5f;
        }
    }

    @Override
    public void onItemDismiss(int position) {
        //not implemented
    }

    /**
     * Exposes public view of item_view_list_item
     *
     * @return View of item_view_list_item
     */
    public View getView() {
        return view;
    }

    /**
     * Set public view of item_view_list_item
     *
     * @param view view not focused in item_view_list_item
     */
    public void setView(View view) {
        this.view = view;
    }
    public boolean isMovemode() {
        return movemode;
    }

    public void setMovemode(boolean movemode) {
        this.movemode = movemode;
    }

    /**
     *
     * @return the callbackItemTouchHelper who get action for when you swipe your item on the list
     */
    public ItemTouchHelper.Callback getCallbackItemTouchHelper() {
        return callbackItemTouchHelper;
    }

    /**
     *
     * @param callbackItemTouchHelper who set action for when you swipe your item on the list
     */
    public void setCallbackItemTouchHelper(ItemTouchHelper.Callback callbackItemTouchHelper) {
        this.callbackItemTouchHelper = callbackItemTouchHelper;
    }

    /**
     * Constructor for class Item_Adapter
     *
     * @param context           current context used for item select display and creation
     * @param callback          CallBack
     * @param modeCard          is_card_mode flags if we are in card mode or in normal item display
     */
    public Item_Adapter(Context context, CallBack callback, boolean modeCard, FragmentManager fragmentManager, Activity activity, Category category, ItemListFragment itemListFragment) {
        // modeCard is fixed for the life of the adapter and decides which layouts
        // onCreateViewHolder inflates. The list starts empty until setItemList is called.
        this.callback = callback;

        this.context = context;

        itemList = Collections.<Item>emptyList();

        this.modeCard = modeCard;

        this.fragmentManager = fragmentManager;

        this.activity = activity;

        this.category = category;

        this.itemListFragment = itemListFragment;

        listview = new ArrayList<>();

        listweb = new ArrayList<>();

        // Passes GenerateParams straight through as the model and decodes them to a Bitmap with
        // GenerateParamsBitmapResourceDecoder. Results are cached as PNG and read back from the
        // cache with a stream decoder. Each Bitmap is wrapped as a GlideDrawable for the
        // ImageView, and a failed load shows the card error drawable.
        generator = Glide.with(context)
                .using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class)
                .from(GenerateParams.class)
                .as(Bitmap.class)
                .transcode(new BitmapToGlideDrawableTranscoder(context), GlideDrawable.class)
                .decoder(new GenerateParamsBitmapResourceDecoder(context))
                .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
                .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
                .error(R.drawable.cardstatuserror);
    }


    @Override
    public View_Holder_item onCreateViewHolder(ViewGroup parent, int viewType) {
        // In card mode, TYPE_STANDAR gets the plain card layout and TYPE_IMAGE the image card;
        // every other code, including TYPE_VIDEO and TYPE_DEFAULT, falls through to the scan
        // layout. List mode uses one layout for all types.
        if(modeCard) {
            if (viewType == TYPE_STANDAR) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item_card, parent, false);
            }else if(viewType == TYPE_IMAGE) {
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item_card_image, parent, false);
            }else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item_card_scan, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item, parent, false);
        }
        View_Holder_item holder = new View_Holder_item(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Image, ScanImage, ScanDoubleImage, PDF and Other all map to TYPE_IMAGE, so they share
        // the thumbnail path in onBindViewHolder. A CryptoException while reading the type is
        // logged and yields TYPE_DEFAULT.
        Item tmpitem = itemList.get(position);
        if (tmpitem != null) {
            try {
                if (tmpitem.getDocumentType() == Item.DocumentType.Image || tmpitem.getDocumentType() == Item.DocumentType.ScanImage  || tmpitem.getDocumentType() == Item.DocumentType.ScanDoubleImage) {
                    return TYPE_IMAGE;
                } else if (tmpitem.getDocumentType() == Item.DocumentType.StandardCard) {
                    return TYPE_STANDAR;
                } else if (tmpitem.getDocumentType() == Item.DocumentType.PDF || tmpitem.getDocumentType() == Item.DocumentType.Other) {
                    return TYPE_IMAGE;
                }else if (tmpitem.getDocumentType() == Item.DocumentType.Video )
                    return TYPE_VIDEO;

            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }


        return TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(final View_Holder_item holder, final int position) {
        final Item tmpitem = itemList.get(position);

        // Set when the document type or the name cannot be decrypted. From then on the decrypted
        // content is skipped and the row becomes a missing-key row.
        boolean erreurmode = false;
        // A new id for each bind, passed with the thumbnail request to ImageManager.
        final String requestId = UUID.randomUUID().toString();

        /**
         * List mode: full-width row with link, delete and share actions
         */
        if(!modeCard) {
            // List mode sizes the row border to the display width in pixels. The horizontal scroll
            // is reset to its left edge because a recycled holder keeps the scroll offset of the
            // item it showed before.
            holder.getSelectborder().setBackgroundColor(Color.WHITE);
            DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels,FrameLayout.LayoutParams.WRAP_CONTENT);
            holder.getSelectborder().setLayoutParams(params);
            // Starts the background URL lookup that later shows or hides this row's link icon.
            webOpen(tmpitem,holder);
            if(holder.getHorizontalScrollView() !=null)
                holder.getHorizontalScrollView().fullScroll(View.FOCUS_LEFT);
            holder.getDelete().setOnClickListener(delClic(tmpitem));
            holder.getShare().setOnClickListener(shareClic(tmpitem));
        }
        try {
            if (tmpitem.getDocumentType() == Item.DocumentType.Image || tmpitem.getDocumentType() == Item.DocumentType.Video)
                holder.getSelectborder().setBackgroundColor(Color.WHITE);
        } catch (CryptoException e) {
            erreurmode = true;
            e.printStackTrace();
        }
        // Selection colors are applied before the content; setIconImage applies them again once a
        // thumbnail arrives.
        checkselected(tmpitem, holder);

        // Links the item to this holder so that setIconImage, which only receives the entity, can
        // find the row to draw into.
        tmpitem.setHolder(holder);

        if(!erreurmode) {
            try {
                setTitle(tmpitem.getItemName(),holder);
                setDescription(holder,tmpitem);

            } catch (CryptoException e) {
                erreurmode = true;
                e.printStackTrace();
            }
        }

            // The long press is attached in both normal and missing-key modes, so a row can be
            // selected even when it cannot be decrypted.
            holder.getSelectborder().setOnLongClickListener(createItemEdit(tmpitem,holder,position));

            if(!erreurmode) {
                if(getItemViewType(position) == TYPE_STANDAR) {
                    generateParams = new GenerateParams(tmpitem, context, 0, 0,!modeCard);
                    generator.load(generateParams).placeholder(R.drawable.default_card).into(holder.getIconView());
                }else if(getItemViewType(position) == TYPE_VIDEO) {
                    holder.getIconView().setImageResource(R.drawable.default_card);
                }else{
                    // The icon view is recorded as pending before the request starts, because
                    // setIconImage ignores any view it cannot find in listview.
                    listview.add(holder.getIconView());
                    ImageManager.getInstance().loadThumbnail(tmpitem, requestId, this);
                }
                holder.getSelectborder().setOnClickListener(createItemOnClickListenerForNextActivity(tmpitem,holder, position));
            }else {
                // A missing-key row shows a fixed drawable, hides the card text, and opens the
                // key-import dialog on click instead of the item.
                Glide.with(context).load(R.drawable.cardstatusmissingkey).into(holder.getIconView());
                if (modeCard)
                    holder.getContentText().setVisibility(View.GONE);
                holder.getSelectborder().setOnClickListener(createImportKeyOnClickListenerForNextActivity(tmpitem, holder, position));
            }
            if(movemode && category.isEditable()) {
                if (holder.getLink() != null)
                    holder.getLink().setVisibility(View.GONE);
                if (holder.getFavoriteView()!=null)
                    holder.getFavoriteView().setVisibility(View.GONE);
            }
        // Runs last in both modes, after checkselected has chosen the heart color for the
        // selection state.
        setFavorite(tmpitem.getFavorite(),holder);
    }

    public void setTitle(String title, final View_Holder_item holder){
        holder.getTitleView().setText(title);
    }

    public void setFavorite(Boolean favorite,View_Holder_item holder){
        // A null value hides the icon. The test compares references with Boolean.TRUE, which
        // autoboxed true values are.
        if (favorite == Boolean.TRUE) {
            holder.getFavoriteView().setVisibility(View.VISIBLE);
        } else {
            holder.getFavoriteView().setVisibility(View.GONE);
        }

    }

    /**
     * In list mode the description view gets the current sort key before the item, since the item
     * is set after it. Card mode hides the description view.
     */
    private void setDescription(View_Holder_item holder, Item tmpitem){
            ItemDescriptionView itmd = holder.getDescriptionView();
            if(!modeCard) {
                itmd.setSortBy(callback.getCurrentSelectedSortBy());
                itmd.setItem(tmpitem);
            }else{
                itmd.setVisibility(View.GONE);
            }
    }

    @Override
    public void setIconImage(final Bitmap bitmap, final String requestId, final BaseEntity entity) {
        // Called by ImageManager when a thumbnail is ready; the entity is always treated as an
        // Item. No holder linked yet means the result is dropped.
        final Item item = (Item) entity;
        final View_Holder_item holder = item.getHolder();
        if(holder != null) {
            final ImageView img = holder.getIconView();
            final int indexImg = listview.indexOf(img);
            // An index of -1 means the view is no longer pending, for example after setItemList
            // cleared listview, and the bitmap is discarded. Otherwise one entry is removed, and
            // the bitmap is drawn only if no other request for the same view remains. For example,
            // a view bound to A and then recycled for B is listed twice: the first callback to
            // arrive only removes an entry, and the second one draws.
            if (indexImg != -1) {
                        listview.remove(indexImg);
                        if (!listview.contains(img)) {
                            img.setImageBitmap(bitmap);
                            img.setVisibility(View.VISIBLE);
                            checkselected(item, holder);
                        }
                        // White border for Image and Video is set whether or not this callback
                        // drew the bitmap.
                        try {
                            if (item.getDocumentType() == Item.DocumentType.Image || item.getDocumentType() == Item.DocumentType.Video) {
                                holder.getSelectborder().setBackgroundColor(Color.WHITE);
                            }
                        } catch (CryptoException e) {
                            e.printStackTrace();
                        }

            }
        }

    }

    /**
     * Records the link view as pending before starting the task, using the same rule as listview
     * and setIconImage; it always returns true.
     */
    private boolean webOpen(Item item, final View_Holder_item holder){
        listweb.add(holder.getLink());
        webOpenAsyncTask task = new webOpenAsyncTask(item,holder);
        task.execute("");
        return true;
    }

    /**
     * Resolves an item's web address off the main thread and updates the row's link icon on the
     * main thread afterwards.
     */
    class webOpenAsyncTask extends AsyncTask<String, String, String> {
        private String urlweb = null;
        private Item item;
        private View_Holder_item holder;

        public webOpenAsyncTask (Item item,final View_Holder_item holder){
            this.item = item;
            this.holder = holder;
        }
        @Override
        protected String doInBackground(String... uri) {
            try {
                // The address is the item's tourldString with the https scheme put in front. A
                // null string or any exception yields null, which hides the link icon.
                if(item.tourldString() !=null) {
                    urlweb="https://"+ item.tourldString();
                    return urlweb;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String urlweb) {
            final ImageView img = holder.getLink();
            // Same pending-list rule as setIconImage: only the task that removes the last entry
            // for this view changes it, and views dropped by setItemList are left alone.
            final int indexImg = listweb.indexOf(img);
            if (indexImg != -1) {
                listweb.remove(indexImg);
                if (!listweb.contains(img)) {
                    if (urlweb != null) {
                        holder.getLink().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the address with any app that handles ACTION_VIEW for it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlweb));
                                context.startActivity(browserIntent);
                            }
                        });
                        holder.getLink().setVisibility(View.VISIBLE);
                    } else
                        holder.getLink().setVisibility(View.GONE);
                }
            }
        }
    }

    private View.OnClickListener shareClic(final Item item){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a one-item list to ShareItems through the application object rather than
                // through intent extras.
                List<Item> selectedList = new ArrayList<>();
                selectedList.add(item);
                ((OneSafe) activity.getApplication()).setListItem(selectedList);
                Intent myIntent = new Intent(activity, ShareItems.class);
                activity.startActivity(myIntent);
            }
        };
    }


    private View.OnClickListener delClic(final Item item){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through the fragment's confirmation dialog; the adapter does not
                // remove the item itself.
                itemListFragment.showConfirmDeleteDialog(item);
            }
        };
    }
    /**
     * Checking if item is selected in SelectedItemsList
     */
    private void checkselected(Item item, View_Holder_item holder) {
        // Selected styling is used only while the fragment is in action mode and the item is
        // flagged selected. The overlay is black at alpha 144 of 255, and deselected rows use
        // alpha 0.
        if (itemListFragment.isBoolactionmode() && item.isSelected()) {
            if(modeCard)
                holder.getContentText().setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.getFavoriteView().setImageResource(R.drawable.heartwhite);
            holder.getSelectIcon().setVisibility(View.VISIBLE);
            holder.getRelativeLayout().setBackgroundColor(Color.argb(144, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.white));
            if(!modeCard)
                holder.getLink().setImageResource(R.drawable.call_made_write);
        } else {
            if(modeCard)
                    holder.getContentText().setBackgroundColor(context.getResources().getColor(R.color.textColor));
            holder.getFavoriteView().setImageResource(R.drawable.heartred);
            holder.getSelectIcon().setVisibility(View.INVISIBLE);
            holder.getRelativeLayout().setBackgroundColor(Color.argb(0, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.text_light_black));
            if(!modeCard)
                holder.getLink().setImageResource(R.drawable.call_made);
        }

        // After the selection colors, Image and Video borders and every list-mode border are
        // forced to white.
        try {
            if (item.getDocumentType() == Item.DocumentType.Image || item.getDocumentType() == Item.DocumentType.Video)
                holder.getSelectborder().setBackgroundColor(Color.WHITE);
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        if(!modeCard)
            holder.getSelectborder().setBackgroundColor(Color.WHITE);

    }

    private View.OnLongClickListener createItemEdit(final Item item, final View_Holder_item holder,final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press turns on move mode and toggles selection; the listener returns
                // true, so the press is consumed.
                movemode=true;
               return clicSelected(item,holder,position);
            }
        };
    }


    /**
     * Returns true, so the long click is reported as consumed.
     */
    private boolean clicSelected(final Item item, final View_Holder_item holder, final int position){
        // The fragment updates the selection first, then the row is rebound so that checkselected
        // repaints it.
        itemListFragment.onItemSelectionChanged(item);
        this.notifyItemChanged(position);
        return true;
    }

    /**
     * Opens the activity matching the item's document type, or toggles its selection in action mode
     *
     * @param item
     * @param holder
     * @return
     */
    private View.OnClickListener createItemOnClickListenerForNextActivity(final Item item, final View_Holder_item holder, final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Outside action mode the click opens the activity registered for the document
                // type; inside it the click toggles selection like a long press.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                if(!itemListFragment.isBoolactionmode()) {
                    try {
                        Item.DocumentType docType = item.getDocumentType();
                        ActivityManager.ActivityKey key = ActivityManager.getInstance().getActivity(docType);
                        if (key != null) {
                            // The row is put into waiting mode before the activity starts; this
                            // listener never turns waiting mode off.
                            UIUtils.setWaitingMode(holder.getItemView(), true);
                            forwardToActivity(key.getActivityClass(), holder);
                        } else {
                            showUnsupportedDocumentTypeMessage(docType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    clicSelected(item,holder,position);
                }
            }

            private void showUnsupportedDocumentTypeMessage(Item.DocumentType docType) {
                PopUpDialogFragment fragment = new PopUpDialogFragment();

                // Shows a modal popup that includes the unsupported type in its text.
                fragment.setDisplayText(context.getString(R.string.item_type_currently_not_supported, docType));

                fragment.show(fragmentManager, "modal");
            }

            private void forwardToActivity(Class<? extends AppCompatActivity> activityClass, View_Holder_item holder) {
                // The target activity finds the category id, the entity id and the persistence
                // context under these extra keys. The intent is started from context, while the
                // import path starts from the activity to get a result.
                Intent intent = new Intent();
                intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getCallback().getPersistenceContext());
                intent.setClass(activity, activityClass);
                context.startActivity(intent);
            }
        };


    }

    /**
     * Display message asking for correct key when encrypted with another device key
     */
    private View.OnClickListener createImportKeyOnClickListenerForNextActivity(final Item item, final View_Holder_item holder, final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds one dialog for two cases: a known foreign device key, which leads to the
                // import activity, or an unknown device id, which only shows a warning.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                StyledDialogBuilder builder = new StyledDialogBuilder(activity);
                try {
                    // Looks up the key of the device that encrypted the item. The device
                    // description goes into the message, and an unknown id jumps to the warning
                    // branch.
                    DeviceKeyInformation keyInfo = KeyManagerFactory.getInstance(item.getCallback().getPersistenceContext()).getKeyInformation(item.getEncryptDevice());
                    String msg = Item_Adapter.this.context.getResources().getString(R.string.card_created_with_another_device_enter_password, keyInfo.getDeviceDescription());
                    builder.setMessage(msg).setTitle(R.string.authenticate);
                    // The icon is picked by a case-insensitive match on the device's interface
                    // idiom; any other idiom keeps the builder's default icon.
                    if (keyInfo.getUserInterfaceIdiom().equalsIgnoreCase("android")) {
                        builder.setIcon(R.drawable.icon_onesafe);
                    } else if (keyInfo.getUserInterfaceIdiom().equalsIgnoreCase("Mac")) {
                        builder.setIcon(R.drawable.icon_onesafe_mac);
                    } else if (keyInfo.getUserInterfaceIdiom().equalsIgnoreCase("iPhone") || keyInfo.getUserInterfaceIdiom().equalsIgnoreCase("iPad")) {
                        builder.setIcon(R.drawable.icon_onesafe_ios);
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            ActivityManager.ActivityKey key = ActivityManager.ActivityKey.ImportDeviceKey;

                            Intent intent = new Intent();
                            intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                            intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getCallback().getPersistenceContext());
                            intent.setClass(activity, key.getActivityClass());
                            // Started from the activity with a request code, so the result returns
                            // to the host activity; the dialog reference is then cleared.
                            activity.startActivityForResult(intent, REQUEST_CODE_IMPORT_DEVIE_KEY);
                            setCurrentAlertDialog(null);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            setCurrentAlertDialog(null);
                        }
                    });
                } catch (UnknownDeviceIdException e) {
                    // The warning names the unknown device id, and its only button dismisses the
                    // dialog.
                    String msg = Item_Adapter.this.context.getResources().getString(R.string.device_key_not_found, item.getEncryptDevice());
                    builder.setMessage(msg).setTitle(R.string.warning);
                    builder.setIcon(R.drawable.warning_logo);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                // The dialog is registered with the host before it is shown; each button clears
                // that reference again.
                setCurrentAlertDialog(dialog);
                dialog.show();
            }
        };

    }

    /**
     * Hands the currently shown AlertDialog to the hosting LBActivity. Passing null resets the reference
     * once the alert dialog is dismissed.
     *
     * @param alertDialog the currently showed AlertDialog
     */
    protected void setCurrentAlertDialog(AlertDialog alertDialog) {
        // The instanceof check is on activity, but the cast is on itemListFragment.getActivity(). Both must be
        // the same LBActivity.
        if (activity instanceof LBActivity) {
            ((LBActivity) itemListFragment.getActivity()).setCurrentAlterDialog(alertDialog);
        }
    }

    /**
     * @param position
     * @return the id of the item at position, or 0 when position is out of range
     */
    @Override
    public long getItemId(int position) {
        // Returns 0 for a position outside the list, including any position while the list is
        // empty.
        long id = 0;
        if (position < 0 || position >= getItemList().size()) {
        } else {
            Item item = (Item) getItemList().get(position);
            id = item.getId();
        }
        return id;
    }

    @Override
    public int getItemCount() {
        // Reads itemList directly, while getItemList first replaces a null list with an empty one.
        return itemList.size();
    }

    public List<Item> getItemList() {
        if (itemList == null) {
            itemList = Collections.<Item>emptyList();
        }
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        // Only a different list instance triggers a refresh; changing the contents of the current
        // list and passing it again does nothing. The pending lists are swapped for new ones so
        // that late callbacks for the old rows find no entry and drop their results.
        if (itemList != this.itemList) {
            this.itemList = itemList;
            listview.clear();
            listview = new ArrayList<>();
            listweb.clear();
            listweb = new ArrayList<>();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass.
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setCurrentOrder(int currentOrder) {
        if (currentOrder == R.string.sort_by_users_order) {
            userOrder = true;
        } else {
            userOrder = false;
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Both return false, so ItemTouchHelper starts neither long-press drags nor swipes; long
        // press is handled by createItemEdit for selection.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Implemented by the host of the adapter; of its methods, this adapter calls only
     * getCurrentSelectedSortBy, in setDescription.
     */
    public interface CallBack {
        @Deprecated
        void onDrop();

        @Deprecated
        void onItemViewCreated(ItemListItemView itemView, Item item, boolean isCurrentItemSelected);

        @Deprecated
        void IconnotifyItemChanged(int position);

        boolean isItemSelected(ItemListItemView itemListItemView);

        Category getCategory();

        ItemSortBy getCurrentSelectedSortBy();
    }

}
