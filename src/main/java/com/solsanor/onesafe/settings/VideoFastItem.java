/*
 * Models one row of the user guide list: a category header, a video entry or the closing
 * ask-a-question footer, chosen by the internal type code set through withType. That code is
 * translated both to a view type id, which the activity's filter also compares, and to a layout
 * resource, so each row kind inflates its own layout. Builder-style with methods configure the
 * item before it is added to the adapter. bindView and unbindView then dispatch on the same code
 * to the matching ViewHolder methods, which fill and clear a holder that may be recycled between
 * rows of the same kind.
 */
package com.solsanor.onesafe.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.TutoVideo;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class VideoFastItem extends AbstractItem<VideoFastItem, VideoFastItem.ViewHolder> {

    /**
     * These are internal codes only. getType and getLayoutRes map them to resource ids, and any
     * other value maps to 0.
     */
    static final int HEADER_TYPE = 3;
    static final int VIDEO_TYPE = 2;
    static final int FOOTER_TYPE = 4;

    private TutoVideo video;
    private String title;
    private int type;
    private View.OnClickListener onClick;
    /**
     * Set on the final video of a category to give its row extra bottom padding.
     */
    private boolean isLastItem = false;

    VideoFastItem withType(int type) {
        this.type = type;
        return this;
    }

    VideoFastItem withVideo(TutoVideo video) {
        this.video = video;
        return this;
    }

    VideoFastItem withTitle(String title) {
        this.title = title;
        return this;
    }

    VideoFastItem withOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
        return this;
    }

    VideoFastItem isLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
        return this;
    }

    /**
     * Only video rows have searchable text, joined with single spaces. Headers and the footer
     * return null, which the activity's filter treats as a match unless the row is a header with
     * no videos after it.
     */
    public String getContentToSearch() {
        if (getType() == R.id.tuto_item) {
            return video.getTitle() + " " + video.getDescription() + " " + video.getKeywords();
        } else {
            return null;
        }
    }

    @Override
    public int getType() {
        switch (type) {
            case HEADER_TYPE:
                return R.id.tuto_header_item;
            case VIDEO_TYPE:
                return R.id.tuto_item;
            case FOOTER_TYPE:
                return R.id.tuto_footer_item;
        }
        return 0;
    }

    @Override
    public int getLayoutRes() {
        switch (type) {
            case HEADER_TYPE:
                return R.layout.item_tuto_header;
            case VIDEO_TYPE:
                return R.layout.item_tuto_video;
            case FOOTER_TYPE:
                return R.layout.item_tuto_footer;
        }
        return 0;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        switch (type) {
            case HEADER_TYPE:
                holder.bindHeader(title);
                break;
            case VIDEO_TYPE:
                holder.bindVideo(video, onClick, isLastItem);
                break;
            case FOOTER_TYPE:
                holder.bindFooter(onClick);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);

        switch (type) {
            case HEADER_TYPE:
                holder.unbindHeader();
                break;
            case VIDEO_TYPE:
                holder.unbindVideo();
                break;
            case FOOTER_TYPE:
                holder.unbindFooter();
        }
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * One holder class serves all three layouts. Fields whose views are absent from the inflated
     * layout are null, so only the bind and unbind methods for that row kind touch them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        View mainLayout;
        TextView askQuestion;
        LinearLayout layoutToPad;
        int[] defaultPadding;

        public ViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.description = view.findViewById(R.id.description);
            this.mainLayout = view.findViewById(R.id.main_layout);
            this.askQuestion = view.findViewById(R.id.ask_question);
            this.layoutToPad = view.findViewById(R.id.layout_to_pad);
            // The layout's original padding is captured once, so a recycled video row can be
            // restored after being padded as a last item.
            if (layoutToPad != null) {
                this.defaultPadding = new int[]{layoutToPad.getPaddingLeft(), layoutToPad.getPaddingTop(),
                        layoutToPad.getPaddingRight(), layoutToPad.getPaddingBottom()};
            }
        }

        void bindVideo(TutoVideo tutoVideo, View.OnClickListener onClickListener,
                boolean shouldPadAtLast) {
            // A null title or description leaves the text unchanged; unbindVideo has already
            // cleared it to null before reuse.
            if (tutoVideo.getTitle() != null) {
                title.setText(tutoVideo.getTitle());
            }
            if (tutoVideo.getDescription() != null) {
                description.setText(tutoVideo.getDescription());
            }
            if (tutoVideo.getUrlVideo() != null) {
                mainLayout.setOnClickListener(onClickListener);
            }
            // Both branches set padding because the holder may be reused. A last item gets the
            // material margin on the left, right and bottom and half of it on top; other rows get
            // back the captured defaults.
            if (shouldPadAtLast) {
                int halfMaterialMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.half_material_margin);
                int materialMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.material_margin);
                layoutToPad.setPadding(materialMargin, halfMaterialMargin, materialMargin,
                        materialMargin);
            } else {
                layoutToPad.setPadding(defaultPadding[0], defaultPadding[1], defaultPadding[2],
                        defaultPadding[3]);
            }
        }

        void bindHeader(String title) {
            this.title.setText(title);
        }

        void bindFooter(View.OnClickListener onClickListener) {
            askQuestion.setOnClickListener(onClickListener);
        }

        /**
         * Clears the text and the click listener so a recycled row does not show or act on the
         * previous video.
         */
        void unbindVideo() {
            title.setText(null);
            description.setText(null);
            mainLayout.setOnClickListener(null);
        }

        void unbindHeader() {
            title.setText(null);
        }

        void unbindFooter() {
            askQuestion.setOnClickListener(null);
        }
    }
}
