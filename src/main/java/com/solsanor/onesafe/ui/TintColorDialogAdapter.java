/*
 * Lists every TintColor value in enum order, each as a row with a coloured circle and a title. The
 * row whose title matches the selected name gets a check mark. Tapping a row passes its TintColor
 * to the Callback. Each ViewHolder receives the callback when it is created, so setCallback must
 * come before the RecyclerView creates its rows.
 */
package com.solsanor.onesafe.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.TintColor;

public class TintColorDialogAdapter extends RecyclerView.Adapter<TintColorDialogAdapter.ViewHolder> {

    private final TintColor[] colorArray;
    private final String selectedColorName;

    private Callback callback;

    public TintColorDialogAdapter(String selectedColorName) {
        // values() gives the constants in declaration order, so position n shows the nth constant.
        this.colorArray = TintColor.values();
        this.selectedColorName = selectedColorName;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_tintcolor, parent, false);
        // The callback is copied into the holder here, so a later setCallback only reaches holders
        // created after it.
        return new ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(colorArray[position], selectedColorName);
    }

    @Override
    public int getItemCount() {
        return colorArray.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        ImageView circle;
        TextView title;
        ImageView check;

        Callback callback;

        public ViewHolder(final View v, Callback callback) {
            super(v);
            mainLayout = v.findViewById(R.id.main_layout);
            circle = v.findViewById(R.id.circle);
            title = v.findViewById(R.id.title);
            check = v.findViewById(R.id.check);

            this.callback = callback;
        }

        /**
         * Selection compares selectedColorName with the title the TintColor returns for this
         * context, not with the enum name; a null name leaves every check hidden.
         */
        public void bind(final TintColor tintColor, String selectedColorName) {
            title.setText(tintColor.getTitle(itemView.getContext()));
            circle.setColorFilter(tintColor.getColor(itemView.getContext()));

            if (selectedColorName != null) {
                if (selectedColorName.equals(tintColor.getTitle(itemView.getContext()))) {
                    // Both branches set visibility because a recycled holder may still show the
                    // check from an earlier row.
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
            } else {
                check.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so a recycled row reports the color it now
            // shows; with no callback no listener is set.
            if (callback != null) {
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClick(tintColor);
                    }
                });
            }
        }

    }

    public interface Callback {
        void onClick(TintColor tintColor);
    }
}
