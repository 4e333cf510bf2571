/*
 * Rebuilds every card from the adapter when the adapter is set, when the list becomes visible with
 * the adapter's refresh flag raised, and after a page is removed. Each card has a URL title that
 * reports clicks to the listener with the card and its position. It also has a remove label that
 * asks the adapter to drop that position, then rebuilds the list.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

/**
 * The recent pages of the Enhancement portal as cards, one a page, built from a RecentsAdapter.
 * A card's position is the adapter's key, so the first card is 1.
 */
public class RecentsList extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final LinearLayout cards;
    private RecentsAdapter adapter;
    private OnItemClickListener itemClickListener;

    public RecentsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        addView(cards);
    }

    public void setAdapter(RecentsAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    // The adapter is flagged whenever the pages change; the cards are rebuilt when the list shows again
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && adapter != null && adapter.needsRefresh()) {
            refresh();
        }
    }

    private void refresh() {
        // The flag is cleared before rebuilding, so a change flagged later raises it again for the
        // next showing.
        adapter.setNeedsRefresh(false);
        cards.removeAllViews();
        Map<String, ?> pages = adapter.getPages();
        // Counts up from 1 and stops at the first missing key. For example, with keys 1, 2 and 4
        // only two cards are built.
        for (int position = 1; pages.containsKey(String.valueOf(position)); position++) {
            cards.addView(createCard(position));
        }
    }

    private View createCard(final int position) {
        final LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getContext());
        TextView title = new TextView(getContext());
        title.setText(adapter.getUrl(position));
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(card, position);
                }
            }
        });
        // Zero width with weight 1 gives the title all the room the remove label leaves.
        header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView remove = new TextView(getContext());
        remove.setText(R.string.recents_remove);
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal rebuilds every card from the adapter's current keys, so each card's
                // position is read afresh.
                adapter.removePage(position);
                refresh();
            }
        });
        header.addView(remove);

        card.addView(header);
        // 200 dp converted to pixels: at density 2.0 the preview is 400 pixels high.
        int previewHeight = (int) (200 * getResources().getDisplayMetrics().density);
        card.addView(adapter.createPreview(String.valueOf(position)),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, previewHeight));
        return card;
    }
}
