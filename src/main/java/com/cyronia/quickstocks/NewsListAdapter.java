/*
 * Binds a list of news items to card views in a RecyclerView. onCreateViewHolder inflates a card
 * and caches its three text views, and onBindViewHolder fills them from the item at a position,
 * tinting read items with the highlight color. The adapter keeps the caller's list rather than a
 * copy, so the caller changes that list and then calls refresh or markItemRead.
 */
package com.cyronia.quickstocks;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.text.StringUtils;
import app.feed.NewsItem;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    /**
     * This list belongs to the caller, and getItemCount and binding read it directly, so every
     * edit must be followed by a notify call.
     */
    private ArrayList<NewsItem> items;
    private int normalColor;
    private int highlightColor;

    /**
     * Stored as a card's tag so that code holding only the card view can recover the position it
     * was bound to.
     */
    public static class PositionTag {
        int position;

        public PositionTag(int position) {
            this.position = position;
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView title;
        public TextView date;
        public TextView summary;

        public NewsViewHolder(CardView v) {
            super(v);
            card = v;
            title = v.findViewById(R.id.news_title);
            date = v.findViewById(R.id.news_date);
            summary = v.findViewById(R.id.news_summary);
        }
    }

    public NewsListAdapter(ArrayList<NewsItem> newsItems, int normalColor, int highlightColor) {
        items = newsItems;
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        NewsItem item = items.get(position);
        // With a source the title reads like "Rates rise - Wire"; when StringUtils.isEmpty reports
        // no source, only the title is shown.
        if (StringUtils.isEmpty(item.source))
            holder.title.setText(item.title);
        else
            holder.title.setText(String.format("%s - %s", item.title, item.source));
        holder.date.setText(item.date);
        holder.summary.setText(item.summary);
        // A new tag is set on each bind because recycled cards move between positions.
        holder.card.setTag(new PositionTag(position));
        // Each bind sets the color for both the read and the unread case, so a recycled card never
        // keeps the previous item's tint.
        holder.card.setCardBackgroundColor(item.read ? highlightColor : normalColor);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, parent, false);
        return new NewsViewHolder(cv);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the list again after the caller refilled it in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Redraws the card at position, whose read flag the caller has just set.
     */
    public void markItemRead(int position) {
        notifyItemChanged(position);
    }
}
