/*
 * Shows one scanned card image in a box whose height follows its width, with edit and delete
 * buttons drawn over its bottom corners. It keeps two bitmaps: the saved image and a pending edit
 * image. setEditTempImageBitmap shows the pending one, and switchBackImageToSavedOne restores the
 * saved one. setEditmode shows the buttons, while setViewMode hides them and makes the image
 * itself clickable. Every click goes to the ScanCardViewCallback with this view as its argument,
 * and because the callback is read at click time it can be set before or after the mode is chosen.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.graphics.ImageUtils;

public class ScanCardView extends RelativeLayout {
    private CardImageView imageView;
    private ImageButton deleteButton;
    private ImageButton editButton;

    /**
     * imageBitmap is the saved image; editTempImageBitmap holds a replacement chosen during
     * editing until it is kept or dropped.
     */
    private Bitmap imageBitmap;
    private Bitmap editTempImageBitmap;

    private ScanCardViewCallback callback;

    /**
     * Width-to-height ratio used by onMeasure; nothing here changes it.
     */
    private float imageRatio = 1.58f;

    /**
     * canBeDeleted is remembered so setEditmode can re-apply it after setViewMode hid the delete
     * button; toBeDeleted is only stored and read back here.
     */
    private boolean canBeDeleted = false;
    private boolean toBeDeleted = false;

    public ScanCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScanCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ScanCardView(Context context) {
        super(context);

        initViews();
    }


    /**
     * Inflates the item layout straight into this view (attachToRoot true), so findViewById then
     * finds the image and both buttons among this view's own children; every constructor runs it.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.scancard_item_layout, this, true);

        imageView = (CardImageView) findViewById(R.id.imageView);
        deleteButton = (ImageButton) findViewById(R.id.delete_item_button);
        editButton = (ImageButton) findViewById(R.id.edit_item_button);

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.editButtonClicked(ScanCardView.this);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.deleteButtonClicked(ScanCardView.this);
                }
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the width size is used: the height spec and the width mode are ignored and both
        // sides are forced EXACTLY, e.g. width 1580 px gives height (int)(1580 / 1.58) = 1000 px,
        // and a width of 0 gives a height of 0.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int findView = (int) ((float) parentWidth / imageRatio);

        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(findView, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // super.onLayout runs first so children get their RelativeLayout positions, then the lines
        // below override them: the image fills the view, edit sits in a 60 dp square 20 dp in from
        // the bottom-right corner, delete in the same square at the bottom-left.
        super.onLayout(changed, l, t, r, b);
        imageView.layout(0, 0, getWidth(), getHeight());
        editButton.layout(width - ImageUtils.dpToPx(80), height - ImageUtils.dpToPx(80), width - ImageUtils.dpToPx(20), height - ImageUtils.dpToPx(20));
        deleteButton.layout(ImageUtils.dpToPx(20), height - ImageUtils.dpToPx(80), ImageUtils.dpToPx(80), height - ImageUtils.dpToPx(20));
    }

    public void setEditmode() {
        // Re-applies the stored flag, so in edit mode the delete button is visible only after
        // setCanBeDelete(true).
        setCanBeDelete(canBeDeleted);

        editButton.setVisibility(View.VISIBLE);
        // Clearing the listener stops image taps from reaching viewButtonClicked while editing.
        imageView.setOnClickListener(null);
    }

    public void setViewMode() {
        deleteButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.viewButtonClicked(ScanCardView.this);
                }
            }
        });
    }

    public void setCanBeDelete(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
        if (canBeDeleted) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    public void switchBackImageToSavedOne() {
        imageView.setCardBitmap(imageBitmap);

        // Dropping the reference discards the pending edit, so hasImage and getEditTempImageBitmap
        // fall back to the saved image alone.
        if (editTempImageBitmap != null) {
            editTempImageBitmap = null;
        }
        // Reverting also clears any pending deletion mark.
        setToBeDeleted(false);
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        imageView.setCardBitmap(imageBitmap);
    }

    public ScanCardViewCallback getCallback() {
        return callback;
    }

    public void setCallback(ScanCardViewCallback callback) {
        this.callback = callback;
    }

    public Bitmap getEditTempImageBitmap() {
        return editTempImageBitmap;
    }

    public void setEditTempImageBitmap(Bitmap editTempImageBitmap, boolean editModeEnable) {
        this.editTempImageBitmap = editTempImageBitmap;
        // With no saved image yet, the first edit image also becomes the saved image and is always
        // shown, so a later switchBackImageToSavedOne keeps it instead of showing nothing.
        if (imageBitmap == null) {
            imageBitmap = editTempImageBitmap;
            this.imageView.setCardBitmap(editTempImageBitmap);
        } else {
            // When a saved image exists, the new one is stored but shown only if editModeEnable is
            // true; otherwise the saved image stays on screen.
            if (editModeEnable) {
                this.imageView.setCardBitmap(editTempImageBitmap);
            }
        }
    }

    public boolean hasImage() {
        return imageBitmap != null || editTempImageBitmap != null;
    }

    public boolean isToBeDeleted() {
        return toBeDeleted;
    }

    public void setToBeDeleted(boolean toBeDeleted) {
        this.toBeDeleted = toBeDeleted;
    }

    public interface ScanCardViewCallback {
        void editButtonClicked(ScanCardView scanCardView);

        void deleteButtonClicked(ScanCardView scanCardView);

        void viewButtonClicked(ScanCardView scanCardView);
    }
}
