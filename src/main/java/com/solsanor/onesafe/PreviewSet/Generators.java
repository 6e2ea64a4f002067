/*
 * Builds a preview bitmap for an item by loading its thumbnail icon and a background picture, then
 * handing both to PreviewSet.build with the size and flags from GenerateParams. The background is
 * the item's own image for the Generic_Picture layout. Otherwise it is an asset under XIBImages/,
 * with a fixed grayscale asset as fallback. When no loader exists or no background decodes, the
 * caller's previewSet bitmap is returned as passed in.
 */
package com.solsanor.onesafe.PreviewSet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.graphics.ImageLoader;
import com.solsanor.onesafe.graphics.ImageLoaderFactory;
import com.solsanor.onesafe.persistence.Item;

import java.io.IOException;
import java.io.InputStream;

public class Generators {

    /**
     * Assumes a four-character extension and swaps it for ".jpg", so "bank.png" becomes
     * "bank.jpg". Names of four characters or fewer keep their text and only gain the suffix.
     */
    public static String toJpgName(String xibBackgroundName){
        String xibToOpen=xibBackgroundName;
        if(xibToOpen!=null && xibToOpen.length() > 4)
            xibToOpen=xibBackgroundName.substring(0, xibBackgroundName.length() - 4);
        xibToOpen=xibToOpen+".jpg";
        return xibToOpen;
    }

    public static Bitmap buildImage (Context context, Bitmap previewSet, GenerateParams params){
        Item paramsItem = params.getItem();
        ImageLoader msIconLoader = ImageLoaderFactory.createInstance(paramsItem, ImageLoader.Type.THUMBNAIL);

        // Without a thumbnail loader nothing is drawn, and the incoming bitmap is the result.
        if(msIconLoader==null)
            return previewSet;

        Bitmap msIcon = null;
        Bitmap previewBackground = null;
        msIcon = msIconLoader.loadImage();

        // A failed icon load forces iconDefault to false, so build receives false for that flag.
        if (msIcon == null) {
            msIcon = null;
            params.setIconDefault(false);
        }

        // Generic_Picture items use their own image. If reading it throws CryptoException,
        // previewBackground stays null and no new bitmap is built.
        if(paramsItem.getXibName() !=null && paramsItem.getXibName().equals("Generic_Picture") && paramsItem.getImage() != null) {
            try {
                previewBackground = paramsItem.getImage().getBitmap();
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }else {
            //From Assets
            AssetManager assetManager = context.getAssets();
            InputStream istr;
            String xibToOpen=paramsItem.getBackgroundImage();
            if(xibToOpen!=null) {
                // Only .png and .jpg names are rewritten to the .jpg form. Any other name is
                // opened exactly as stored.
                if (xibToOpen.endsWith(".png") || xibToOpen.endsWith(".jpg"))
                    xibToOpen = toJpgName(xibToOpen);

                if(xibToOpen != null){
                    try {
                        istr = assetManager.open("XIBImages/" + xibToOpen);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Missing asset files fall back to this one background. If that also
                        // fails, istr is null.
                        try {
                            istr = assetManager.open("XIBImages/" + "Grayscale_BK_bank_XibBackground.jpg");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            istr = null;
                        }
                    }
                    try {
                        previewBackground = BitmapFactory.decodeStream(istr);
                        if (istr != null) {
                            istr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The rebuild happens only when a background was decoded. Note that build takes height
        // before width.
        if(previewBackground != null){
            PreviewSet previewCell = new PreviewSet(paramsItem, msIcon, previewBackground,context, params.isPreview());
            previewSet = previewCell.build(params.getHeightPixels(),params.getWidthPixels(), params.isIconDefault());
        }
        return previewSet;
    }
}
