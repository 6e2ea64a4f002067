/*
 * Binds one category to a row of a RecyclerView list. When setCategory is called, the holder fills
 * in the title, shows either an item count or a lock icon, shows a Dropbox icon for Dropbox-backed
 * categories, and tints these views for the selected state. Selection tint and the edit-mode
 * buttons can be changed later through setCategorySelected and setEditMode without rebinding.
 * Colour lookups use the Context given to setuseContext, so that call must come before setCategory
 * or setCategorySelected. setEditMode reads the bound category, so setCategory must also come
 * first.
 */
package com.solsanor.onesafe.ui.category;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.CryptoException;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.utils.StringUtils;
import com.solsanor.onesafe.utils.ThemeUtils;

public class CategoryListItemView extends RecyclerView.ViewHolder {

    /**
     * Looked up once, when the class initialises, from the application context, and used as the
     * title when no category is bound.
     */
    private final static String defaultTitle = OneSafe.getAppContext().getString(R.string.new_category);
    private final static String LOG_TAG = "CategoryListItemView";
    private Category category;
    /**
     * Both flags start true and no method here changes them. When false, the count/lock views or
     * the context icon stay hidden.
     */
    private boolean enableCount = true;
    private boolean enableContext = true;
    /**
     * Set only through setuseContext. Both colour helpers dereference it, so it must be set before
     * any selection state is applied.
     */
    private Context context;
    private boolean editMode;
    private View rootView;

    public CategoryListItemView(View v){
        super(v);
        rootView = v;
    }
    /**
     * Returns the root view given to the constructor, as opposed to getView, which returns its
     * ripple child.
     */
    public View getV(){
        return rootView;
    }

    public void setTitle( TextView categoryTitle, String title) {
        categoryTitle.setText(title);

    }

    /**
     * Falls back to the localized new-category string when no category is bound.
     */
    private void setTitleFromCategory(TextView categoryTitle) {
        if (category != null) {
            setTitle(categoryTitle, category.getName());
        } else {
            setTitle(categoryTitle, defaultTitle);
        }
    }

    /**
     * Text with content makes the view visible; null or blank text hides it with GONE, so it takes
     * no layout space.
     */
    private void setDescription(TextView categoryDescription, String description) {
        if (StringUtils.hasText(description)) {
            categoryDescription.setVisibility(View.VISIBLE);
            categoryDescription.setText(category.getDescription());
        } else {
            categoryDescription.setVisibility(View.GONE);
        }
    }

    private void setDescriptioFromCategory(TextView categoryDescription) {
        if (category == null) {
            // no category: the description is hidden
            setDescription(categoryDescription,null);
        } else {
            // go fetch the description from the category
            setDescription(categoryDescription,category.getDescription());
        }

    }

    /**
     * Looks the button up on every call; a layout without R.id.delete_category_button makes this
     * throw a NullPointerException.
     */
    public void setDeleteButtonOnClickListener(View.OnClickListener listener) {
        View delete_category_button = rootView.findViewById(R.id.delete_category_button);
        delete_category_button.setOnClickListener(listener);
    }


    /**
     * Selected rows use the theme accent colour and others plain black, for both text and icon
     * tint.
     */
    private int colorForSelectedState(boolean isSelected){
        if(isSelected) return ThemeUtils.getThemeAccentColor(context);
        else return ContextCompat.getColor(context, android.R.color.black);
    }

    /**
     * Background counterpart of colorForSelectedState: dimmed accent when selected, white
     * otherwise.
     */
    private int backgroundColorForSelectedState(boolean isSelected){
        if(isSelected) return ThemeUtils.getThemeDimmedOutAccentColor(context);
        else return ContextCompat.getColor(context, android.R.color.white);
    }

    public Category getCategory() {
        return category;
    }

    /**
     * The category must be non-null, since resetItems is called on it straight away, before
     * setItemCountFromCategory reads getItems().size(). The tint is applied last, after the count,
     * lock and context views have had their visibility set.
     */
    public void setCategory(Category category, boolean isSelected) throws CryptoException {

        this.category = category;
        this.category.resetItems();

        TextView categoryTitle = rootView.findViewById(R.id.category_title);
        setTitleFromCategory(categoryTitle);

        // on met à jour au cas où le count change.
        setItemCountFromCategory();

        setContextIcon();

        setCategorySelected(isSelected);
    }

    /**
     * All four views are tinted, hidden ones included, so a later visibility change keeps the
     * right colour. For example, isSelected true tints the title, count, Dropbox icon and lock
     * with the accent colour.
     */
    public void setCategorySelected(boolean isSelected){

         int color = colorForSelectedState(isSelected);

        TextView categoryTitle = rootView.findViewById(R.id.category_title);
        TextView itemCount = rootView.findViewById(R.id.item_count);
        ImageView contextImage = rootView.findViewById(R.id.icon_context);
        ImageView lockImage = rootView.findViewById(R.id.lockImage);

        categoryTitle.setTextColor(color);
        itemCount.setTextColor(color);
        contextImage.setColorFilter(color);
        lockImage.setColorFilter(color);

    }

    /**
     * The Dropbox drawable appears only when context icons are enabled and the category's callback
     * returns a non-null persistence context that reports Dropbox. Every other case, including a
     * null persistence context, hides the icon.
     */
    private void setContextIcon() {
        ImageView contextImage = rootView.findViewById(R.id.icon_context);
        if (enableContext) {
            if(category.getCallback().getPersistenceContext() != null && category.getCallback().getPersistenceContext().isDropbox()) {
                contextImage.setVisibility(ImageView.VISIBLE);
                contextImage.setImageResource(R.drawable.dropbox);
            } else {
                contextImage.setVisibility(View.GONE);
            }
        } else {
            contextImage.setVisibility(View.GONE);
        }
    }

    /**
     * The null checks let layouts lacking the count or lock view skip this entirely. With counting
     * enabled, a master-code-protected category shows only the lock. Otherwise the size of
     * getItems is shown: 3 items display "3", and 0 items display "-".
     */
    private void setItemCountFromCategory() {
        TextView itemCount = rootView.findViewById(R.id.item_count);
        ImageView lockImage = rootView.findViewById(R.id.lockImage);

        if(itemCount!=null && lockImage!=null) {
            if (enableCount) {
                if (category.getMasterCodeProtected()) {
                    itemCount.setVisibility(View.GONE);
                    lockImage.setVisibility(View.VISIBLE);
                } else {
                    lockImage.setVisibility(View.GONE);
                    itemCount.setVisibility(View.VISIBLE);
                    //comptage items
                    int itemCountNumber = category.getItems().size();
                    if (itemCountNumber > 0) {
                        itemCount.setText(String.valueOf(itemCountNumber));
                    } else {
                        itemCount.setText("-");
                    }
                }
            } else {
                itemCount.setVisibility(View.GONE);
                lockImage.setVisibility(View.GONE);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Delete and move buttons appear together, only in edit mode and only for a deletable
     * category. The delete button's presence guards both, so a layout that has the delete button
     * is expected to have the move button too.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        ImageView deleteCategoryButton = (ImageView) rootView
                .findViewById(R.id.delete_category_button);
        ImageView move_category_button = (ImageView) rootView
                .findViewById(R.id.move_category_button);
        if (editMode) {
            if (deleteCategoryButton != null) {
                deleteCategoryButton.setVisibility(View.VISIBLE);
                move_category_button.setVisibility(View.VISIBLE);
                // Non-deletable categories get both buttons hidden again right after being shown,
                // so edit mode leaves them without delete or move controls.
                if(!category.isDeletable()){
                    deleteCategoryButton.setVisibility(View.GONE);
                    move_category_button.setVisibility(View.GONE);
                }
            }
        } else {
            if (deleteCategoryButton != null) {
                deleteCategoryButton.setVisibility(View.GONE);
                move_category_button.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Stores the context that the colour helpers need; call it before binding or selecting.
     */
    public void setuseContext(Context context){

        this.context=context;
    }

    /**
     * Returns the child with id ripple, not the root view that getV returns.
     */
    public View getView(){

        return rootView.findViewById(R.id.ripple);
    }

    public ImageView getmove_category_button(){
        return (ImageView) rootView.findViewById(R.id.move_category_button);
    }
}
