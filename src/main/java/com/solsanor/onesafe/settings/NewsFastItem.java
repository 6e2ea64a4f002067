/*
 * Renders one news entry as a FastAdapter row and wires its buttons to open a link, play a video
 * or share text. The item keeps the News and Context given through its with-methods and passes
 * both to its ViewHolder on each bind. unbind clears texts, listeners and button and date
 * visibility, so a recycled row does not keep the previous entry's content. The type in each
 * action's detail decides which click listener doAction attaches.
 */
package com.solsanor.onesafe.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.persistence.News;
import com.solsanor.onesafe.persistence.NewsAction;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NewsFastItem extends AbstractItem<NewsFastItem, NewsFastItem.ViewHolder> {

    News news;
    Context context;

    NewsFastItem withNews(News news) {
        this.news = news;
        return this;
    }

    /**
     * The context must be set before display, since bind uses it for colors, assets, Glide and
     * starting activities.
     */
    NewsFastItem withContext(Context context) {
        this.context = context;
        return this;
    }

    // region AbstractItem implementation

    @Override
    public int getType() {
        // This resource id is the view type, so rows that share it can reuse one another's view
        // holders.
        return R.id.news_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_news;
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        holder.bind(context, news);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);

        holder.unbind();
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    // endregion

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        ImageView icon;
        TextView title;
        TextView description;
        TextView date;
        Button mainAction;
        Button secondaryAction;

        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once here, so bind and unbind only use the stored references.
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.mainAction = (Button) itemView.findViewById(R.id.main_action);
            this.secondaryAction = (Button) itemView.findViewById(R.id.secondary_action);
            this.date = (TextView) itemView.findViewById(R.id.date);
        }


        void bind(Context context, News news) {
            if (news != null) {
                // The background is set on every bind of a non-null news, so unbind does not reset
                // it.
                mainLayout.setBackgroundColor(news.getBackgroundColor(context));
                if (news.getIconName() != null) {
                    AssetManager assets = context.getResources().getAssets();
                    InputStream istr = null;
                    try {
                        String imagePath = news.getIconName();
                        // A path such as CategoryIcons/alert.png becomes
                        // Image/CategoryIcons/alert.png before it is opened and loaded.
                        imagePath = imagePath.replace("CategoryIcons/", "Image/CategoryIcons/");
                        // opening the asset checks that the icon exists
                        istr = assets.open(imagePath);
                        // Glide loads the same asset path through an android_asset file Uri, and
                        // only after the open above has succeeded.
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/" + imagePath))
                                .into(icon);
                        icon.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        // A missing or unreadable asset hides the icon.
                        icon.setVisibility(View.GONE);
                    } finally {
                        // The stream is closed on every path, and an error while closing it is
                        // ignored.
                        if (istr != null)
                            try {
                                istr.close();
                            } catch (IOException e) {

                            }
                    }
                } else {
                    icon.setVisibility(View.GONE);
                }

                // Title and description are set only when present. unbind has already cleared
                // them, so a missing value shows as empty rather than as stale text.
                if (news.getTitle() != null) {
                    title.setText(news.getTitle());
                }

                if (news.getDescription() != null) {
                    description.setText(news.getDescription());
                }

                if (news.getBeautifulDate() != null) {
                    date.setText(news.getBeautifulDate());
                    // The date and both buttons are hidden after unbind and become visible here
                    // only when the news has them.
                    date.setVisibility(View.VISIBLE);
                }

                if (news.getMainAction() != null) {
                    mainAction.setText(news.getMainAction().getTitle());
                    doAction(context, news.getMainAction().getActionDetail(), mainAction);
                    mainAction.setVisibility(View.VISIBLE);
                }

                if (news.getSecondaryAction() != null) {
                    secondaryAction.setText(news.getSecondaryAction().getTitle());
                    doAction(context, news.getSecondaryAction().getActionDetail(), secondaryAction);
                    secondaryAction.setVisibility(View.VISIBLE);
                }

                if (news.getCellAction() != null) {
                    // The cell action makes the whole row clickable through mainLayout, and unbind
                    // removes that listener.
                    doAction(context, news.getCellAction().getActionDetail(), mainLayout);
                }
            }
        }

        void unbind() {
            mainLayout.setOnClickListener(null);
            icon.setImageDrawable(null);
            title.setText(null);
            description.setText(null);
            mainAction.setText(null);
            mainAction.setOnClickListener(null);
            mainAction.setVisibility(View.GONE);
            secondaryAction.setText(null);
            secondaryAction.setOnClickListener(null);
            secondaryAction.setVisibility(View.GONE);
            date.setText(null);
            date.setVisibility(View.GONE);
        }

        /**
         * The video address is passed to VideoPlayerActivity as the UrlKey string extra.
         */
        View.OnClickListener startVideo(final Context context, final String url) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
                    videoIntent.putExtra("UrlKey", url);
                    context.startActivity(videoIntent);
                }
            };
        }

        View.OnClickListener openUrl(final Context context, final String url) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));

                    try {
                        context.startActivity(webIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // No app available to open the link
                    }
                }
            };
        }

        /**
         * The text is the sharing description, then a line break and the video address if there is
         * one, else the page address. Example: the description Watch this with only a page address
         * gives Watch this, a line break, then that address. With no description and no address
         * the text is empty.
         */
        View.OnClickListener shareContent(final Context context, final NewsAction.ActionDetail actionDetail) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    String shareBody = "";
                    if (actionDetail.getSharingDescription() != null) {
                        shareBody += actionDetail.getSharingDescription();
                    }

                    if (actionDetail.getVideoUrl() != null) {
                        shareBody += "\n" + actionDetail.getVideoUrl();
                    } else if (actionDetail.getUrl() != null) {
                        shareBody += "\n" + actionDetail.getUrl();
                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // A chooser titled with the share string lets the user pick the receiving app.
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));

                }
            };
        }

        /**
         * openUrl attaches a listener only when a url is present, and watchVideo only when a video
         * address is present. share always attaches one. Any other type attaches nothing, so after
         * unbind the view stays without a click listener.
         */
        private void doAction(Context context, NewsAction.ActionDetail actionDetail, View buttonView) {
            if (actionDetail.getType().equals("openUrl")) {
                if (actionDetail.getUrl() != null) {
                    buttonView.setOnClickListener(openUrl(context, actionDetail.getUrl()));
                }
            } else if (actionDetail.getType().equals("watchVideo")) {
                if (actionDetail.getVideoUrl() != null) {
                    buttonView.setOnClickListener(startVideo(context, actionDetail.getVideoUrl()));
                }
            } else if (actionDetail.getType().equals("share")) {
                buttonView.setOnClickListener(shareContent(context, actionDetail));
            }
        }
    }
}
