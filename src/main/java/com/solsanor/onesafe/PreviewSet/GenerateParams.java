/*
 * Holds the inputs for rendering one item's preview bitmap: the item, an Android context, a target
 * pixel size and two flags. Generators.buildImage reads these values, and it clears iconDefault
 * when no thumbnail loads. getId joins the item id, its thumbnail string and the height into one
 * key.
 */
package com.solsanor.onesafe.PreviewSet;

import android.content.Context;

import com.solsanor.onesafe.persistence.Item;

public class GenerateParams {

    private Item item;
    private Context context;
    private int heightPixels;
    private int widthPixels;
    private boolean preview;
    private boolean iconDefault;

    /**
     * Both flags start false. A caller wanting a preview render must call setPreview(true)
     * afterwards.
     */
    public GenerateParams(Item item, Context context, int heightPixels, int widthPixels){
        this.item=item;
        this.context=context;
        this.heightPixels=heightPixels;
        this.widthPixels=widthPixels;
        this.preview = false;
        this.iconDefault = false;
    }

    /**
     * Only iconDefault can be chosen here. preview still starts false.
     */
    public GenerateParams(Item item, Context context, int heightPixels, int widthPixels, boolean iconDefault){
        this.item=item;
        this.context=context;
        this.heightPixels=heightPixels;
        this.widthPixels=widthPixels;
        this.preview = false;
        this.iconDefault = iconDefault;
    }

    /**
     * Width is not part of the key, so two sizes with the same height give the same id. A null
     * item throws NullPointerException here.
     */
    public String getId(){
        return item.getItemId()+item.getStringForThumb()+this.heightPixels;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isIconDefault() {
        return iconDefault;
    }

    public void setIconDefault(boolean iconDefault) {
        this.iconDefault = iconDefault;
    }
}
