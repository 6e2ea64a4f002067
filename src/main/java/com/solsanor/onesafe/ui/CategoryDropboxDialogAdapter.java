/*
 * Lists every category loaded from the default persistence instance as a row with a checkbox, and
 * collects the rows the user ticks into the public selectedList. Each ViewHolder binds one
 * category and toggles that category's membership in the list, which all holders share.
 */
package com.solsanor.onesafe.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryDropboxDialogAdapter extends RecyclerView.Adapter<CategoryDropboxDialogAdapter.ViewHolder> {

    private List<Category> mCategories;
    public List<Category> selectedList = new ArrayList<>();


    public CategoryDropboxDialogAdapter() {
        // The categories are loaded once here, so categories added later do not appear unless a
        // new adapter is built.
        mCategories = PersistenceManager.getDefaultInstance().loadAllCategories();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_dropbox, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        TextView title;
        CheckBox check;


        public ViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            title = (TextView) view.findViewById(R.id.title);
            check = (CheckBox) view.findViewById(R.id.check);
        }

        /**
         * Recycled holders are rebound with another category, so the checkbox state is recomputed
         * from selectedList rather than kept in the view.
         */
        void bind(final Category category) {
            if (title != null) {
                title.setText(category.getName());
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership relies on Category equality through contains and remove. A click
                    // on the checkbox flips it first, and the setChecked below then brings it back
                    // in line with the list.
                    if (selectedList.contains(category)) {
                        selectedList.remove(category);
                    } else {
                        selectedList.add(category);
                    }

                    check.setChecked(selectedList.contains(category));
                }
            };

            if (check != null) {
                check.setChecked(selectedList.contains(category));
                check.setOnClickListener(listener);
            }

            if (mainLayout != null) {
                mainLayout.setOnClickListener(listener);
            }

        }
    }


}
