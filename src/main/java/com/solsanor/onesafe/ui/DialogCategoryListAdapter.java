/*
 * Shows each category returned by PersistenceManager.loadAllCategoriesInEveryContext as a tappable
 * row with its icon, its name and either a lock or an item count, and reports the tapped category
 * through a Callback. The categories are copied once at construction. Each bind wires the row's
 * click to the callback held at that moment.
 */
package com.solsanor.onesafe.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.Category;
import com.solsanor.onesafe.persistence.PersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class DialogCategoryListAdapter extends RecyclerView.Adapter<DialogCategoryListAdapter.ViewHolder> {
    private List<Category> categoryGroupArray = new ArrayList<>();
    private Callback callback;

    public DialogCategoryListAdapter() {
        // addAll copies the loaded category references into this adapter's own list, so later
        // structural changes to the source list do not affect the rows.
        categoryGroupArray.addAll(PersistenceManager.loadAllCategoriesInEveryContext());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_list_modal, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = categoryGroupArray.get(position);
        holder.bind(category, callback);
    }

    @Override
    public int getItemCount() {
        return categoryGroupArray.size();
    }

    /**
     * Rows bound before this call keep the previous callback until they are rebound, so set it
     * before the list is shown.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClick(Category categ);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView number;
        ImageView lock;
        View mainLayout;

        ImageView categoryIcon;
        Context context;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.category_title);
            number = (TextView) itemView.findViewById(R.id.item_count);
            lock = (ImageView) itemView.findViewById(R.id.lockImage);
            mainLayout = itemView.findViewById(R.id.contentZone);
            categoryIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            this.context = itemView.getContext();
        }

        /**
         * Protected categories show the lock and hide the count. Otherwise a category with three
         * items shows 3, and one with none shows a dash.
         */
        void bind(final Category categ, final Callback callback) {
            title.setText(categ.getName());
            categ.initImageView(this.context, categoryIcon, null);


            // Item counts are read only for unprotected categories, so getItems is not called for
            // protected ones.
            boolean isMasterCodeProtected = categ.getMasterCodeProtected();
            if (isMasterCodeProtected) {
                lock.setVisibility(View.VISIBLE);
                number.setVisibility(View.GONE);
            } else {
                number.setVisibility(View.VISIBLE);
                lock.setVisibility(View.GONE);

                int numElements = categ.getItems().size();
                if (numElements > 0) {
                    number.setText(String.valueOf(numElements));
                } else {
                    number.setText("-");
                }
            }

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback makes the tap do nothing.
                    if (callback != null) {
                        callback.onClick(categ);
                    }
                }
            });
        }
    }
}
