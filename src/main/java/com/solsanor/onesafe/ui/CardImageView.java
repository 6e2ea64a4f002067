package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.solsanor.onesafe.R;

/**
 * The picture of one face of a scanned card (scancard_item_layout): the picture fills the card,
 * and a face with no picture yet shows the default card.
 */
public class CardImageView extends AppCompatImageView {

    public CardImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * @param bitmap the picture of the face, or null for none
     */
    public void setCardBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.default_card);
        }
    }
}
