/*
 * Feeds a RecyclerView on the search screen from two lists: search suggestions and matching items.
 * Rows run in order: a suggestion title, the suggestions, a result title, then item cards. Once
 * searchFinal is set, or when there are no suggestions, the suggestion block is dropped, and when
 * both blocks are empty a single message row is shown. Item thumbnails load through ImageManager
 * with this adapter as the callback, and each card's link button is resolved by webOpenAsyncTask.
 * The shared lists listview and listweb record pending requests per view, so a result for a view
 * that was rebound since is not applied.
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
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.Search;
import com.solsanor.onesafe.View_Holder.View_Holder_item;
import com.solsanor.onesafe.View_Holder.View_Holder_search;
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
import com.solsanor.onesafe.ui.StyledDialogBuilder;
import com.solsanor.onesafe.ui.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class Search_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OneSafe.ApplicationLifecycleListener, ImageManager.BitmapCallback {
    /**
     * Passed to startActivityForResult when the user agrees to import the key of the device that
     * encrypted an item, so the activity can tell that result apart in onActivityResult.
     */
    private static final int REQUEST_CODE_IMPORT_DEVIE_KEY = 60000;
    private GenerateParams generateParams;
    private View view;
    /**
     * Set through setItemListSearch, which stores the caller's list as given and may store null;
     * resultTitlePosition and getItemCount both allow for null here.
     */
    private List<Search> itemListSearch = Collections.emptyList();
    private List<Item> itemListItem = Collections.emptyList();
    private Item_Adapter.CallBack callback = null;
    private Context context = null;
    private List<File> filesForDecryptedAttachments = new LinkedList<>();
    /**
     * When true, suggestions are hidden. Set by searchFinal() and cleared by furstSearch().
     */
    private boolean searchFinal = false;
    private boolean furstSearch = false;
    /**
     * Only read when binding the lone message row, to choose between the no-result text and the
     * nothing-to-show text.
     */
    private int sizesearch = 0;
    private ItemListFragment itemListFragment;
    private boolean modeCard;
    private FragmentManager fragmentManager;
    private Activity activity;
    private Category category;
    /**
     * One entry per link view with a webOpenAsyncTask still running. The same view can appear
     * several times after recycling.
     */
    private List<ImageView> listweb;
    /**
     * One entry per icon view with a thumbnail request still pending. Entries are added in
     * onBindViewHolder and removed in setIconImage.
     */
    private List<ImageView> listview;

    public Search_Adapter(Context context, Item_Adapter.CallBack callback, FragmentManager fragmentManager, Activity activity, Category category, ItemListFragment itemListFragment) {
        this.itemListFragment = itemListFragment;
        this.callback = callback;
        this.context = context;
        // With modeCard false, setDescription leaves the description view's visibility as the
        // layout defines it.
        this.modeCard = false;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.category = category;
        this.listweb = new ArrayList<ImageView>();
        this.listview = new ArrayList<ImageView>();
    }

    /**
     * Required by ApplicationLifecycleListener. The adapter releases nothing on logout.
     */
    @Override
    public void logout(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout. Types 2, 3 and 4 share View_Holder_search, and any
        // other type gets an item card. The field view keeps only the most recently inflated row.
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {

            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search, parent, false);
            holder = new View_Holder_search(this.view);
        } else if (viewType == 3) {

            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_title, parent, false);
            holder = new View_Holder_search(this.view);
        } else if (viewType == 4) {
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_search_message, parent, false);
            holder = new View_Holder_search(this.view);
        } else {
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_item, parent, false);
            holder = new View_Holder_item(this.view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Row types: 4 is the lone message row when no suggestions are shown and there are no
        // items, 3 is a section title, 2
        // is a suggestion and 1 is an item card. With suggestions shown, position 0 is the
        // suggestion title, 1..n are suggestions, n+1 is the result title and the items follow it.
        return (this.resultTitlePosition() == 0 && this.itemListItem.size() == 0) ? 4 : (position == 0 || position == this.resultTitlePosition()) ? 3 : (position > this.resultTitlePosition()) ? 1 : 2;
    }

    /**
     * Position of the result title, or 0 when suggestions are hidden. Example: with 3 suggestions
     * and searchFinal false it returns 4, so positions 1..3 are suggestions and item cards start
     * at 5. With searchFinal true it returns 0, so position 0 becomes the result title and item
     * cards start at 1.
     */
    private int resultTitlePosition() {
        return (this.searchFinal || this.itemListSearch == null || this.itemListSearch.size() == 0) ? 0 : this.itemListSearch.size() + 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderbase, int position) {
        int type = getItemViewType(position);
        if (type == 2) {
            // Offset by one because position 0 is the suggestion title.
            final Search tmpitem = this.itemListSearch.get(position - 1);
            ((View_Holder_search) holderbase).getTextsearch().setText(tmpitem.get_name());
            ((View_Holder_search) holderbase).getContentZone().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ItemListMainActivity) itemListFragment.getActivity()).getSearchView().setQuery(tmpitem.get_name(), false);
                    itemListFragment.setSearchString(tmpitem.get_name(), true);
                }
            });
        } else if (type == 1) {
            // A fresh id per bind, so each thumbnail request is distinct. It is kept as the icon
            // view's tag, so a recycled view only draws the bitmap of its newest request.
            String requestId = UUID.randomUUID().toString();
            final View_Holder_item holder = (View_Holder_item) holderbase;
            // Skips the title rows. Example: with 3 suggestions, resultTitlePosition is 4, so
            // position 5 maps to item 0. With suggestions hidden it is 0, so position 1 maps to
            // item 0.
            final Item tmpitem = this.itemListItem.get(position - this.resultTitlePosition() - 1);
            // Set when a CryptoException comes from reading the document type, name or
            // description. The card then shows the missing-key icon, and tapping it offers to
            // import a device key instead of opening the item.
            boolean erreurmode = false;
            holder.getSelectborder().setBackgroundColor(-1);
            DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
            // Makes the card as wide as the screen in pixels, with height from its content.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
            holder.getSelectborder().setLayoutParams(params);
            // Adds the link view to listweb before the task starts, so the task's result can later
            // be matched against this bind.
            webOpen(tmpitem, holder);
            if (holder.getHorizontalScrollView() != null)
                holder.getHorizontalScrollView().fullScroll(View.FOCUS_LEFT);
            holder.getDelete().setOnClickListener(delClic(tmpitem));
            holder.getShare().setOnClickListener(shareClic(tmpitem));
            try {
                if (tmpitem.getDocumentType() == Item.DocumentType.Image) {
                    holder.getSelectborder().setBackgroundColor(-1);
                }
            } catch (CryptoException e) {
                erreurmode = true;
                e.printStackTrace();
            }
            checkselected(tmpitem, holder);
            // Links the item to the holder now bound for it. setIconImage finds the icon view
            // through this link.
            tmpitem.setHolder(holder);
            if (!erreurmode) {
                try {
                    this.setTitle(tmpitem.getItemName(), holder);
                    this.setDescription(holder, tmpitem);
                } catch (CryptoException e) {
                    erreurmode = true;
                    e.printStackTrace();
                }
            }
            // Done even in error mode, because the favorite flag is read without decryption.
            this.setFavorite(tmpitem.getFavorite(), holder);
            // A long press toggles selection, in or out of action mode.
            holder.getSelectborder().setOnLongClickListener(this.createItemEdit(tmpitem, holder, position));
            holder.getIconView().setTag(requestId);
            if (!erreurmode) {
                // Every pending thumbnail request adds the icon view once. setIconImage removes
                // one entry and only draws when the request id matches the view's tag, so only the
                // newest request for a recycled view paints the bitmap.
                this.listview.add(holder.getIconView());
                ImageManager.getInstance().loadThumbnail(tmpitem, requestId, this);
                holder.getSelectborder().setOnClickListener(this.createItemOnClickListenerForNextActivity(tmpitem, holder, position));
            } else {
                holder.getIconView().setImageResource(R.drawable.cardstatusmissingkey);
                holder.getSelectborder().setOnClickListener(this.createImportKeyOnClickListenerForNextActivity(tmpitem));
            }
        } else if (type == 3) {
            // When suggestions are hidden, resultTitlePosition is 0, so position 0 gets the result
            // title, not the suggestion title.
            if (position == this.resultTitlePosition()) {
                ((View_Holder_search) holderbase).getTextsearch().setText(this.context.getResources().getString(R.string.search_result_title));
            } else {
                ((View_Holder_search) holderbase).getTextsearch().setText(this.context.getResources().getString(R.string.search_suggestion_title));
            }
        } else {
            // Shown only when there are no items and no visible suggestions. A positive sizesearch
            // selects the no-result text, otherwise the nothing-to-search text.
            if (this.resultTitlePosition() == 0 && this.itemListItem.size() == 0 && sizesearch > 0) {
                ((View_Holder_search) holderbase).getTextsearch().setText(this.context.getResources().getString(R.string.search_no_result));
            } else {
                ((View_Holder_search) holderbase).getTextsearch().setText(this.context.getResources().getString(R.string.search_nothing_title));
            }
        }
    }

    /**
     * Builds the tap handler for cards that could not be decrypted. It looks up the key
     * information of the device that encrypted the item and asks whether to import that device's
     * key.
     */
    private View.OnClickListener createImportKeyOnClickListenerForNextActivity(Item item) {
        final Item tmpFinalItem = item;
        View.OnClickListener retval = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                StyledDialogBuilder builder = new StyledDialogBuilder(activity);
                try {
                    // Throws UnknownDeviceIdException when the encrypting device is not known. The
                    // catch below then shows a warning with the raw device id, with only an OK
                    // button.
                    DeviceKeyInformation keyInfo = KeyManagerFactory.getInstance(item.getCallback().getPersistenceContext()).getKeyInformation(tmpFinalItem.getEncryptDevice());
                    String msg = context.getResources().getString(R.string.card_created_with_another_device_enter_password, keyInfo.getDeviceDescription());
                    builder.setMessage(msg).setTitle(R.string.authenticate);
                    // The icon follows the device's interface idiom, compared without regard to
                    // case. Any other idiom leaves the dialog without an icon.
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
                            ActivityManager.ActivityKey activityKey = ActivityManager.ActivityKey.ImportDeviceKey;
                            Intent intent = new Intent();
                            // The same three extras the normal open path sends, so the import
                            // activity can find the category, the item and its persistence
                            // context.
                            intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                            intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                            intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getCallback().getPersistenceContext());
                            intent.setClass(activity, activityKey.getActivityClass());

                            activity.startActivityForResult(intent, REQUEST_CODE_IMPORT_DEVIE_KEY);
                            // Clears the dialog registered just before show(), so the activity no
                            // longer holds it once it is answered.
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
                    String msg = context.getResources().getString(R.string.device_key_not_found, tmpFinalItem.getEncryptDevice());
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
                // Registered with the hosting activity before showing it, so the activity can
                // track the open dialog.
                setCurrentAlertDialog(dialog);
                dialog.show();
            }
        };
        return retval;
    }

    protected void setCurrentAlertDialog(AlertDialog alertDialog) {
        // Checks the adapter's activity but casts itemListFragment.getActivity(). The cast assumes both refer
        // to the same LBActivity.
        if (activity instanceof LBActivity) {
            ((LBActivity) this.itemListFragment.getActivity()).setCurrentAlterDialog(alertDialog);
        }
    }

    /**
     * Returns true on every call.
     */
    private boolean webOpen(Item item, View_Holder_item holder) {
        this.listweb.add(holder.getLink());

        Search_Adapter.webOpenAsyncTask task = new Search_Adapter.webOpenAsyncTask(item, holder);
        // The string argument is not read by doInBackground.
        task.execute("");
        return true;
    }

    public void setTitle(String title, View_Holder_item holder) {
        holder.getTitleView().setText(title);
    }

    public void setFavorite(Boolean favorite, View_Holder_item holder) {
        // A null or false flag hides the favorite heart.
        if (favorite == Boolean.TRUE) {
            holder.getFavoriteView().setVisibility(View.VISIBLE);
        } else {
            holder.getFavoriteView().setVisibility(View.GONE);
        }
    }

    private void setDescription(View_Holder_item holder, Item tmpitem) {
        ItemDescriptionView itmd = holder.getDescriptionView();
        // The sort order is given to the description view before the item is set.
        itmd.setSortBy(callback.getCurrentSelectedSortBy());
        itmd.setItem(tmpitem);
        itmd.setItem(tmpitem);
        if (modeCard)
            itmd.setVisibility(View.VISIBLE);
    }

    /**
     * Does not notify the RecyclerView. The layout without suggestions appears at the next rebind,
     * for example after setItemListItem.
     */
    public void searchFinal() {
        this.searchFinal = true;
    }

    private View.OnClickListener webOpen(Item item) {
        String urlweb = null;
        try {
            if (item.tourldString() == null) return null;
            else urlweb = "https://" + item.tourldString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String urlweb2 = urlweb;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlweb2));
                context.startActivity(browserIntent);
            }
        };
    }

    /**
     * Places a one-item list on the OneSafe application object, then starts ShareItems. That
     * application object is the only place the list is passed.
     */
    private View.OnClickListener shareClic(Item tmpitem) {
        final View.OnClickListener retval = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Item> itemList = new ArrayList<Item>();
                itemList.add(tmpitem);
                ((OneSafe) activity.getApplication()).setListItem(itemList);
                Intent myIntent = new Intent(activity, ShareItems.class);
                activity.startActivity(myIntent);
            }
        };
        return retval;
    }

    /**
     * The delete button does not delete directly. It asks the fragment to show its confirmation
     * dialog.
     */
    private View.OnClickListener delClic(Item tmpitem) {
        final View.OnClickListener retval = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                itemListFragment.showConfirmDeleteDialog(tmpitem);


            }
        };
        return retval;
    }

    private View.OnClickListener createItemOnClickListenerForNextActivity(final Item item, final View_Holder_item holder, final int position) {
        View.OnClickListener retval = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Outside action mode a tap opens the item. Inside action mode it toggles
                // selection, like a long press.
                if (itemListFragment.isBoolactionmode() == false) {
                    // item pressed. Launch the next activity according to the documentType
                    Item.DocumentType docType = null;
                    try {
                        docType = item.getDocumentType();
                        // Maps the document type to its activity. A null key means the type has no
                        // viewer, and a popup names the type instead.
                        ActivityManager.ActivityKey activityKey = ActivityManager.getInstance().getActivity(docType);
                        if (activityKey != null) {
                            // Puts the card into waiting mode before the next activity starts.
                            UIUtils.setWaitingMode(holder.getItemView(), true);
                            forwardToActivity(activityKey.getActivityClass(), holder);
                        } else {
                            showUnsupportedDocumentTypeMessage(docType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    clicSelected(item, holder, position);
                }
            }


            private void showUnsupportedDocumentTypeMessage(Item.DocumentType docType) {
                PopUpDialogFragment Fragment = new PopUpDialogFragment();
                Fragment.setDisplayText(context.getString(R.string.item_type_currently_not_supported, docType));
                Fragment.show(fragmentManager, "modal");
            }

            // Starts the viewer through the adapter's context with the category id, the entity id
            // and the persistence context as extras.
            private void forwardToActivity(Class<? extends AppCompatActivity> destinationActivityClass, View_Holder_item holder) {
                Intent intent = new Intent();
                intent.putExtra("com.solsanor.onesafe.persistence.category.id", category.getId());
                intent.putExtra("com.solsanor.onesafe.entity.id", item.getId());
                intent.putExtra("com.solsanor.onesafe.persistence.persistenceContext", item.getCallback().getPersistenceContext());
                intent.setClass(activity, destinationActivityClass);
                context.startActivity(intent);
            }
        };
        return retval;
    }

    /**
     * Redraws the selection look. A selected card in action mode gets a white heart, the select
     * icon, a dark overlay and white title text. Example: Color.argb(144, 0, 0, 0) is black at
     * 144/255 opacity. Any other card gets a red heart, a hidden icon, a fully transparent overlay
     * and dark text.
     */
    private void checkselected(Item item, View_Holder_item holder) {
        if (itemListFragment.isBoolactionmode() == true && item.isSelected() == true) {
            holder.getFavoriteView().setImageResource(R.drawable.heartwhite);
            holder.getSelectIcon().setVisibility(View.VISIBLE);
            holder.getRelativeLayout().setBackgroundColor(Color.argb(144, Color.red(0), Color.green(0), Color.blue(0)));
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.getFavoriteView().setImageResource(R.drawable.heartred);
            holder.getSelectIcon().setVisibility(View.INVISIBLE);
            holder.getRelativeLayout().setBackgroundColor(Color.argb(0, Color.red(0), Color.green(0), Color.blue(0)));
            holder.getTitleView().setTextColor(context.getResources().getColor(R.color.text_light_black));
        }
        try {
            if (item.getDocumentType() == Item.DocumentType.Image) {
                // Very specific case for background
                holder.getSelectborder().setBackgroundColor(-1);
            }
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        holder.getSelectborder().setBackgroundColor(-1);
    }

    private View.OnLongClickListener createItemEdit(final Item item, final View_Holder_item holder, final int position) {
        View.OnLongClickListener retval = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clicSelected(item, holder, position);
                return true;

            }
        };
        return retval;
    }

    /**
     * The fragment updates the selection first. Rebinding the position then runs checkselected
     * with the new state. The return value is always false.
     */
    private boolean clicSelected(Item item, View_Holder_item holder, int position) {
        itemListFragment.onItemSelectionChanged(item);
        this.notifyItemChanged(position);
        return false;
    }

    /**
     * Called by ImageManager when a thumbnail is ready. The icon view is found through the holder
     * stored on the item. If the view has no pending entry, for example after setItemListItem
     * reset listview, nothing is drawn.
     */
    @Override
    public void setIconImage(Bitmap bitmap, String requestId, BaseEntity entity) {
        Item item = (Item) entity;
        View_Holder_item holder = item.getHolder();
        if (holder != null) {
            ImageView img = holder.getIconView();
            int indexImg = listview.indexOf(img);
            if (indexImg != -1) {
                // One entry is removed even when the bitmap turns out to be stale, so each request
                // accounts for exactly one entry.
                listview.remove(indexImg);
                // A later bind of the same recycled view replaced the tag, so an older bitmap is
                // not drawn.
                if (requestId.equals(img.getTag())) {
                    img.setImageBitmap(bitmap);
                    img.setVisibility(View.VISIBLE);
                    // Reapplies the selection look once the image is shown.
                    checkselected(item, holder);

                }
                try {
                    if (item.getDocumentType() == Item.DocumentType.Image) {
                        holder.getSelectborder().setBackgroundColor(-1);
                    }
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public long getItemId(int position) {
        // Returns the entity id for a position inside the item list's size, and 0 for any other
        // position.
        long retval = 0;
        if (position >= 0 && position < getItemListItem().size()) {
            // use the entity id as id.
            retval = getItemListItem().get(position).getId();
        }
        return retval;
    }

    @Override
    public int getItemCount() {
        // Returns at least 1, so the message row is shown when nothing else is. Each non-empty
        // block adds one title row. Example: 3 suggestions and 5 items with searchFinal false
        // gives 3+1 + 5+1 = 10. If either list is null, the count is 1.
        int retval = 1;
        int count = 0;
        if (this.itemListSearch != null && this.itemListItem != null) {
            {
                if (searchFinal == false && this.itemListSearch.size() > 0) {
                    count += this.itemListSearch.size() + 1;
                }
                if (this.itemListItem.size() > 0) {
                    count += this.itemListItem.size() + 1;
                }
                retval = Math.max(count, 1);
            }
        }
        return retval;
    }

    public List<Search> getItemListSearch() {
        // Replaces null with an empty list on read, so callers never see null.
        if (itemListSearch == null) {
            itemListSearch = Collections.emptyList();
        }
        return itemListSearch;
    }

    public void setItemListSearch(List<Search> itemList) {
        // Rebinds every row, since both the suggestion block and the position of the result title
        // may change.
        this.itemListSearch = itemList;
        notifyDataSetChanged();
    }

    public void setItemListItem(List<Item> itemList) {
        // Replaces both pending-request lists. Thumbnail and link results still pending from
        // earlier binds then find no entry and are dropped.
        listweb.clear();
        this.listweb = new ArrayList<ImageView>();
        listview.clear();
        this.listview = new ArrayList<ImageView>();
        this.itemListItem = itemList;
        notifyDataSetChanged();
    }

    public List<Item> getItemListItem() {
        if (itemListItem == null) itemListItem = Collections.emptyList();
        return itemListItem;
    }

    /**
     * Shows suggestions again. Like searchFinal(), it does not notify the RecyclerView.
     */
    public void furstSearch() {
        this.furstSearch = true;
        this.searchFinal = false;
    }

    public void setsizesearch(int size) {
        this.sizesearch = size;
    }

    public interface CallBack {
        void onDrop();

        ItemSortBy getCurrentSelectedSortBy();

        void onItemViewCreated(ItemListItemView itemView, Item item, boolean isInPreviewMode);

        Category getCategory();

        boolean isItemSelected(ItemListItemView itemListItemView);
    }

    private enum AttachmentType {
        ATTACHMENT1("attachment1-"), ATTACHMENT2("attachment2-");

        private String fileNamePrefix;

        private AttachmentType(String fileNamePrefix) {
            this.fileNamePrefix = fileNamePrefix;
        }
    }

    /**
     * Resolves a card's link address off the UI thread, then shows or hides the link button on the
     * UI thread.
     */
    class webOpenAsyncTask extends AsyncTask<String, String, String> {
        private Item item;
        private View_Holder_item holder;
        private String urlweb = null;

        public webOpenAsyncTask(Item item, View_Holder_item holder) {
            this.item = item;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                if (item.tourldString() != null) {
                    urlweb = "https://" + item.tourldString();
                } else return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return urlweb;
        }

        @Override
        protected void onPostExecute(String urlweb) {
            ImageView img = holder.getLink();
            // A missing entry means setItemListItem cleared listweb after this task started, so
            // the result is dropped.
            int indexImg = listweb.indexOf(img);
            if (indexImg != -1) {
                listweb.remove(indexImg);
                // The view still has newer tasks pending. Only the last one to finish updates the
                // button.
                if (listweb.contains(img) == false) {
                    if (urlweb != null) {
                        holder.getLink().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlweb));
                                context.startActivity(browserIntent);
                            }
                        });
                        holder.getLink().setVisibility(View.VISIBLE);
                        // Uses the icon variant meant for the dark overlay of a selected card in
                        // action mode.
                        if (itemListFragment.isBoolactionmode() == true && item.isSelected() == true) {
                            holder.getLink().setImageResource(R.drawable.call_made_write);
                        } else {
                            holder.getLink().setImageResource(R.drawable.call_made);
                        }
                    } else {
                        holder.getLink().setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
