/*
 * Square image view that receives thumbnail callbacks from the image search loader. A loaded
 * thumbnail is shown centred with padding; full-size image callbacks are ignored.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solsanor.onesafe.googleimagesearch.GoogleThumbnail;

public class ImageViewLoadable extends SquaredImageView implements GoogleThumbnail.GoogleImageLoaderListener {

    private static final String LOG_TAG = "ImageViewLoadable";

    public boolean imageSquared = true;

    GoogleThumbnail googleThumbnail = null;

    public ImageViewLoadable(Context context) {
        super(context);
    }

    public ImageViewLoadable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewLoadable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onImageLoaded(Drawable imageLoaded) {
        //nothing to do, because this view is for Thumbnail.
    }

    @Override
    public void onThumbnailLoaded(final Drawable image) {
        // The thumbnail is fitted inside the view with 10 px padding on each side before it is
        // displayed.
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setPadding(10, 10, 10, 10);
        setImageDrawable(image);

    }
}
