/*
 * Shows a list of fields the user can add; each row displays a translated label built from the
 * field's name, and tapping a row hands that field to the listener. The listener must be set
 * before rows are bound, because click handlers are attached only when a listener exists at bind
 * time.
 */
package com.solsanor.onesafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.ui.UIUtils;
import com.solsanor.onesafe.ui.fieldtypes.Field;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.StringUtils;

import java.util.List;

public class AddMoreFieldsAdapter extends RecyclerView.Adapter<AddMoreFieldsAdapter.ViewHolder> {


    private List<Field> fieldList;
    private AddFieldListener listener;

    public AddMoreFieldsAdapter(List<Field> fieldList) {
        this.fieldList = fieldList;

    }

    public void setListener(AddFieldListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_fields, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Field field = fieldList.get(position);
        // The field name is turned into a resource key, which is then looked up to get the label
        // shown in the row.
        final String sanitizedFieldName = StringUtils.generateResourceKey(field.getFieldValue().getFieldName());
        UIUtils.setViewText(holder.title, AppUtils.getTranslatedString(sanitizedFieldName));
        // Rows bound while no listener is set get no click handler.
        if (listener != null) {
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the field up again at the position captured when the row was bound.
                    listener.onFieldClick(fieldList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return fieldList != null ? fieldList.size() : 0;
    }

    public interface AddFieldListener {
        void onFieldClick(Field field);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            mainView = itemView.findViewById(R.id.root);
        }
    }

}
