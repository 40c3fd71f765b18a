/*
 * Displays RSS-style FeedItems in a RecyclerView and opens a tapped item's link in
 * WebViewActivity. Each bind parses the item's HTML description with Jsoup to pull out the first
 * image and the plain text. The image is loaded with Glide, or hidden when the description
 * contains none. The title, description and image all log the same analytics click and open the
 * same link.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;
import com.midador.helper.USCISBundleTags;
import com.midador.news.FeedItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Adapter Class For Showing News Feed
 */
public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.NewsFeedViewHolder> {

    /**
     * Used by Glide to load images and to start WebViewActivity, so it must be able to launch
     * activities.
     */
    Context mContext;
    private List<FeedItem> mFeedItemList;

    public NewsFeedAdapter(Context context, List<FeedItem> feedItemList) {
        mContext = context;
        mFeedItemList = feedItemList;
    }

    @Override
    public NewsFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_feed, parent, false);
        return new NewsFeedViewHolder(v);
    }

    /**
     * Binds text, image and click handlers from the FeedItem at this position; the description
     * must be non-null because it is trimmed before parsing.
     */
    @Override
    public void onBindViewHolder(NewsFeedViewHolder holder, final int position) {
        String heading = mFeedItemList.get(position).getTitle();
        Document doc = Jsoup.parse(mFeedItemList.get(position).getDescription().trim());
        Element img = doc.select("img").first();
        // Takes the src of the first img element only; with no img the url is null and the
        // text-only branch runs.
        final String url = img != null ? img.attr("src") : null;

        if (StringUtils.isNotEmpty(url)) {
            String imageUrl = url;
            if (!imageUrl.startsWith("http")) {
                imageUrl = "http:" + imageUrl;
            }
            // The placeholder shows while loading and also replaces an image that fails to load.
            Glide.with(mContext)
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .crossFade()
                    .into(holder.mImageView);
            // Both branches set the title and text, and set the image visibility explicitly,
            // because a recycled row may have been bound with or without an image.
            holder.mImageView.setVisibility(View.VISIBLE);
            holder.mTitleNews.setText(Html.fromHtml(heading));
            // doc.text() gives the description with all HTML tags removed.
            holder.mDescription.setText(doc.text());
        } else {
            holder.mTitleNews.setText(Html.fromHtml(heading));
            holder.mDescription.setText(doc.text());
            holder.mImageView.setVisibility(View.GONE);

        }
        holder.mUpdatedDateTime.setText(mFeedItemList.get(position).getPubDate());

        // Listeners are replaced on each bind so they capture this row's current position rather
        // than a stale one from an earlier item.
        holder.mTitleNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEWS_SCREEN, "News Item");
                openNewsLink(position);
            }
        });
        holder.mDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEWS_SCREEN, "News Item");
                openNewsLink(position);
            }
        });
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.NEWS_SCREEN, "News Item");
                openNewsLink(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than causing a crash.
        return mFeedItemList != null ? mFeedItemList.size() : 0;
    }

    /**
     * Passes the item's link under the URL tag name, which WebViewActivity is expected to read as
     * its extra key.
     */
    private void openNewsLink(int index) {
        Intent webViewIntent = new Intent(mContext, WebViewActivity.class);
        webViewIntent.putExtra(USCISBundleTags.URL.name(), mFeedItemList.get(index).getLink());
        mContext.startActivity(webViewIntent);
    }

    public class NewsFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitleNews;
        public TextView mDescription;
        public TextView mUpdatedDateTime;
        public ImageView mImageView;

        public NewsFeedViewHolder(View view) {
            super(view);
            mTitleNews = (TextView) view.findViewById(R.id.news_heading_text);
            mDescription = (TextView) view.findViewById(R.id.news_description_text);
            mUpdatedDateTime = (TextView) view.findViewById(R.id.news_feed_time_text);
            mImageView = (ImageView) view.findViewById(R.id.news_image_view);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
