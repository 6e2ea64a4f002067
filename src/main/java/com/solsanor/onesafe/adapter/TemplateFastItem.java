/*
 * Represents one row of a template list, either a section header or a template entry, chosen by a
 * string type and configured through chained with-calls. The type string selects the view type id
 * and layout, and a missing or unknown type gives 0 for both. bindView shows the translated name
 * and, for template rows, a count label and click listener. The count label needs a context from
 * withContext, since its words come from string resources.
 */
package com.solsanor.onesafe.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.utils.OSLog;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class TemplateFastItem extends AbstractItem<TemplateFastItem, TemplateFastItem.ViewHolder> {

    public static final String HEADER_TYPE = "HeaderType";
    public static final String TEMPLATE_TYPE = "TemplateType";

    private final String LOG_TAG = getClass().getSimpleName();
    private Context context;
    private String type;
    private String name;
    /**
     * Zero means no count label is shown; see bindView.
     */
    private int templatesNumber = 0;

    private View.OnClickListener onClickListener;

    //Set Context of fastItem
    public TemplateFastItem withContext(Context context){
        this.context = context;
        return this;
    }

    //Set type of fastItem (Header Or Item)
    public TemplateFastItem withType(String type){
        this.type = type;
        return this;
    }

    //Set Name of fastItem(Header Or Item)
    public TemplateFastItem withName(String name){
        try {
            name = AppUtils.getTranslatedString(name);
        } catch (Exception e) {
            OSLog.e(this.LOG_TAG, " Unable to decrypt itemName" ,e);
        }
        this.name = name;
        return this;
    }

    public TemplateFastItem withTemplatesNumber(int number) {
        this.templatesNumber = number;
        return this;
    }

    public TemplateFastItem withOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public int getType() {
        if(type != null) {
            if (type.equals(HEADER_TYPE)) {
                return R.id.header_template_item;

            } else if (type.equals(TEMPLATE_TYPE)) {
                return R.id.template_item;
            }
        }
        return 0;
    }

    @Override
    public int getLayoutRes() {
        if(type != null) {
            if (type.equals(HEADER_TYPE)) {
                return R.layout.item_template_header;

            } else if (type.equals(TEMPLATE_TYPE)) {
                return R.layout.item_template;
            }
        }
        return 0;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        // A missing type binds nothing, which matches the 0 view type and layout it produces.
        if(type != null) {
            if (name != null) {
                viewHolder.textViewName.setText(name);
                viewHolder.textViewName.setVisibility(View.VISIBLE);
            }
            if(type.equals(TEMPLATE_TYPE)) {

                // With a context and a nonzero count, the label is the count, a space, and a
                // lower-cased string resource. A count of 1 uses the template string and a count
                // of 3 uses the templates string.
                if(context != null && templatesNumber != 0) {
                    String text = templatesNumber + " ";
                    if (templatesNumber == 1) {
                        text += context.getString(R.string.template).toLowerCase();
                    } else {
                        text += context.getString(R.string.templates).toLowerCase();
                    }
                    viewHolder.textViewNumber.setText(text);
                    viewHolder.textViewNumber.setVisibility(View.VISIBLE);

                } else {
                    // The text is cleared so a recycled holder does not keep another row's count.
                    viewHolder.textViewNumber.setText("");
                }
                if(this.onClickListener != null) {
                    viewHolder.itemView.setOnClickListener(this.onClickListener);
                } else {
                    // The listener is cleared explicitly, because this class does not override
                    // unbindView and the holder may come from a row that had a listener.
                    viewHolder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewNumber;

        public ViewHolder(View view) {
            super(view);
            this.textViewName = (TextView) view.findViewById(R.id.name);
            this.textViewNumber = (TextView) view.findViewById(R.id.number);
        }
    }

}
