/*
 * Abstract base for a screen that shows one item as a generated card image with its title,
 * modified date, fields grouped into cards, and action buttons; it switches between an editable
 * and a non-editable layout according to the host's current state. onAttach binds the host as
 * ItemFragmentCallback. onCreateView reads the source card's geometry from the arguments, inflates
 * the layout plus the subclass header, runs beforeUIInit and uiInit, then configures the screen.
 * configureForCurrentState is the central refresh; on first use it loads fields in an AsyncTask,
 * and afterwards it redraws them directly. Opening and closing animations run as chained Callback
 * phases, coordinated with the source card through local broadcasts, and item changes arrive in
 * handleMessage through a Handler-backed listener that is registered only between onResume and
 * onPause.
 */
package com.solsanor.onesafe.fragments;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.google.android.material.appbar.AppBarLayout;
import com.solsanor.onesafe.PreviewSet.GenerateParams;
import com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder;
import com.solsanor.onesafe.PreviewSet.GenerateParamsPassthroughModelLoader;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.activities.ItemActivity;
import com.solsanor.onesafe.adapter.AddMoreFieldsAdapter;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.crypto.InvalidPasswordException;
import com.solsanor.onesafe.crypto.UnknownDeviceIdException;
import com.solsanor.onesafe.graphics.ImageManager;
import com.solsanor.onesafe.persistence.FavoritesCategory;
import com.solsanor.onesafe.persistence.FieldValue;
import com.solsanor.onesafe.persistence.Item;
import com.solsanor.onesafe.persistence.ItemField;
import com.solsanor.onesafe.persistence.ItemPropertyChangeListener;
import com.solsanor.onesafe.persistence.PersistenceManager;
import com.solsanor.onesafe.ui.ClearableEditText;
import com.solsanor.onesafe.ui.ICItem;
import com.solsanor.onesafe.ui.ItemFragmentCallback;
import com.solsanor.onesafe.ui.ProtectedCategoryFavoritesWarningDialog;
import com.solsanor.onesafe.ui.fieldtypes.Field;
import com.solsanor.onesafe.ui.fieldtypes.FieldFactory;
import com.solsanor.onesafe.ui.fieldtypes.LongString;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.Callback;
import com.solsanor.onesafe.utils.OSLog;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Field.FieldClickListener so clicked values are copied, StateChangeListener so any
 * host state change reconfigures the screen, and Handler.Callback so persistence notifications
 * posted to the handler are processed in handleMessage.
 */
public abstract class ItemFragment extends Fragment implements Field.FieldClickListener, ItemFragmentCallback.StateChangeListener, Handler.Callback {
    /**
     * Durations are in milliseconds and passed to ViewPropertyAnimator; ANIMATION_DURATION also
     * delays the start of the closing phases in animateClosing.
     */
    protected static final int ANIMATION_DURATION = 200;
    protected static final int PRE_ANIMATION_DURATION = 100;
    protected static final int POST_ANIMATION_DURATION = 100;
    protected final String LOG_TAG = "ItemFragment";
    protected ItemFragmentCallback callback;
    protected Context context;
    protected boolean invalid;
    protected View rootView;
    /**
     * Glide pipeline that renders a GenerateParams into a Bitmap, caches it as PNG, reads cached
     * files back through StreamBitmapDecoder and transcodes the result to a GlideDrawable; it is
     * rebuilt in each onCreateView and reused by reloadCard and configureSections.
     */
    protected GenericRequestBuilder<GenerateParams, GenerateParams, Bitmap, GlideDrawable> generator;
    protected ICItem item;
    protected Object currentClickedField;
    protected LinearLayout itemView;
    protected TextView viewTitleText = null;
    protected ClearableEditText viewTitleEditText = null;
    /**
     * Built with this fragment's handler, so the change events it receives end up in
     * handleMessage; it is registered in onResume and removed in onPause.
     */
    protected ItemPropertyChangeListener itemPropertyChangeListener;
    /**
     * Shared by all instances and reset to defaults every time a view is created.
     */
    static Configuration prevConf = new Configuration();
    /**
     * Key : name of the FieldValue
     * Value : the associated Field
     */
    private Map<String, Field> fieldsMap;
    /**
     * Set through setBundle rather than taken from the framework callbacks; it supplies the saved
     * title (under "FIELD_TITLE", removed after first use) and the saved field texts, and a
     * non-null value also changes how drawFields refreshes fields.
     */
    private Bundle savedInstanceState;
    /**
     * Section cards card1 to card4, looked up in onCreateView; they must be set before the first
     * configureForCurrentState, because drawFields and the margin logic read them.
     */
    private CardView cardView1, cardView2, cardView3, cardView4;
    private View mainView;
    /**
     * Fields that are not added and have null or empty content, offered by the add-field dialog;
     * fields that already hold content are never offered.
     */
    private List<Field> fieldToAddList;
    /**
     * Geometry of the source card, read from the fragment arguments; an X of -1 makes the opening
     * skip the morph from that card.
     */
    private int mCardOriginX;
    private int mCardOriginY;
    private int mCardOriginWidth;
    private int mCardOriginHeight;
    /**
     * On-screen position and size of the card after the material_margin inset is applied; captured
     * while opening and used as the base of the closing morph.
     */
    private int mCardFinalX;
    private int mCardFinalY;
    private int mCardFinalWidth;
    private int mCardFinalHeight;
    /**
     * Current geometry of the source card, filled by CardNewPositionBroadcastReceiver; -1 until a
     * reply arrives, and -1 for any missing extra.
     */
    private int mCardNewOriginX = -1;
    private int mCardNewOriginY = -1;
    private int mCardNewOriginWidth = -1;
    private int mCardNewOriginHeight = -1;
    /**
     * While true, configureSections runs the opening animation; it is cleared only when a
     * configuration happens in state 4, so repeated configurations in other states replay the
     * opening.
     */
    private boolean mFirstTime = true;
    /**
     * Registered at most once in onCreateView and unregistered in onDestroy.
     */
    private CardNewPositionBroadcastReceiver mCardNewPositionBroadcastReceiver;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, which is where
     * handleMessage runs.
     */
    protected Handler handler = new Handler(this);
    public ItemFragment() {
        // The listener must exist before onResume registers it, so it is created here with the
        // handler that will receive its messages.
        itemPropertyChangeListener = new ItemPropertyChangeListener(handler);
    }

    /**
     * Must be called before onCreateView for the title and field texts to be restored, because
     * restoration reads this field and not the bundle passed to onCreateView.
     */
    public void setBundle(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Default content layout; subclasses may return another one that contains the same view ids.
     */
    protected int getItemLayout() {
        return R.layout.item_fragment_layout;
    }

    /**
     * Layout inflated into header_include in onCreateView, on top of the item layout.
     */
    protected abstract int getItemHeaderLayout();

    /**
     * Called with true whenever the state is not 4, after favorite changes, saves and
     * reconfigurations.
     */
    protected abstract void setFavoriteInEditMode(boolean isEditing);

    /**
     * Each button delegates to ItemActivity only when hosted by one; under any other host the
     * click does nothing.
     */
    private void initActionButtons()
    {
        this.rootView.findViewById(R.id.change_background)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).showsListBackground();
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).shareItem();
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.download)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).downloadItem();
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.move)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).showCategoryDialogForMode(CategoryFragmentCallback.Action.MOVE);
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.copy)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).showCategoryDialogForMode(CategoryFragmentCallback.Action.COPY);
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.delete)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof ItemActivity) {
                            ((ItemActivity) getActivity()).showConfirmDeleteDialog();
                        }
                    }
                }
                );

        this.rootView.findViewById(R.id.add_more_fields)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter receives the live fieldToAddList, so it shows whatever
                        // fields are currently missing content.
                        AddMoreFieldsAdapter mAdapter = new AddMoreFieldsAdapter(fieldToAddList);
                        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                                .title(R.string.add_field)
                                .adapter(mAdapter, new LinearLayoutManager(context))
                                .build();
                        mAdapter.setListener(new AddMoreFieldsAdapter.AddFieldListener() {
                            @Override
                            public void onFieldClick(Field field_) {
                                // Marking the field added and dropping it from the offer list
                                // makes the dialog stop offering it; refreshing every field lets
                                // the new one appear.
                                field_.setAdded(true);
                                fieldToAddList.remove(field_);
                                for (Field field : fieldsMap.values()) {
                                    field.refreshUI();
                                }
                                try {
                                    // Reconfiguring recomputes card visibility, card margins and
                                    // which visible field is last, and therefore which one gets
                                    // the Done key.
                                    configureForCurrentState(false);
                                } catch (CryptoException e) {
                                    OSLog.e(LOG_TAG, "error occured", e);
                                }
                                // Recomputed because the add button disappears once the offer list
                                // is empty.
                                setActionButtonsVisibility();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                );
    }

    /**
     * Three state branches set the base visibility, then type overrides follow and win: download
     * shows only for DocumentItemFragment and ImageItemFragment, while background and icon only
     * for StandardItemFragment.
     */
    private void setActionButtonsVisibility()
    {
        // State 4 shows the item-level actions (share, download, move, copy, delete, background)
        // and hides field addition and icon change.
        if(callback.getCurrentState() == 4){
            this.rootView.findViewById(R.id.add_more_fields).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.change_background).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.change_icon).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.share).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.download).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.move).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.copy).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }else if(callback.getCurrentState() == 1){
            this.rootView.findViewById(R.id.add_more_fields).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.change_icon).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.change_background).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.share).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.download).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.move).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.copy).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.delete).setVisibility(View.GONE);
        }else{
            // A null list, as before fields have loaded, counts as empty and hides the add button.
            if (fieldToAddList!=null && !fieldToAddList.isEmpty()) {
                this.rootView.findViewById(R.id.add_more_fields).setVisibility(View.VISIBLE);
            }else{
                this.rootView.findViewById(R.id.add_more_fields).setVisibility(View.GONE);
            }
            this.rootView.findViewById(R.id.change_icon).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.change_background).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.share).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.download).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.move).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.copy).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }

        // Applied after the state branches, so a state that showed download is overridden for
        // other fragment types.
        if(!(this instanceof DocumentItemFragment) && !(this instanceof ImageItemFragment)){
            this.rootView.findViewById(R.id.download).setVisibility(View.GONE);
        }

        if(!(this instanceof StandardItemFragment)){
            this.rootView.findViewById(R.id.change_background).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.change_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Clears and refills the same list instance; a field whose content cannot be decrypted is
     * skipped and its stack trace printed.
     */
    private void getFieldToAddList()
    {
        if(fieldToAddList==null)fieldToAddList = new ArrayList<>();
        fieldToAddList.clear();
        for (Field field : fieldsMap.values()) {
            try
            {
                // Both null and empty content qualify, so a field holding only an empty string is
                // offered just like one never filled.
                if(!field.isAdded())
                    if(field.getFieldValue().getStringContent() == null)fieldToAddList.add(field);
                    else if (field.getFieldValue().getStringContent().isEmpty())fieldToAddList.add(field);
            }
            catch (CryptoException e){e.printStackTrace();}
        }

        // Sorted by section id, then by field order inside a section; for example section 1 order
        // 5 comes before section 2 order 0, and within section 2, order 1 comes before order 3.
        Collections.sort(fieldToAddList, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                if (lhs.getSectionId() == rhs.getSectionId()) {
                    return lhs.getItemField().getOrder().compareTo(rhs.getItemField().getOrder());
                } else {
                    return Integer.valueOf(lhs.getSectionId()).compareTo(rhs.getSectionId());
                }
            }
        });
    }

    /**
     * Host must implement ItemFragmentCallback; it supplies the item and current state and is told
     * of completion, and this fragment registers for its state changes until onDetach.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ItemFragmentCallback) {
            callback = (ItemFragmentCallback) context;
            callback.addStateChangeListener(this);
            this.context = context;
        } else {
            throw new IllegalArgumentException("Activity does not implement ItemViewState!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The PNG encoder makes cached card images lossless, so the quality argument of 0 has no
        // effect; default_card is shown while generating and cardstatuserror on failure.
        generator = Glide.with(context)
            .using(new GenerateParamsPassthroughModelLoader(), GenerateParams.class)
            .from(GenerateParams.class)
            .as(Bitmap.class)
            .transcode(new BitmapToGlideDrawableTranscoder(context), GlideDrawable.class)
            .decoder(new GenerateParamsBitmapResourceDecoder(context))
            .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 0))
            .cacheDecoder(new FileToStreamDecoder<Bitmap>(new StreamBitmapDecoder(context)))
            .placeholder(R.drawable.default_card)
            .error(ContextCompat.getDrawable(context,R.drawable.cardstatuserror));

        // Arguments must be present; a missing key reads as 0 rather than -1, so the opening morph
        // then starts from position 0,0 with zero size.
        final Bundle arguments = getArguments();
        mCardOriginX = arguments.getInt("com.solsanor.onesafe.card.x");
        mCardOriginY = arguments.getInt("com.solsanor.onesafe.card.y");
        mCardOriginWidth = arguments.getInt("com.solsanor.onesafe.card.width");
        mCardOriginHeight = arguments.getInt("com.solsanor.onesafe.card.height");

        this.rootView = inflater.inflate(getItemLayout(), container, false);
        ViewGroup headerView = this.rootView.findViewById(R.id.header_include);
        inflater.inflate(getItemHeaderLayout(), headerView, true);
        
        // Reset on every view creation; this object is shared by all instances.
        ItemFragment.prevConf = new Configuration();
        ItemFragment.prevConf.setToDefaults();

        // The item is provided by the host and must be present before any UI setup, since nearly
        // every later step reads it.
        item = callback.getItem();

        if (item == null){
            throw new IllegalArgumentException("Item cannot be null!");
        }

        // Gives the listener the item's category now; save also sets it later if it is still null.
        itemPropertyChangeListener.setCategory(item.getCategory());

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);

            // In state 1 the action bar shows a fixed new-item string; otherwise it shows the
            // decrypted item name, and a decryption failure leaves the title unchanged.
            if(callback.getCurrentState() == 1){
                actionBar.setTitle(getString(R.string.create_a_new_item));
            }else {
                try {
                    actionBar.setTitle(item.getItemName());
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Subclass-specific tasks before ui initialization.
         */
        beforeUIInit();

        // A decryption error during setup is logged and view creation continues with whatever was
        // set up.
        try {
            uiInit();
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "Initialization Exception", e);
        }

        ImageView backdrop = this.rootView.findViewById(R.id.backdrop);
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();

        GenerateParams param = new GenerateParams(item, context, 0, 0, false);
        param.setPreview(false);

        backdrop.setVisibility(View.VISIBLE);

        // Backdrop keeps a fixed width-to-height ratio of 1.588 at full display width; for example
        // a 1080 px wide display gives 680.1, rounded to a height of 680.
        double height = display.getWidth()/1.588;
        float heightf = (float) height;

        backdrop.getLayoutParams().height = Math.round(heightf);
        backdrop.getLayoutParams().width = display.getWidth();

        // Clears focus so no field starts focused with the keyboard up.
        this.clearFocus();

        // Disable drag on AppBarLayout
        final AppBarLayout appbar = this.rootView.findViewById(R.id.appbar);
        if (appbar != null) {
            setAppBarLayoutUnscrollable(appbar);
        }

        cardView1 = (CardView) rootView.findViewById(R.id.card1);
        cardView2 = (CardView) rootView.findViewById(R.id.card2);
        cardView3 = (CardView) rootView.findViewById(R.id.card3);
        cardView4 = (CardView) rootView.findViewById(R.id.card4);

        initActionButtons();

        // In state 4 backVisi shows the card and configures, animating only on a fresh creation
        // (no saved bundle); other states configure at once without animation.
        if(callback.getCurrentState() == 4){
            backVisi(savedInstanceState == null);
        } else {
            try {
                configureForCurrentState(false);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }

        // The receiver supplies the source card's current position for the closing morph.
        if (mCardNewPositionBroadcastReceiver == null) {
            mCardNewPositionBroadcastReceiver = new CardNewPositionBroadcastReceiver();
            LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mCardNewPositionBroadcastReceiver, new IntentFilter("notification_new_card_position"));
        }

        return this.rootView;
    }

    /**
     * Tasks to do before ui initialization in a subclass.
     */
    protected void beforeUIInit() {
        // Do nothing
    }

    /**
     * Listeners are attached only while resumed, so changes made while paused are not delivered;
     * button visibility is recomputed since the state may have changed in between.
     */
    @Override
    public void onResume() {
        super.onResume();
        addPropertyChangeListers();
        setActionButtonsVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        removePropertyChangeListeners();
    }

    /**
     * Detaches every field's listeners and empties the map before unregistering the position
     * receiver, releasing what fields and broadcasts still hold.
     */
    @Override
    public void onDestroy() {

        if(rootView!=null){
            TextView textView = rootView.findViewById(R.id.viewTextTitle);
            if(textView!=null)textView.setOnClickListener(null);
        }

        if(fieldsMap != null)
        {
            for (Field field : fieldsMap.values()) {
                field.cleanFieldListeners();
            }
            fieldsMap.clear();
        }

        if (mCardNewPositionBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCardNewPositionBroadcastReceiver);
            mCardNewPositionBroadcastReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Pairs with the registration done in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback.removeStateChangeListener(this);
    }

    /**
     * Mirror of addPropertyChangeListers; both listener registrations must be undone together.
     */
    protected void removePropertyChangeListeners() {
        PersistenceManager.removeItemPropertyChangeListener(itemPropertyChangeListener);
        ImageManager.getInstance().removeEntityImageListener(ImageManager.ChangeEvent.REFRESH,
            itemPropertyChangeListener);
    }

    /**
     * View lookups are cached, so the title TextWatcher is added only the first time the edit text
     * is found; calling this twice does not stack watchers.
     */
    protected void uiInit() throws CryptoException {

        itemView = (LinearLayout) rootView.findViewById(R.id.itemView);

        if (viewTitleText == null) {
            viewTitleText = (TextView) rootView.findViewById(R.id.viewTextTitle);
        }

        if (viewTitleEditText == null) {
            viewTitleEditText = (ClearableEditText) rootView.findViewById(
                R.id.editTextTitle);
            viewTitleEditText.getEditText().setSingleLine(true);
            viewTitleEditText.getEditText().setMinLines(1);
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke writes the title straight into the item, so the name changes
                    // before any save.
                    if (ItemFragment.this.item != null) {
                        try {
                            // A null Editable stores a null name, which the next step replaces.
                            ItemFragment.this.item.setItemName(s == null ? null : s.toString());
                        } catch (UnknownDeviceIdException | InvalidPasswordException e) {
                            OSLog.e(LOG_TAG, "Error setting title of FaItem", e);
                        }
                        try {
                            // If the stored name is still null after the write, a single space is
                            // stored instead, so the item never keeps a null name.
                            if (ItemFragment.this.item.getItemName() == null) {
                                ItemFragment.this.item.setItemName(" ");
                            }
                        } catch (CryptoException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            viewTitleEditText.getEditText().addTextChangedListener(textWatcher);
        }

        if(viewTitleText!=null) {
            // Tapping the displayed title copies it through the same path as a field click.
            viewTitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFieldClicked(viewTitleText,(TextView)viewTitleText);
                }
            });
        }
    }

    public ClearableEditText getTitleEditText() {
        return viewTitleEditText;
    }

    /**
     * Copies a Field's decrypted content or a TextView's text to the clipboard under the label
     * "OneSafe" and shows a toast; any other object copies an empty string, and a decryption error
     * returns before copying or toasting.
     */
    @Override
    public void onFieldClicked(Object field, View view) {
        String stringContent = "";
        if (field instanceof Field) {
            try {
                stringContent = ((Field)field).getFieldValue().getStringContent();
            } catch (CryptoException e) {
                e.printStackTrace();
                return;
            }
        } else if (field instanceof TextView) {
            stringContent = ((TextView)field).getText().toString();
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("OneSafe", stringContent);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves a clicked object to its view: a Field yields its field view, an EditText itself,
     * and the title view itself; checks run in order, so a later match replaces an earlier one,
     * and anything else yields null.
     */
    private View getViewFromClickedObject(Object clicked) {

        if (clicked == null) {
            return null;
        }

        View clickedView = null;

        if (clicked instanceof Field) {
            Field field = (Field) clicked;
            clickedView = field.getFieldView();
        }

        if (clicked instanceof EditText) {
            clickedView = (EditText) clicked;
        }

        if (clicked == rootView.findViewById(R.id.viewTextTitle)) {
            clickedView = (View) clicked;
        }

        return clickedView;
    }

    /**
     * Sets this item as a favorite.
     * <p/>
     * If the item belongs to a protected category, the protected category
     * favorites warning will be shown and the item not set as a favorite.
     *
     * @param isFavorite true for favorited, false otherwise.
     */
    public void setAsFavorite(boolean isFavorite) {
        // A null protected flag counts as not protected; a protected item shows the warning dialog
        // and stays unchanged.
        boolean isProtected = getValue(item.getCategory().getMasterCodeProtected(), false);

        // Do not add to favorites if belongs to protected category.
        if (isProtected) {
            ProtectedCategoryFavoritesWarningDialog dialogFragment =
                    new ProtectedCategoryFavoritesWarningDialog(context);
            dialogFragment.show();
        } else {
            item.setFavorite(isFavorite);
            // Places the item after the last favorite: if the largest favorites order is 3.0, this
            // item gets 4.0. The order is written whether the item is being favorited or
            // unfavorited.
            item.setFavOrder(FavoritesCategory.getInstance().getMaxItemOrder() + 1.0F);
            // The version is incremented before every save here, as in both save methods.
            item.incVersion();
            item.save();

            // State 4 shows the favorite in non-edit form; any other state in edit form.
            setFavoriteInEditMode(callback.getCurrentState() != 4);
        }
    }

    /**
     * Return a Boolean value or a default if the input value is null.
     *
     * @param value the Boolean value to test.
     * @param defaultValue the default value to use if the parameter value is null.
     * @return the value of value or default value if value is null.
     */
    protected Boolean getValue(Boolean value, boolean defaultValue) {
        return (value != null ? value : defaultValue);
    }

    /**
     * The passed states are ignored; configuration always reads the host's current state.
     */
    @Override
    public void onStateChange(int newState, int oldState) {
        try {
            configureForCurrentState(false);
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "Exception occurred during state change.", e);
        }
    }

    /**
     * Discards unsaved edits by reloading the item from storage; if the reload fails the screen is
     * left with a back press, and fields and the non-edit layout are reset afterwards.
     */
    public void cancel(){
        try {
            item.refresh();
        } catch (DaoException e) {
            e.printStackTrace();
            getActivity().onBackPressed();
        }
        refreshFieldUIandData();
        backVisi(false);
    }

    /**
     * Regenerates the backdrop from the item's current data, for example after its background
     * changed.
     */
    public void reloadCard(){
        ImageView backdrop = this.rootView.findViewById(R.id.backdrop);
        GenerateParams param = new GenerateParams(item, context, 0, 0, false);
        generator.load(param).into(backdrop);
    }

    /**
     * Setting added to false collapses fields that were revealed through the add dialog before
     * each field reloads its value and display text; a DaoException stops the loop at that field.
     */
    private void refreshFieldUIandData(){
        try {
            for (Field field : fieldsMap.values()
                    ) {
                field.setAdded(false);
                field.refresh();
                field.setDisplayText();
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the listener's category if it is still missing, then increments the version and
     * persists.
     */
    public void save() throws CryptoException
    {
        if(itemPropertyChangeListener.getCategory() == null)
            itemPropertyChangeListener.setCategory(item.getCategory());

        item.incVersion();
        item.save();
    }

    /**
     * The item is updated first, then versioned, given the new background and saved; favorite UI
     * is refreshed for the current state.
     */
    public void save(String backgroundUri) throws CryptoException {
        item.update();
        item.incVersion();
        item.setBackgroundImage(backgroundUri);
        item.save();
        setFavoriteInEditMode(callback.getCurrentState() != 4);
    }

    /**
     * Shows the title edit box in edit mode and the plain title otherwise; for scan-image
     * documents a ScanCardItemFragment also shows or hides its own title.
     */
    private void ui_SetTitleInEditMode(boolean editMode)
    {
        if(viewTitleEditText==null)viewTitleEditText =  (ClearableEditText) rootView.findViewById(R.id.editTextTitle);
        if(viewTitleText==null)viewTitleText = (TextView) rootView.findViewById(R.id.viewTextTitle);

        // Set title text and edit text.
        if (editMode) {
            if(viewTitleText.getText()==null)viewTitleText.setText(" ");
            viewTitleText.setVisibility(View.GONE);
            viewTitleEditText.setVisibility(View.VISIBLE);

            try {
                if((item.getDocumentType() == Item.DocumentType.ScanImage || item.getDocumentType() == Item.DocumentType.ScanDoubleImage)
                        && this instanceof ScanCardItemFragment){
                    ((ScanCardItemFragment)this).titleVisible();
                }
            } catch (CryptoException e) {
                e.printStackTrace();
            }

        } else {
            viewTitleText.setVisibility(View.VISIBLE);
            viewTitleEditText.setVisibility(View.GONE);
            try {
                if((item.getDocumentType() == Item.DocumentType.ScanImage || item.getDocumentType() == Item.DocumentType.ScanDoubleImage)
                        && this instanceof ScanCardItemFragment){
                    ((ScanCardItemFragment)this).titleGone();
                }
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: title mode, favorite UI, title text and date are set before
     * configureSections, which may start field loading; the Done key setup then runs over the
     * fields currently in the map. When configureSections has just created the map, its fields
     * arrive asynchronously, so this loop sees only what is already in it.
     */
    public void configureForCurrentState(boolean animate) throws CryptoException {

        // Set title edit text.
        ui_SetTitleInEditMode(callback.getCurrentState() != 4);

        setFavoriteInEditMode(callback.getCurrentState() != 4);

        // Set item title.
        ui_UpdateTitleText();

        // Set modified date.
        ui_UpdateModifiedDate();

        configureSections(animate);

        // Finds the last visible field: highest section id, then highest order in that section;
        // for example section 2 order 3 beats section 2 order 1, and both beat any field in
        // section 1.
        int maxSectionId = 0;
        Field lastField = null;

        // Every field first gets the Next action (or multi-line input for LongString) and loses
        // any earlier editor listener, so only the current last field keeps the Done handling.
        for (Field field : getFieldsMap().values()) {
            // LongString fields get multi-line text input instead of an IME action, so Enter
            // inserts a newline.
            if (field instanceof LongString) {
                field.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                field.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            field.getEditText().setOnEditorActionListener(null);
            View tableRow = field.getTableRow();
            if (tableRow.getVisibility() == View.VISIBLE) {
                if (maxSectionId < field.getSectionId() || (maxSectionId == field.getSectionId()
                        && (lastField == null || lastField.getItemField().getOrder().compareTo(field.getItemField().getOrder()) < 0))) {
                    maxSectionId = field.getSectionId();
                    lastField = field;
                }
            }
        }

        // The last field gets Done, and its listener hides the keyboard when Done is pressed; with
        // no visible field nothing is changed.
        if (lastField != null) {
            if (lastField instanceof LongString) {
                lastField.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                lastField.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            lastField.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the action to the default handling as well, after the
                    // keyboard is hidden.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                    return handled;
                }
            });
        }

        // In every state except 4 the card item is collapsed or shown per fragment type, and the
        // title container is shown.
        if(callback.getCurrentState() != 4)
            backGone();
    }

    /**
     * Sets item name.
     */
    private void ui_UpdateTitleText() {
        // In state 1 the stored name is passed through AppUtils.getTranslatedString before
        // display; any exception is logged and the title left as it was.
        try {
            String itemName = item.getItemName();

            // Set default item name if item is new.
            if(callback.getCurrentState() == 1){
                itemName = AppUtils.getTranslatedString(itemName);
            }

            // A saved title wins once; removing the key makes later calls fall back to the item
            // name.
            if (savedInstanceState != null && savedInstanceState.getString("FIELD_TITLE", null) != null) {
                itemName = savedInstanceState.getString("FIELD_TITLE");
                savedInstanceState.remove("FIELD_TITLE");
            }

            TextView textTitle = rootView.findViewById(R.id.viewTextTitle);
            textTitle.setText(itemName);

            if (viewTitleEditText == null) {
                viewTitleEditText = (ClearableEditText) rootView.findViewById(R.id.editTextTitle);
            }

            viewTitleEditText.getEditText().setText(itemName);
            // Title edit text is fixed at 25 sp.
            viewTitleEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        } catch (Exception ex) {
            OSLog.e(LOG_TAG, "Exception occured during setting Title", ex);
        }
    }

    /**
     * Sets modified date and time.
     */
    private void ui_UpdateModifiedDate() {
        // Date and time use the device's locale formats: the date fills the modified_on string,
        // then a space and the time are appended, and the result is upper-cased; a null date
        // clears the label.
        if (item.getModifiedDate() != null) {
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            String modifiedOn = context.getResources()
                .getString(R.string.modified_on, dateFormat.format(item.getModifiedDate()));
            modifiedOn += " " + timeFormat.format(item.getModifiedDate());
            ((TextView) rootView.findViewById(R.id.modifiedDate)).setText(modifiedOn.toUpperCase());
        } else {
            ((TextView) rootView.findViewById(R.id.modifiedDate)).setText("");
        }
    }

    /**
     * This method configures the card layouts in the view.
     */
    private void 	configureSections(boolean animate) {

        // Outside state 4 the title editor is shown, and StandardItemFragment additionally shows
        // the title container and hides the card item.
        if (callback.getCurrentState() != 4) {
            if(this instanceof StandardItemFragment){
                rootView.findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.titleedit).setVisibility(View.VISIBLE);
            if(this instanceof StandardItemFragment){
                rootView.findViewById(R.id.carditem).setVisibility(View.GONE);
            }
        }

        // Regenerated only while attached, since the view is sized from the activity's display.
        if(getActivity()!=null) {
            final Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            GenerateParams param = new GenerateParams(item, context, 0, 0, false);
            generator.load(param).into((ImageView) rootView.findViewById(R.id.backdrop));
        }

        // Opening runs each time while mFirstTime is true; configuring in state 4 clears the flag
        // before this run.
        if (mFirstTime) {
            if (callback.getCurrentState() == 4){
                mFirstTime = false;
            }
            animateOpening(animate, null);
        }

        // Waiting panel shows while fields load and the date is hidden; both are restored at the
        // end of the synchronous path.
        rootView.findViewById(R.id.waiting_panel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.modifiedDate).setVisibility(View.GONE);

        // First call starts the asynchronous field load, which hides the waiting panel when done;
        // later calls rebuild the add list, update buttons and redraw at once.
        if (fieldsMap == null) {
            populateFieldsMap();
        } else {
            getFieldToAddList();
            setActionButtonsVisibility();
            drawFields();

            // For StandardItemFragment the card item is visible only in state 4.
            if(this instanceof StandardItemFragment){
                if (callback.getCurrentState() != 4) {
                    this.rootView.findViewById(R.id.carditem).setVisibility(View.GONE);
                }else{
                    this.rootView.findViewById(R.id.carditem).setVisibility(View.VISIBLE);
                }
            }
            rootView.findViewById(R.id.waiting_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.modifiedDate).setVisibility(View.VISIBLE);

            removeActionCardMarginTopIfNoneAbove();
        }
    }

    /**
     * Runs the pre, middle and post phases in sequence, each starting from the previous one's
     * done; at the end a broadcast with the item id and show=true makes the source card visible
     * again, and the optional callback is notified.
     */
    private void animateOpening(final boolean animate, final Callback callback) {
        animatePreOpening(animate, new Callback() {
            @Override
            public void done() {
                animateMiddleOpening(animate, new Callback() {
                    @Override
                    public void done() {
                        animatePostOpening(animate, new Callback() {
                            @Override
                            public void done() {
                                Intent intent = new Intent("notification_hide_or_show_card");
                                intent.putExtra("notification_arg_card_id", item.getItemId());
                                intent.putExtra("notification_arg_card_show", true);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                if (callback != null) {
                                    callback.done();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Measures the card after layout to record its final inset geometry, then resets it to zero
     * scale; if animating from a known origin it overlays the card on the source card and fades it
     * in. Each early exit still calls done, so the chain continues.
     */
    protected void animatePreOpening(boolean animate, final Callback callback) {
        if (getHost() == null) {
            callback.done();
            return;
        }

        final View cardView = rootView.findViewById(R.id.cardView);

        final View cardAnimatorContainer = rootView.findViewById(R.id.cardAnimatorContainer);


        cardView.setVisibility(View.INVISIBLE);

        // Posting runs after layout, when the card has its real width and height.
        cardView.post(new Runnable() {
            @Override
            public void run() {
                if (getHost() == null) {
                    callback.done();
                    return;
                }

                // A zero size would make the scale divisions below divide by zero, so the phase
                // ends without measuring.
                if (cardView.getWidth() == 0 || cardView.getHeight() == 0) {
                    // Avoid having divide by zero
                    callback.done();
                    return;
                }

                // Get final values
                cardAnimatorContainer.setScaleX((cardView.getWidth() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getWidth());
                cardAnimatorContainer.setScaleY((cardView.getHeight() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getHeight());
                // Inset geometry: translate by the margin and scale by (size - 2 * margin) / size;
                // with width 1000 and margin 16 the scale is 968 / 1000 = 0.968. The resulting
                // position and size are recorded as the final values.
                cardView.setTranslationX(getResources().getDimensionPixelSize(R.dimen.material_margin));
                cardView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.material_margin));
                cardView.setScaleX((cardView.getWidth() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getWidth());
                cardView.setScaleY((cardView.getHeight() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getHeight());
                mCardFinalX = (int) cardView.getX();
                mCardFinalY = (int) cardView.getY();
                mCardFinalWidth = cardView.getWidth();
                mCardFinalHeight = cardView.getHeight();

                // Set to init
                cardView.setTranslationX(0);
                cardView.setTranslationY(0);
                // Pivot at the top-left corner, so scaling keeps that corner fixed and the
                // translations position it.
                cardView.setPivotX(0);
                cardView.setPivotY(0);
                cardView.setScaleX(0f);
                cardView.setScaleY(0f);

                // Overlay on the source card: translation is origin minus the card's current
                // position, scale is origin size over card size; a 500 px source card over a 1000
                // px card gives scale 0.5.
                if (animate && mCardOriginX != -1) {
                    cardView.setAlpha(0f);
                    cardView.setTranslationX(mCardOriginX - cardView.getX());
                    cardView.setTranslationY(mCardOriginY - cardView.getY());
                    cardView.setScaleX((float) mCardOriginWidth / cardView.getWidth());
                    cardView.setScaleY((float) mCardOriginHeight / cardView.getHeight());
                    cardView.setVisibility(View.VISIBLE);
                    cardView
                        .animate()
                        .alpha(1f)
                        .setDuration(PRE_ANIMATION_DURATION)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // After the fade-in the source card is hidden, so it does not show
                                // next to the opening card.
                                Intent intent = new Intent("notification_hide_or_show_card");
                                intent.putExtra("notification_arg_card_id", item.getItemId());
                                intent.putExtra("notification_arg_card_show", false);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                                callback.done(); }
                        })
                        .start();
                } else {
                    callback.done();
                }
            }
        });
    }

    /**
     * Scrolls to the top first. With animation, each view is hidden, then posted so its measured
     * height is known: content slides up from below, toolbar slides down from above, background
     * fades in, and the card morph drives the callback.
     */
    protected void animateMiddleOpening(final boolean animate, final Callback callback) {
        final NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final View cardBackground = rootView.findViewById(R.id.cardBackground);
        final View cardView = rootView.findViewById(R.id.cardView);

        scrollView.fullScroll(View.FOCUS_UP);

        if (animate) {
            scrollView.setVisibility(View.INVISIBLE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.setTranslationY(scrollView.getHeight());
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.animate().translationY(0).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
            });

            toolbar.setVisibility(View.INVISIBLE);
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    toolbar.setTranslationY(-toolbar.getHeight());
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.animate().translationY(0).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
            });

            cardBackground.setVisibility(View.INVISIBLE);
            cardBackground.post(new Runnable() {
                @Override
                public void run() {
                    cardBackground.setAlpha(0);
                    cardBackground.setVisibility(View.VISIBLE);
                    cardBackground
                        .animate()
                        .alpha(1f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                }
            });

            animateOpeningCard(cardView, callback);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            cardBackground.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);

            // Without animation the final geometry is still recorded after layout; done below is
            // called immediately, before this posted runnable runs.
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    // Get final values
                    if (getHost() != null && cardView.getWidth() != 0 && cardView.getHeight() != 0) {
                        cardView.setTranslationX(getResources().getDimensionPixelSize(R.dimen.material_margin));
                        cardView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.material_margin));
                        cardView.setScaleX((cardView.getWidth() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getWidth());
                        cardView.setScaleY((cardView.getHeight() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getHeight());
                        mCardFinalX = (int) cardView.getX();
                        mCardFinalY = (int) cardView.getY();
                        mCardFinalWidth = cardView.getWidth();
                        mCardFinalHeight = cardView.getHeight();
                    }
                }
            });

            callback.done();
        }
    }

    /**
     * With a known origin, the card animates from the source card's transform to its inset
     * position; without one, it starts at the inset position fully transparent and fades in. Done
     * comes from the card animation's end, or at once if the host is gone.
     */
    private void animateOpeningCard(final View cardView, final Callback callback) {
        if (getHost() == null) {
            callback.done();
            return;
        }

        if (mCardOriginX != -1) {
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() == null) {
                        callback.done();
                        return;
                    }
                    cardView
                        .animate()
                        .translationX(getResources().getDimensionPixelSize(R.dimen.material_margin))
                        .translationY(getResources().getDimensionPixelSize(R.dimen.material_margin))
                        .scaleX((cardView.getWidth() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getWidth())
                        .scaleY((cardView.getHeight() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getHeight())
                        .setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                callback.done();
                            }
                        })
                        .start();
                }
            });
        } else {
            cardView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() == null) {
                        callback.done();
                        return;
                    }
                    // Set to init
                    cardView.setAlpha(0f);
                    cardView.setTranslationX(getResources().getDimensionPixelSize(R.dimen.material_margin));
                    cardView.setTranslationY(getResources().getDimensionPixelSize(R.dimen.material_margin));
                    cardView.setScaleX((cardView.getWidth() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getWidth());
                    cardView.setScaleY((cardView.getHeight() - 2f * getResources().getDimensionPixelSize(R.dimen.material_margin)) / cardView.getHeight());
                    mCardFinalX = (int) cardView.getX();
                    mCardFinalY = (int) cardView.getY();
                    mCardFinalWidth = cardView.getWidth();
                    mCardFinalHeight = cardView.getHeight();
                    cardView.setVisibility(View.VISIBLE);
                    cardView
                        .animate()
                        .alpha(1f)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                callback.done();
                            }
                        })
                        .start();
                }
            });
        }
    }

    /**
     * Restores clipping on the app bar, which closing turns off so the card can move outside it.
     */
    protected void animatePostOpening(boolean animate, final Callback callback) {
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);
        appBarLayout.setClipChildren(true);
        appBarLayout.setClipToPadding(true);
        callback.done();
    }

    /**
     * If the card item sits less than half the card height below the toolbar, the source card is
     * hidden and asked for its current position; the phases start after ANIMATION_DURATION, giving
     * the reply time to arrive. For example, final height 600, card item Y 350 and toolbar height
     * 56 give 294, which is below 300.
     */
    public void animateClosing(final boolean animate, final Callback callback) {

        if (rootView != null) {
            if (rootView.findViewById(R.id.carditem).getY() - this.rootView.findViewById(R.id.toolbar).getHeight() < mCardFinalHeight / 2) {
                Intent intent = new Intent("notification_hide_or_show_card");
                intent.putExtra("notification_arg_card_id", item.getItemId());
                intent.putExtra("notification_arg_card_show", false);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                intent = new Intent("notification_request_new_card_position");
                intent.putExtra("notification_arg_card_id", item.getItemId());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }

        // A new Handler on the calling thread delays the three closing phases, chained like the
        // opening ones.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePreClosing(animate, new Callback() {
                    @Override
                    public void done() {
                        animateMiddleClosing(animate, new Callback() {
                            @Override
                            public void done() {
                                animatePostClosing(
                                    animate, new Callback() {
                                        @Override
                                        public void done() {
                                            if (callback != null) {
                                                callback.done();
                                            }
                                        }
                                    });
                            }
                        });
                    }
                });
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Hook with no work of its own; subclasses can add steps before the middle phase.
     */
    protected void animatePreClosing(boolean animate, Callback callback) {
        callback.done();
    }

    /**
     * Reverse of the middle opening: content slides down, toolbar slides up and the background
     * fades out, whose end calls done; the card animates independently. Without animation
     * everything is hidden and done is called at once.
     */
    protected void animateMiddleClosing(final boolean animate, final Callback callback) {
        final NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final View cardBackground = rootView.findViewById(R.id.cardBackground);
        final View cardView = rootView.findViewById(R.id.cardView);

        final AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);

        if (animate) {
            scrollView.animate().translationY(scrollView.getHeight()).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            toolbar.animate().translationY(-toolbar.getHeight()).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            cardBackground
                .animate()
                .alpha(0)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callback.done();
                    }
                })
                .start();

            animateClosingCard(cardView, appBarLayout);
        } else {
            scrollView.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE);
            cardBackground.setVisibility(View.INVISIBLE);
            cardView.setVisibility(View.INVISIBLE);

            callback.done();
        }
    }

    /**
     * Turns off app bar clipping so the card can travel outside it; nothing is done once the host
     * is gone.
     */
    private void animateClosingCard(final View cardView, AppBarLayout appBarLayout) {
        if (getHost() == null) {
            return;
        }

        appBarLayout.setClipChildren(false);
        appBarLayout.setClipToPadding(false);

        // With a known source position and the card near the top, the card morphs back onto the
        // source card: X is new origin minus (final X minus margin), so new X 40, final X 56 and
        // margin 16 give 0; Y also subtracts the card item's offset below the toolbar, and scale
        // is new size over final size.
        if (mCardNewOriginX != -1 && (rootView.findViewById(R.id.carditem).getY() - this.rootView.findViewById(R.id.toolbar).getHeight() < mCardFinalHeight / 2)) {
            cardView
                .animate()
                .translationX(mCardNewOriginX - (mCardFinalX - getResources().getDimensionPixelSize(R.dimen.material_margin)))
                .translationY(mCardNewOriginY - ((mCardFinalY - (rootView.findViewById(R.id.carditem).getY() - rootView.findViewById(R.id.toolbar).getHeight())) - getResources().getDimensionPixelSize(R.dimen.material_margin)))
                .scaleX((float) mCardNewOriginWidth / mCardFinalWidth)
                .scaleY((float) mCardNewOriginHeight / mCardFinalHeight)
                .setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        } else if(rootView.findViewById(R.id.carditem).getY() - this.rootView.findViewById(R.id.toolbar).getHeight() < mCardFinalHeight / 2) {
            // Near the top but with no reported position, the card only fades out.
            cardView
                .animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        } else {
            // Scrolled further down, the card is hidden at once.
            cardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the source card again first, then fades the card only if it is still fully opaque,
     * visible and animation is on; otherwise done is called immediately.
     */
    protected void animatePostClosing(boolean animate, final Callback callback) {

        Intent intent = new Intent("notification_hide_or_show_card");
        intent.putExtra("notification_arg_card_id", item.getItemId());
        intent.putExtra("notification_arg_card_show", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        final View cardView = rootView.findViewById(R.id.cardView);
        if (cardView.getAlpha() == 1 && cardView.getVisibility() == View.VISIBLE && animate) {
            cardView
                .animate()
                .alpha(0f)
                .setDuration(POST_ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(); }
                })
                .start();
        } else {
            callback.done();
        }
    }

    /**
     * Fields become editable in every state except 4, are sorted like the add list, then refreshed
     * and drawn in that order, so drawing order follows section and order.
     */
    private void drawFields() {
        List<Field> fieldList = new ArrayList<Field>();
        for (Field field : getFieldsMap().values()) {
            fieldList.add(field);
            field.setEditable(callback.getCurrentState() != 4);
        }

        Collections.sort(fieldList, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                if (lhs.getSectionId() == rhs.getSectionId()) {
                    return lhs.getItemField().getOrder().compareTo(rhs.getItemField().getOrder());
                } else {
                    return Integer.valueOf(lhs.getSectionId()).compareTo(rhs.getSectionId());
                }
            }
        });

        for(Field fieldElt : fieldList) {
            // Outside a fresh state-4 display, fields whose showIfDefault returns true are also
            // removed from the add list, so they are not offered again.
            if(callback.getCurrentState() == 4 && savedInstanceState == null)
                fieldElt.refreshUI();
            else {
                fieldElt.refreshUI();
                if(fieldElt.showIfDefault())fieldToAddList.remove(fieldElt);
            }
            fieldElt.draw();
        }

        // Card visibility is computed after every field has drawn, since it depends on which field
        // rows ended up visible.
        hideEmptyCards();

        // Outside state 4 the first card stays visible even if it holds no visible rows.
        if(callback.getCurrentState() != 4)
            cardView1.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves section1..section4 and card1..card4 by name; a card is shown only when some
     * grandchild of its section is visible, each section child being read as a LinearLayout, and
     * an id that does not resolve (getIdentifier returns 0) is skipped.
     */
    private void hideEmptyCards() {

        Resources resources = context.getResources();
        final String packageName = context.getPackageName();

        for (int i = 1; i < 5; i++) {
            int sectionResId = resources.getIdentifier("section" + i, "id", packageName);
            int cardResId = resources.getIdentifier("card" + i, "id", packageName);

            if (sectionResId != 0 && cardResId != 0) {
                View card = itemView.findViewById(cardResId);
                FrameLayout section = itemView.findViewById(sectionResId);
                boolean hasVisibleChild = false;
                for (int j = section.getChildCount() - 1; j >= 0; j--) {
                    LinearLayout linearLayout = (LinearLayout) section.getChildAt(j);
                    int linearLayoutCount = linearLayout.getChildCount();
                    for (int k = 0; k < linearLayoutCount; k++) {
                        View view = linearLayout.getChildAt(k);
                        if (view.getVisibility() == View.VISIBLE) {
                            hasVisibleChild = true;
                        }
                    }
                }
                card.setVisibility(hasVisibleChild ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Final step of the asynchronous load: draws the fields and hides the waiting panel, then
     * fixes card margins.
     */
    private void postgetFieldsMap() {
        rootView.findViewById(R.id.waiting_panel).setVisibility(View.VISIBLE);

        drawFields();

        rootView.findViewById(R.id.waiting_panel).setVisibility(View.GONE);

        removeActionCardMarginTopIfNoneAbove();
    }

    /**
     * The first visible section card gets no top margin and later cards get
     * settings_card_margin_top; card1 is never changed. For example, with card1 and card2 gone and
     * card3 visible, card3 gets 0 while card2 and card4 keep the top margin; the action card loses
     * its top margin when no section card is visible.
     */
    private void removeActionCardMarginTopIfNoneAbove()
    {
        if(cardView1.getVisibility() == View.GONE && cardView2.getVisibility() == View.VISIBLE)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card2).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            rootView.findViewById(R.id.card2).setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card2).getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top), 0, 0);
            rootView.findViewById(R.id.card2).setLayoutParams(params);
        }

        if(cardView1.getVisibility() == View.GONE && cardView2.getVisibility() == View.GONE && cardView3.getVisibility() == View.VISIBLE)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card3).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            rootView.findViewById(R.id.card3).setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card3).getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top), 0, 0);
            rootView.findViewById(R.id.card3).setLayoutParams(params);
        }

        if(cardView1.getVisibility() == View.GONE && cardView2.getVisibility() == View.GONE && cardView3.getVisibility() == View.GONE && cardView4.getVisibility() == View.VISIBLE)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card4).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            rootView.findViewById(R.id.card4).setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.card4).getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top), 0, 0);
            rootView.findViewById(R.id.card4).setLayoutParams(params);
        }

        if(cardView1.getVisibility() == View.GONE && cardView2.getVisibility() == View.GONE && cardView3.getVisibility() == View.GONE && cardView4.getVisibility() == View.GONE)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.actionCard).getLayoutParams();
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top));
            rootView.findViewById(R.id.actionCard).setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.actionCard).getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.settings_card_margin_top));
            rootView.findViewById(R.id.actionCard).setLayoutParams(params);
        }
    }

    /**
     * On first use this starts the asynchronous load and returns the new map at once, still empty
     * until that load finishes.
     */
    public Map<String, Field> getFieldsMap() {
        if (fieldsMap == null) {
            populateFieldsMap();
        }
        return fieldsMap;
    }

    /**
     * Focus changes need no handling here.
     */
    @Override
    public void onFieldFocusChanged(Object field, boolean hasFocus) {

    }

    /**
     * The map is created synchronously, so callers see it right away; pairs of ItemField and
     * FieldValue are gathered in the background, and Field views are built, keyed by field name,
     * on the main thread once gathering ends.
     */
    private void populateFieldsMap() {
        fieldsMap = new HashMap<String, Field>();

        ItemFragment itmThis = this;

        // Parallel lists: index i of both lists belongs to the same field.
        final List<ItemField> itemFields = new ArrayList<>();
        final List<FieldValue> fieldValues = new ArrayList<>();

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (item != null) {
                    for (ItemField itemField : item.getItemFields()) {
                        // Look for the field.
                        FieldValue fieldValue = null;
                        // In state 1 every field gets a fresh value; in other states the first
                        // value with the same name is used, and a new value is created only when
                        // none matches.
                        if (callback.getCurrentState() != 1) {
                            for (FieldValue value : item.getFieldValues()) {
                                if (itemField.getFieldName().equals(value.getFieldName())) {
                                    fieldValue = value;
                                    break;
                                }
                            }
                        }
                        else
                            fieldValue = item.createFieldValue(itemField.getFieldName(), false);

                        // If field is missing, create it.
                        if (fieldValue == null && callback.getCurrentState() != 1) {
                            fieldValue = item.createFieldValue(itemField.getFieldName(), true);
                        }
                        itemFields.add(itemField);
                        fieldValues.add(fieldValue);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skips all UI work if the activity is gone or finishing, since the views may no
                // longer be usable.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                for (int i = 0; i < itemFields.size(); i++) {
                    ItemField itemField = itemFields.get(i);
                    FieldValue fieldValue = fieldValues.get(i);

                    Field field = FieldFactory.getField(itmThis, itemView, item, itemField, fieldValue);
                    // Fields the factory cannot build are skipped; a repeated field name keeps the
                    // last field built.
                    if (field != null) {
                        field.setEditable(callback.getCurrentState() != 4);
                        field.setFieldClickListener(itmThis);
                        fieldsMap.put(itemField.getFieldName(), field);
                    }
                }

                // Restores typed text saved under "FIELD_" plus the field's id; a missing key sets
                // the text to null.
                if (savedInstanceState != null) {
                    for (Field field : fieldsMap.values())
                    {
                        String fieldValue = savedInstanceState.getString("FIELD_" + field.getItemField().getId());
                        field.getEditText().setText(fieldValue);
                    }
                }

                getFieldToAddList();
                setActionButtonsVisibility();

                postgetFieldsMap();
            }
        };

        task.execute();
    }

    public boolean isInvalid() {
        return invalid;
    }

    public View getMainView() {
        return mainView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * Replaces the app bar behavior with one whose drag callback always refuses, so dragging the
     * app bar itself cannot collapse it; the layout params must be CoordinatorLayout params.
     */
    private void setAppBarLayoutUnscrollable(final AppBarLayout appBarLayout) {

        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

            // Disable drag on AppBarLayout
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });

            layoutParams.setBehavior(behavior);
        }
    }

    public void clearFocus(){
        rootView.clearFocus();
    }

    /**
     * Only the item-update code is handled: an event name containing "delete_variant" tells the
     * host the item is done, any other update reloads and reconfigures; other codes return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case ItemPropertyChangeListener.MESSAGE_HANDLER_CODE_ITEM_UPDATE:
                handled = true;
                String event = msg.getData().getString("item-property-change-listener-event-name");
                boolean isDeletion = (event != null && event.contains("delete_variant"));
                if(isDeletion){
                    callback.onComplete();
                }else {
                    notifyDatasetChanged();
                }
                break;
        }

        return handled;
    }

    /**
     * Reloads the item from storage; if that fails the activity is finished, and reconfiguration
     * is still attempted.
     */
    protected void notifyDatasetChanged() {
        try {
            item.refresh();
        } catch (DaoException e) {
            e.printStackTrace();
            getActivity().finish();
        }
        try {
            configureForCurrentState(false);
        } catch (CryptoException e) {
            OSLog.e(LOG_TAG, "An error occurred while configuring for the current state", e);
        }
    }

    /**
     * Registers the same listener for persistence changes and image refresh events;
     * removePropertyChangeListeners undoes both.
     */
    protected void addPropertyChangeListers() {
        PersistenceManager.addItemPropertyChangeListener(itemPropertyChangeListener);
        ImageManager.getInstance().addEntityImageListener(ImageManager.ChangeEvent.REFRESH,
                itemPropertyChangeListener);
    }

    /**
     * Collapses the card item for StandardItemFragment and shows it for other types; either way
     * the title container is shown and focus cleared.
     */
    public void backGone(){
        if(this instanceof StandardItemFragment){
            if(rootView.findViewById(R.id.carditem)!=null)rootView.findViewById(R.id.carditem).setVisibility(View.GONE);
        }else{
            if(rootView.findViewById(R.id.carditem) != null) rootView.findViewById(R.id.carditem).setVisibility(View.VISIBLE);
        }
        ((RelativeLayout)rootView.findViewById(R.id.titleContainer)).setVisibility(View.VISIBLE);
        rootView.clearFocus();
    }

    /**
     * Shows the card item, hides the title container unless the item is a double-image scan, then
     * configures with the given animate flag.
     */
    public void backVisi(boolean animate){
        rootView.findViewById(R.id.carditem).setVisibility(View.VISIBLE);

        try {
            if(item.getDocumentType()!= Item.DocumentType.ScanDoubleImage)
                ((RelativeLayout)rootView.findViewById(R.id.titleContainer)).setVisibility(View.GONE);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        try {
            configureForCurrentState(animate);
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        rootView.clearFocus();
    }


    /**
     * Receives the source card's current geometry in reply to the position request sent in
     * animateClosing; a missing extra stores -1, which makes the closing fall back to a fade.
     */
    private class CardNewPositionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCardNewOriginX = intent.getIntExtra("notification_arg_card_x", -1);
            mCardNewOriginY = intent.getIntExtra("notification_arg_card_y", -1);
            mCardNewOriginWidth = intent.getIntExtra("notification_arg_card_width", -1);
            mCardNewOriginHeight = intent.getIntExtra("notification_arg_card_height", -1);
        }
    }
}
