/*
 * Glide decoder for card thumbnails: renders the card of GenerateParams' item (its template's
 * preview background, icon and fields, see Generators.buildImage and PreviewSet.build) into a
 * bitmap. No bitmap (no thumbnail loader or background for the item) makes Glide show the
 * request's error drawable.
 */
package com.solsanor.onesafe.PreviewSet;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GenerateParamsBitmapResourceDecoder implements ResourceDecoder<GenerateParams, Bitmap> {

    private final Context context;

    public GenerateParamsBitmapResourceDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Resource<Bitmap> decode(GenerateParams source, int width, int height) {
        Bitmap bitmap = Generators.buildImage(context, null, source);
        return bitmap == null ? null : BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
    }

    @Override
    public String getId() {
        return "com.solsanor.onesafe.PreviewSet.GenerateParamsBitmapResourceDecoder";
    }
}
