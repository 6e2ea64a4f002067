/*
 * Renders one row of a reused-password list, chosen by the ItemType passed to withType. It is
 * either an entry showing title, username and image, or a divider showing only a title. getType
 * and getLayoutRes both map ITEM to its own id and layout and every other value to the divider
 * ones, so a type must be set before the adapter asks for either. When the entry is master
 * protected, bindView replaces the text with bullet characters and shows a lock icon instead of
 * decoding the image.
 */
package com.solsanor.onesafe.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class PasswordReusedFastItem extends AbstractItem<PasswordReusedFastItem, PasswordReusedFastItem.ViewHolder> {

    public enum ItemType {
        ITEM,
        DIVIDER
    }

    private ItemType type;
    private String title;
    private String username;

    /**
     * When true, bindView masks the title and username with bullets and shows the lock icon in
     * place of the image.
     */
    private boolean masterProtected;
    /**
     * Encoded image bytes, decoded with BitmapFactory at bind time.
     */
    private byte[] image;

    public PasswordReusedFastItem withType(ItemType type){
        this.type = type;
        return this;
    }

    public PasswordReusedFastItem withTitle(String title){
        this.title = title;
        return this;
    }

    public PasswordReusedFastItem withUsername(String username){
        this.username = username;
        return this;

    }
    public PasswordReusedFastItem withImage(byte[] image) {
        this.image = image;
        return this;
    }

    public PasswordReusedFastItem withMasterProtected(boolean isMasterProtected) {
        this.masterProtected = isMasterProtected;
        return this;
    }


    /**
     * Any type other than ITEM, including DIVIDER, maps to the divider id. The type must be
     * non-null because equals is called on it.
     */
    @Override
    public int getType() {
        if(this.type.equals(ItemType.ITEM)) {
            return R.id.item_reused;
        }else {
            return R.id.divider;
        }
    }

    @Override
    public int getLayoutRes() {
        if(this.type.equals(ItemType.ITEM)) {
            return R.layout.item_reused;
        }else {
            return R.layout.item_divider;
        }
    }

    @Override
    public void bindView(final ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);

        if (this.type.equals(ItemType.ITEM)) {
            // Visibility is reset first because a recycled holder may have had its title hidden by
            // an earlier bind with a null title.
            viewHolder.title.setVisibility(View.VISIBLE);
            if(this.title != null) {
                if(!this.masterProtected) {
                    viewHolder.title.setText(title);
                }else{
                    // Longer titles keep their first two characters and add eight bullets, so
                    // "Bank" shows as "Ba" followed by eight bullets. Titles of two characters or
                    // fewer become ten bullets.
                    if(title.length()>2) {
                        StringBuilder sb = new StringBuilder("");
                        char[] chars = this.title.toCharArray();
                        for (int i = 0; i < 2; i++) {
                            sb.append(chars[i]);
                        }
                        sb.append("\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022");
                        viewHolder.title.setText(sb.toString());
                    }else {
                        StringBuilder sb = new StringBuilder("");
                        for (int i = 0; i < 10; i++) {
                            sb.append("\u2022");
                        }
                        viewHolder.title.setText(sb.toString());
                    }
                }
            } else {
                // With no title, an unprotected row hides the title view, while a protected row
                // still shows ten bullets. Protected rows therefore look the same whether or not a
                // title exists.
                if(!this.masterProtected) {
                    viewHolder.title.setVisibility(View.GONE);
                }else{
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < 10; i++) {
                        sb.append("\u2022");
                    }
                    viewHolder.title.setText(sb.toString());
                }
            }

            viewHolder.username.setVisibility(View.VISIBLE);
            // A protected username is never shown even in part. Any username, or none at all,
            // becomes ten bullets.
            if (this.username != null) {
                if(!this.masterProtected) {
                    viewHolder.username.setText(this.username);
                }else{
                    StringBuilder sb = new StringBuilder("");
                    for(int i = 0; i< 10; i++){
                        sb.append("\u2022");
                    }
                    viewHolder.username.setText(sb.toString());
                }
            } else {
                if(!this.masterProtected) {
                    viewHolder.username.setVisibility(View.GONE);
                }else{
                    StringBuilder sb = new StringBuilder("");
                    for(int i = 0; i< 10; i++){
                        sb.append("\u2022");
                    }
                    viewHolder.username.setText(sb.toString());
                }
            }

            // The bytes are decoded only for unprotected rows. A protected row that has an image
            // shows the lock icon and leaves the image view as it was, and an unprotected row
            // without an image only hides the lock.
            if (this.image != null) {
                if(!this.masterProtected) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                    viewHolder.imageView.setImageBitmap(bitmap);
                    viewHolder.lockImageView.setVisibility(View.GONE);
                } else {
                    viewHolder.lockImageView.setVisibility(View.VISIBLE);
                }
            } else {
                if(!this.masterProtected) {
                    viewHolder.lockImageView.setVisibility(View.GONE);
                }
            }
        } else {
            // A divider row only sets its title text.
            viewHolder.title.setText(this.title);
        }

    }

    @Override
    public void unbindView(final ViewHolder viewHolder) {
        super.unbindView(viewHolder);
        if(this.type.equals(ItemType.ITEM)) {
            viewHolder.title.setText(null);
            viewHolder.username.setText(null);

            viewHolder.imageView.setImageDrawable(null);

        }else{
            viewHolder.title.setText(null);
        }

    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView username;
        private ImageView imageView;
        private ImageView lockImageView;

        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.username = (TextView) view.findViewById(R.id.username);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.lockImageView = (ImageView) view.findViewById(R.id.lock_image);
        }
    }
}
