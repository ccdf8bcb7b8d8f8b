/*
 * Binds a mixed list of stock, currency and ad rows to a RecyclerView whose stock rows can be
 * swiped open to reveal delete, price-alert and news buttons. The item list is shared with the
 * owning fragment, and removals and reorders are passed on to the fragment rather than applied
 * here. Tapping a stock row flips isExpanded on its Stock model: expanding requests four chart
 * bitmaps and a news headline, and collapsing drops them again. Attach and detach register each
 * stock holder as a preference listener and start or stop its ticker. Later preference changes
 * re-apply the detail and ticker visibility.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;

import newsalternate.AlternateNewsSource;
import app.analytics.AnalyticsLogger;
import app.loaders.ChartSource;
import newsdefault.DefaultNewsSource;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.feed.HeadlineListener;
import app.news.NewsRepository;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import app.text.StringUtils;
import app.util2.Assertions;
import app.util2.OnePixelBitmap;
import app.util2.StockFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StockListAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * Selects the headline source in loadHeadline: 1 picks AlternateNewsSource, 2 picks
     * NewsRepository, and any other value picks DefaultNewsSource.
     */
    private int newsSource;
    /**
     * Held by reference as passed in. The adapter reads it for counts, ids and binding, but
     * removals and swaps go through the fragment's removeItem and swapItems.
     */
    private ArrayList<ListItem> items;
    /**
     * Supplies the activity, resources and layout manager. It becomes null after detachFragment.
     * Attach, detach, removal, moves, headline callbacks and preference callbacks test it for
     * null, while binding, expanding and findItem expect it to be set.
     */
    private StockListFragment fragment = null;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder treats every value other
     * than viewTypeStock as an ad row.
     */
    private final int viewTypeStock = 0;
    private final int viewTypeAd = 1;
    /**
     * Only stored and reported by this class. Callers read it through isDragEnabled to decide
     * whether rows may be dragged.
     */
    private boolean dragEnabled = true;
    // Highlighted rows; sorting, filtering and the row dialogs reset them.
    public final ArrayList<ListItem> markedItems = new ArrayList<>();

    /**
     * The adapter keeps the caller's list and fragment. Stable ids let RecyclerView match rows by
     * ListItem.instanceId across reorders.
     */
    public StockListAdapter(int newsSource, ArrayList<ListItem> items, StockListFragment fragment) {
        super();

        this.newsSource = newsSource;
        this.items = items;
        this.fragment = fragment;

        // RecyclerView rejects a change to stable ids once observers are registered, so this is
        // set in the constructor, before the adapter is attached.
        setHasStableIds(true);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder r) {
        super.onViewAttachedToWindow(r);

        // Ad holders get neither listener nor loading, and everything is skipped once the fragment
        // has been detached.
        if (fragment != null && r instanceof StockViewHolder) {
            StockViewHolder sr = (StockViewHolder)r;

            SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            sharedPreferences.registerOnSharedPreferenceChangeListener(sr);

            sr.startLoading();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder r) {
        // Mirrors onViewAttachedToWindow so a holder scrolled off screen stops receiving
        // preference changes and its ticker stops scrolling.
        super.onViewDetachedFromWindow(r);

        if (fragment != null && r instanceof StockViewHolder) {
            StockViewHolder sr = (StockViewHolder)r;

            SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(sr);
            sr.stopLoading();
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.stock_swipelayout;
    }

    public void setDragEnabled(boolean flag) {
        this.dragEnabled = flag;
    }

    /**
     * After this, the callbacks that check the fragment return early, and removals and moves no
     * longer reach the list.
     */
    public void detachFragment() {
        this.fragment = null;
    }

    public boolean isDragEnabled() {
        return this.dragEnabled;
    }

    /**
     * Positions outside the list are ignored, including the -1 that getAdapterPosition returns for
     * a holder no longer in the adapter. The list change itself is left to the fragment's
     * removeItem.
     */
    public void removeItemAt(int position) {
        if (position < 0 || position >= items.size())
            return;

        ListItem viewObject = items.get(position);

        if (fragment != null) {
            fragment.removeItem(viewObject);

            // Non-Stock items, such as ad rows, are logged with the defaults "Stock" and
            // "Unknown". A Stock is logged as "Currency" when isCurrency is set.
            String type = "Stock";
            String name = "Unknown";
            if (viewObject instanceof Stock) {
                Stock stockObject = (Stock)viewObject;
                name = StockFormatter.format(stockObject);
                type = "Stock";
                if (stockObject.isCurrency)
                    type = "Currency";
            }
            AnalyticsLogger.logStockListItemRemoved(type, name);
        }
    }

    /**
     * Rejects a move when either index falls outside the list, so a drag to an invalid slot
     * returns false. A valid move returns true even when no fragment is attached and nothing is
     * swapped.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition >= items.size()) {
            return false;
        } else if (toPosition < 0 || toPosition >= items.size()) {
            return false;
        } else {
            // Closes any open swipe row first so that no row is left revealed at a position it no
            // longer holds.
            mItemManger.closeAllItems();

            if (fragment != null) {
                fragment.swapItems(fromPosition, toPosition);
            }

            return true;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, each item's instanceId must be unique and fixed for the item's
        // lifetime; findItem relies on the same id.
        ListItem item = items.get(position);

        return item.instanceId;
    }

    /**
     * Every ListItem that is not a Stock counts as an ad row, and onCreateViewHolder matches this
     * by giving the ad layout to any non-stock type.
     */
    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);

        if (item instanceof Stock) {
            return viewTypeStock;
        } else {
            return viewTypeAd;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created by onCreateViewHolder from this same view type, so the casts
        // match as long as the item at the position has not changed class.
        int viewType = getItemViewType(position);

        if (viewType == viewTypeStock) {
            bindStockItem((StockViewHolder) holder, position);
        } else {
            bindAdItem((AdViewHolder) holder, position);
        }
    }

    /**
     * The ad layout keeps three status text views as its first children, for not ready, no fill
     * and ad blocker. Any child after index 2 is an ad view added here.
     */
    private void bindAdItem(final AdViewHolder h, int position) {
        AdBanner adslot = null;
        View adView = null;

        try {
            // A non-AdBanner item at an ad position is reported through Assertions.
            adslot = (AdBanner) items.get(position);
            adView = adslot.loadView(fragment.getActivity());
        } catch (ClassCastException ce) {
            Assertions.assertTrue(false);
        }

        // A view can have only one parent, so an ad view still sitting in another row is detached
        // first. Stale ad children are trimmed before the new one is added. Example: children
        // [notready, nofill, blocker, oldAd] become [notready, nofill, blocker, newAd].
        ViewGroup parentLayout = (ViewGroup)h.itemView;
        if (null != adView && adView.getParent() != parentLayout) {
            // Place this view inside our parent layout
            ViewGroup adParent = (ViewGroup)adView.getParent();
            if (null != adParent) {
                adParent.removeView(adView);
            }

            // Make sure there's only 3 textviews in the layout (our pre-ad text messages)
            while (parentLayout.getChildCount() > 3) {
                parentLayout.removeViewAt(3);
            }

            parentLayout.addView(adView);
        }

        // If this slot has an ad, and is loaded, then don't show the pre-ad text msgs
        if (null != adView && adslot.isLoaded()) {
            View adTxt = h.itemView.findViewById(R.id.ad_item_adnotready);
            adTxt.setVisibility(View.GONE);

            adTxt = h.itemView.findViewById(R.id.ad_item_adnofill);
            adTxt.setVisibility(View.GONE);

            adTxt = h.itemView.findViewById(R.id.ad_item_adblockerfound);
            adTxt.setVisibility(View.GONE);
            return;
        }

        // If we haven't loaded the ad properly, turn on the appropriate "nofill" textview
        View adTxt = h.itemView.findViewById(R.id.ad_item_adnotready);
        adTxt.setVisibility(adslot.isFailedToLoad() ? View.GONE : View.VISIBLE);

        adTxt = h.itemView.findViewById(R.id.ad_item_adnofill);
        adTxt.setVisibility(adslot.isFailedToLoad() ? View.VISIBLE : View.GONE);

        adTxt = h.itemView.findViewById(R.id.ad_item_adblockerfound);
        adTxt.setVisibility(View.GONE);

        // Always try to remove the adview when this error happens
        ViewGroup ll = (ViewGroup)h.itemView;
        // Strips any ad view, including one added just above, so an unloaded slot shows only the
        // text messages.
        while (ll.getChildCount() > 3) {
            ll.removeViewAt(3);
        }
    }

    /**
     * Holds View visibility constants (VISIBLE or GONE) for the two detail tables and the news
     * ticker, as computed by getSectionVisibility.
     */
    private static class SectionVisibility {
        public int details0Visibility, details1Visibility, newsTickerVisibility;

        SectionVisibility(int d0, int d1, int t) {
            details0Visibility = d0;
            details1Visibility = d1;
            newsTickerVisibility = t;
        }
    }

    /**
     * Reads the preferences on every call, so no cached value goes stale. Both preference keys
     * default to true. Example: a stock with details1 turned off and the ticker on gives (VISIBLE,
     * GONE, VISIBLE), and a currency with the ticker off gives (GONE, GONE, GONE).
     */
    private SectionVisibility getSectionVisibility(boolean isCurrency) {
        final SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

        final boolean showTicker = sharedPreferences.getBoolean(fragment.getResources().getString(R.string.pref_newsTickerShow_key), true);

        if (isCurrency) {
            return new SectionVisibility(View.GONE, View.GONE, showTicker ? View.VISIBLE : View.GONE);
        }

        final boolean showDetails1 = sharedPreferences.getBoolean(fragment.getResources().getString(R.string.pref_details1Show_key), true);
        return new SectionVisibility(View.VISIBLE, showDetails1 ? View.VISIBLE : View.GONE, showTicker ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills a stock holder from the Stock at the position, then registers its swipe layout with
     * the item manager. It runs on first bind and on every recycle, so each view state is set
     * explicitly.
     */
    private void bindStockItem(final StockViewHolder h, final int position) {
        try {
            Stock stockObject = (Stock) items.get(position);

            // Color the price by the direction of the change
            String prefixMarker = "";
            if (stockObject.change > 0.0f) {
                prefixMarker = "+";
                h.priceView.setTextColor(ContextCompat.getColor(h.itemView.getContext(), R.color.price_moved_up_text));
            } else if (stockObject.change < 0.0f) {
                h.priceView.setTextColor(Color.RED);
            } else {
                h.priceView.setTextColor(Color.WHITE);
            }

            // The background marks the latest price movement: green for up, red for down,
            // transparent for none. An unknown value is reported and treated as none.
            switch (stockObject.priceMovement) {
            case PM_None:
                h.priceView.setBackgroundColor(Color.TRANSPARENT);
                break;

            case PM_Up:
                h.priceView.setBackgroundColor(Color.rgb(0, 170, 0));
                break;

            case PM_Down:
                h.priceView.setBackgroundColor(Color.rgb(215, 0, 0));
                break;

            default:
                Assertions.assertTrue(false);
                h.priceView.setBackgroundColor(Color.TRANSPARENT);
                break;
            }

            // Currencies use 4 decimals for price, 5 for change and 3 for percent, and have an
            // empty symbol. Example: price 1.23456 shows "1.2346". String.format uses the default
            // locale, so the decimal separator follows the device.
            String priceFormat = "%.2f";
            if (stockObject.isCurrency) {
                priceFormat = "%.4f";
                h.fullNameView.setText(stockObject.fullName);
                h.symbolView.setText("");
                h.priceView.setText(String.format(priceFormat, stockObject.price));
                h.lastTradeTimeView.setText(stockObject.time);
                h.changeView.setText(prefixMarker + String.format("%.5f", stockObject.change));
                h.pctChangeView.setText("(" + prefixMarker + String.format("%.3f", stockObject.changePercent) + "%)");
            } else {
                h.fullNameView.setText(stockObject.fullName);
                // Stocks show "exchange:symbol" and two decimals for price, change and percent.
                h.symbolView.setText(stockObject.exchangeName + ":" + stockObject.baseSymbol);
                h.priceView.setText(String.format(priceFormat, stockObject.price));
                h.lastTradeTimeView.setText(stockObject.time);
                h.changeView.setText(prefixMarker + String.format("%.2f", stockObject.change));
                h.pctChangeView.setText("(" + prefixMarker + String.format("%.2f", stockObject.changePercent) + "%)");
            }

            // Set the visibility of items
            if (stockObject.isExpanded) {
                populateDetails(h, stockObject);

                final SectionVisibility sv =
                    getSectionVisibility(stockObject.isCurrency);
                h.setSectionVisibility(View.VISIBLE, sv.details0Visibility, sv.details1Visibility, sv.newsTickerVisibility);
            } else {
                h.setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
            }

            // Set the visibility of the price alert triggered marker
            h.priceAlertView.setVisibility(View.GONE);
            boolean enabled = stockObject.hasData;
            h.addPriceAlertButton.setEnabled(enabled);

            if (enabled) {
                // The "above" marker wins when both conditions hold. Equal prices show ">=", so a
                // price of 10.00 against alertHighPrice 10.00 reads ">=  10.00".
                if (stockObject.alertHighEnabled && stockObject.price >= stockObject.alertHighPrice) {
                    String expr = stockObject.price == stockObject.alertHighPrice ? ">=  " : ">  ";
                    h.priceAlertView.setText(expr + String.format(priceFormat, stockObject.alertHighPrice));
                    h.priceAlertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_up_white_18dp, 0, 0, 0);
                    h.priceAlertView.setBackgroundResource(R.drawable.stock_item_price_alert_above);
                    h.priceAlertView.setVisibility(View.VISIBLE);
                } else if (stockObject.alertLowEnabled && stockObject.price <= stockObject.alertLowPrice) {
                    // Example: price 9.50 against alertLowPrice 10.00 shows "<  10.00" with the
                    // down-trend icon.
                    String expr = stockObject.price == stockObject.alertLowPrice ? "<=  " : "<  ";
                    h.priceAlertView.setText(expr + String.format(priceFormat, stockObject.alertLowPrice));
                    h.priceAlertView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_down_white_18dp, 0, 0, 0);
                    h.priceAlertView.setBackgroundResource(R.drawable.stock_item_price_alert_below);
                    h.priceAlertView.setVisibility(View.VISIBLE);
                }
            }

            // The click handlers for these buttons read the Stock back from the view tag.
            h.addPriceAlertButton.setTag(stockObject);
            h.readNewsButton.setTag(stockObject);
        } catch (ClassCastException ce) {
            // If the item is not a Stock, the text binding is skipped but the swipe setup below
            // still runs.
            Assertions.assertTrue(false);
        }

        h.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // A new listener is set on each bind so it captures this holder. It reads
        // getAdapterPosition when clicked rather than the bind-time position, since rows may have
        // moved since the bind.
        h.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is dropped from the item manager before the row is removed, and all
                // rows are closed afterwards so no other row stays open.
                mItemManger.removeShownLayouts(h.swipeLayout);
                removeItemAt(h.getAdapterPosition());
                mItemManger.closeAllItems();
            }
        });

        // Ties the swipe layout's open or closed state to this position in the item manager.
        mItemManger.bindView(h.itemView, position);
    }

    /**
     * Finds an item by instanceId and returns null if none matches. With forViewItem set it scans
     * the visible range first, then the rest while skipping those positions. Example: 20 items
     * with 5..8 visible checks 5-8, then 0-4 and 9-19.
     */
    private ListItem findItem(long id, boolean forViewItem) {
        int startIndex = fragment.layoutManager.findFirstVisibleItemPosition();
        int endIndex = fragment.layoutManager.findLastVisibleItemPosition();

        // Clamps the end of the range, since the layout manager's last visible position can exceed
        // the list right after a removal.
        endIndex = Math.min(endIndex, items.size() - 1);
        // A first visible position of -1 means no rows are laid out, so the search falls back to a
        // plain full scan.
        forViewItem = startIndex == -1 ? false : forViewItem;

        // If we're looking for an item that the user is actively looking at...
        if (forViewItem) {
            for (int x=startIndex; x <= endIndex; x++) {
                if (items.get(x).instanceId == id) {
                    return items.get(x);
                }
            }
        }

        for (int x=0; x < items.size(); x++) {
            if (forViewItem && x >= startIndex && x <= endIndex)
                continue;

            if (items.get(x).instanceId == id) {
                return items.get(x);
            }
        }

        return null;
    }

    /**
     * The no-fill message doubles as a link that opens SubscriptionsActivity and logs the upsell.
     * It uses the fragment's activity at click time.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View view) {
            super(view);

            view.findViewById(R.id.ad_item_adnofill).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.getActivity().startActivity(new Intent(fragment.getActivity(), SubscriptionsActivity.class));
                    AnalyticsLogger.logUpsellToSubscription("Ad NoFill Placeholder", "Accept");
                }
            });
        }
    }

    /**
     * Caches the row's views. Its expand, collapse and loading methods look up their Stock through
     * findItem(getItemId()) rather than by position, so they still find it after moves.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder implements SharedPreferences.OnSharedPreferenceChangeListener {
        public SwipeLayout swipeLayout;
        public TextView priceAlertView;
        public TextView fullNameView;
        public TextView symbolView;
        public TextView priceView;
        public TextView lastTradeTimeView;
        public TextView changeView;
        public TextView pctChangeView;
        public GridLayout chartsLayout;
        public ImageButton fullChartButton;
        public ImageView daySparkChartView;
        public ImageView monthSparkChartView;
        public ImageView yearSparkChartView;
        public ImageButton shareButton;
        public TableLayout details0Layout;
        public TextView volAvgVolView;
        public TextView loHiView;
        public TextView loHi52View;
        public TextView peView;
        public TextView divYieldView;
        public TextView epsView;
        public TableLayout details1Layout;
        public LinearLayout newsTickerLayout;
        public ImageButton deleteButton;
        public ImageButton addPriceAlertButton;
        public ImageButton readNewsButton;

        public StockViewHolder(View view) {
            super(view);

            LinearLayout swipeView = view.findViewById(R.id.swipe_contentview);
            // A tap closes this row's swipe, flips isExpanded on the model, then loads or tears
            // down the sections to match.
            swipeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the details of the tapped stock
                    mItemManger.closeItem(getAdapterPosition());
                    ListItem viewObject = findItem(getItemId(), true);
                    if (null == viewObject)
                        return;
                    if (!(viewObject instanceof Stock))
                        return;

                    Stock stockObject = (Stock) viewObject;

                    // bindStockItem reads the expanded flag to decide whether a recycled holder
                    // shows the sections.
                    stockObject.isExpanded = !stockObject.isExpanded;

                    if (stockObject.isExpanded) {
                        expand();
                    } else {
                        collapse();
                    }

                    // Cleared on both expand and collapse; the next bind shows the marker again if
                    // its alert condition still holds.
                    priceAlertView.setVisibility(View.GONE);
                }
            });

            // Delete button and price alert button
            swipeLayout = view.findViewById(R.id.stock_swipelayout);
            deleteButton = view.findViewById(R.id.swipe_bottomview_delete);
            addPriceAlertButton = view.findViewById(R.id.swipe_bottomview_addpricealert);
            readNewsButton = view.findViewById(R.id.swipe_bottomview_readnews);

            // Price alert view
            priceAlertView = view.findViewById(R.id.si_priceAlertView);
            fullNameView = view.findViewById(R.id.si_fullNameView);
            symbolView = view.findViewById(R.id.si_symbolView);
            priceView = view.findViewById(R.id.si_priceView);
            lastTradeTimeView = view.findViewById(R.id.si_lastTradeTimeView);
            changeView = view.findViewById(R.id.si_changeView);
            pctChangeView = view.findViewById(R.id.si_pctChangeView);

            // Charts
            chartsLayout = view.findViewById(R.id.si_chartsLayout);
            fullChartButton = view.findViewById(R.id.si_fullChartButton);
            daySparkChartView = view.findViewById(R.id.si_daySparkChartView);
            monthSparkChartView = view.findViewById(R.id.si_monthSparkChartView);
            yearSparkChartView = view.findViewById(R.id.si_yearSparkChartView);

            // Share button
            shareButton = view.findViewById(R.id.si_share_button);
            // Converts 95dp to pixels, rounding to nearest: density 2.0 gives 95*2+0.5 = 190.5,
            // truncated to 190. The minimum height of 50 is in raw pixels and is not scaled.
            float scale = view.getResources().getDisplayMetrics().density;
            shareButton.setMinimumWidth((int) ((95.0f * scale) + 0.5f)); // Widen the button to 95dp
            shareButton.setMinimumHeight(50);

            // Details #1
            details0Layout = view.findViewById(R.id.si_details0Layout);
            loHiView = view.findViewById(R.id.si_loHiView);
            peView = view.findViewById(R.id.si_peView);
            loHi52View = view.findViewById(R.id.si_loHi52View);
            epsView = view.findViewById(R.id.si_epsView);

            // Details #2
            details1Layout = view.findViewById(R.id.si_details1Layout);
            volAvgVolView = view.findViewById(R.id.si_volAvgVolView);
            divYieldView = view.findViewById(R.id.si_divYieldView);

            // News ticker
            newsTickerLayout = view.findViewById(R.id.si_newsTickerLayout);
        }

        /**
         * Stops the ticker only when the stock is expanded, the ticker section is enabled and the
         * ticker has text. An empty ticker has nothing scrolling.
         */
        public void stopLoading() {
            ListItem viewObject = findItem(getItemId(), true);
            if (null == viewObject)
                return;
            if (!(viewObject instanceof Stock))
                return;

            Stock stockObject = (Stock) viewObject;
            if (stockObject.isExpanded) {
                final SectionVisibility sv = getSectionVisibility(stockObject.isCurrency);
                if (sv.newsTickerVisibility != View.VISIBLE)
                    return;

                int length = stockObject.tickerView.getText().length();
                if (length > 0) {
                    stockObject.tickerView.stop();
                }
            }
        }

        /**
         * The ticker view belongs to the Stock, so its text survives recycling. An empty ticker
         * gets a headline fetch, while one that already has text just resumes scrolling.
         */
        public void startLoading() {
            ListItem viewObject = findItem(getItemId(), true);
            if (null == viewObject)
                return;
            if (!(viewObject instanceof Stock))
                return;

            Stock stockObject = (Stock) viewObject;
            if (stockObject.isExpanded) {
                final SectionVisibility sv = getSectionVisibility(stockObject.isCurrency);
                if (sv.newsTickerVisibility != View.VISIBLE)
                    return;

                int length = stockObject.tickerView.getText().length();
                if (length == 0) {
                    loadHeadline(itemView.getContext().getApplicationContext(), new WeakReference<Stock>(stockObject));
                } else {
                    stockObject.tickerView.startScrolling();
                }
            }
        }

        /**
         * Stocks without a full name are skipped. The application context is passed so the request
         * holds no activity, and the weak reference means a pending callback does not keep a
         * removed Stock alive.
         */
        private void loadHeadline(Context context, final WeakReference<Stock> stockObjectRef) {
            Stock stockObject = stockObjectRef.get();
            if (StringUtils.isEmpty(stockObject.fullName))
                return;

            // Pick the headline source for the news source
            (newsSource != 1
                    ? newsSource != 2 ? new DefaultNewsSource() : new NewsRepository()
                    : new AlternateNewsSource())
                    .loadHeadlines(context,
                                  stockObject.fullName,
                                  stockObject.getType(),
                                  stockObject.getEncodedCode(),
                                  stockObject.isCurrency,
                                  new HeadlineListener() {
                @Override
                public void onHeadline(String headline) {
                    // The state may have changed while the request was in flight, so the stock
                    // must still exist, still be expanded, the fragment must be attached and the
                    // ticker pref enabled.
                    if (null == stockObjectRef || null == headline)
                        return;

                    Stock stockObject = stockObjectRef.get();
                    if (null == stockObject)
                        return;
                    if (!stockObject.isExpanded || null == fragment)
                        return;

                    // Only show the ticker if it is enabled
                    final SectionVisibility sv =
                        getSectionVisibility(stockObject.isCurrency);
                    if (sv.newsTickerVisibility == View.VISIBLE) {
                        stockObject.tickerView.setText(headline);
                        stockObject.tickerView.restart();
                    }

                    // An empty headline is still set as the ticker text when the ticker is
                    // visible, so the next startLoading sees length 0 and fetches again.
                    if (headline.length() == 0) {
                        AnalyticsLogger.logStockInfoNewsNoNews(StockFormatter.format(stockObject));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (null == stockObjectRef)
                        return;

                    Stock stockObject = stockObjectRef.get();
                    if (null == stockObject)
                        return;

                    AnalyticsLogger.logStockInfoNewsUpdateError(StockFormatter.format(stockObject),
                                                                error.toString());
                }
            });
        }

        /**
         * The preference stores an index into ChartTimespan.values() as a string, defaulting to
         * "0". Example: "2" gives values()[2]. A non-numeric value keeps CTS_1Day.
         */
        private ChartTimespan getDefaultChartTimespan() {
            final Context context = fragment.getActivity();
            final SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);

            String prefValue = settings.getString(fragment.getResources().getString(R.string.pref_defaultChartTimespan_key), "0");

            ChartTimespan span = ChartTimespan.CTS_1Day;

            try {
                span = ChartTimespan.values()[Integer.parseInt(prefValue)];
            } catch (NumberFormatException nfe) {
                System.out.println("Could not parse " + nfe);
            }

            return span;
        }

        /**
         * Drops every chart bitmap from index 0 up to CID_MAXIMUM, so the next expand starts from
         * the null slots its assertions check. It also clears and stops the ticker, so the next
         * expand fetches a new headline. The sections are hidden even for a non-Stock item.
         */
        public void collapse() {
            ListItem viewObject = findItem(getItemId(), true);
            if (null == viewObject)
                return;

            if (viewObject instanceof Stock) {
                Stock stockObject = (Stock) viewObject;
                for (int x=0; x < ChartId.CID_MAXIMUM.getValue(); x++) {
                    stockObject.charts[x] = null;
                }

                stockObject.tickerView.setText("");
                stockObject.tickerView.stop();
                AnalyticsLogger.logStockInfoCollapsed(stockObject.isCurrency ? "Currency" : "Stock",
                                                      StockFormatter.format(stockObject));
            }

            setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
        }

        /**
         * Requests the full chart at the preferred timespan, stored on the stock's timeframe, and
         * fixed 1D, 1M and 1Y sparklines, each cancelling outstanding requests. The adapter and a
         * weak Stock reference go to ChartLoader. populateDetails shows placeholders for charts
         * that have not arrived.
         */
        public void expand() {
            ListItem viewObject = findItem(getItemId(), true);
            if (null == viewObject)
                return;

            if (viewObject instanceof Stock) {
                Stock stockObject = (Stock) viewObject;
                WeakReference<Stock> stockObjectRef = new WeakReference<Stock>(stockObject);

                stockObject.timeframe = getDefaultChartTimespan();
                Assertions.assertTrue(stockObject.charts[ChartId.CID_FULLCHART.getValue()]
                    == null);
                ChartLoader.loadChart(fragment.getActivity(), StockListAdapter.this, stockObjectRef, ChartId.CID_FULLCHART, stockObject.timeframe, ChartSource.CancelMode.QB_CancelOutstanding);

                Assertions.assertTrue(stockObject.charts[ChartId.CID_SPARKCHART_1D.getValue()]
                    == null);
                ChartLoader.loadChart(fragment.getActivity(), StockListAdapter.this, stockObjectRef, ChartId.CID_SPARKCHART_1D, ChartTimespan.CTS_1Day, ChartSource.CancelMode.QB_CancelOutstanding);

                Assertions.assertTrue(stockObject.charts[ChartId.CID_SPARKCHART_1M.getValue()]
                    == null);
                ChartLoader.loadChart(fragment.getActivity(), StockListAdapter.this, stockObjectRef, ChartId.CID_SPARKCHART_1M, ChartTimespan.CTS_1Month, ChartSource.CancelMode.QB_CancelOutstanding);

                Assertions.assertTrue(stockObject.charts[ChartId.CID_SPARKCHART_1Y.getValue()]
                    == null);
                ChartLoader.loadChart(fragment.getActivity(), StockListAdapter.this, stockObjectRef, ChartId.CID_SPARKCHART_1Y, ChartTimespan.CTS_1Year, ChartSource.CancelMode.QB_CancelOutstanding);

                // Load the news headlines
                final SectionVisibility sv =
                    getSectionVisibility(stockObject.isCurrency);
                if (sv.newsTickerVisibility == View.VISIBLE) {
                    loadHeadline(itemView.getContext().getApplicationContext(), stockObjectRef);
                }

                populateDetails(StockListAdapter.StockViewHolder.this, stockObject);
                setSectionVisibility(View.VISIBLE, sv.details0Visibility, sv.details1Visibility, sv.newsTickerVisibility);
                AnalyticsLogger.logStockInfoExpanded(stockObject.isCurrency ? "Currency" : "Stock",
                                                     StockFormatter.format(stockObject),
                                                     stockObject.timeframe.toString());
            }
        }

        /**
         * The charts layout is controlled separately from the three detail sections; collapsed
         * rows pass GONE for all four.
         */
        public void setSectionVisibility(int chartsVis, int details0Vis, int details1Vis, int newsTickerVis) {
            chartsLayout.setVisibility(chartsVis);
            details0Layout.setVisibility(details0Vis);
            details1Layout.setVisibility(details1Vis);
            newsTickerLayout.setVisibility(newsTickerVis);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (null == fragment)
                return;
            final boolean showDetails1 =
                key.equals(fragment.getResources().getString(R.string.pref_details1Show_key));
            final boolean showTicker =
                key.equals(fragment.getResources().getString(R.string.pref_newsTickerShow_key));
            if (!showDetails1 && !showTicker)
                return;

            // Update the sections of the stock shown by this holder
            ListItem viewObject = findItem(getItemId(), true);
            if (null == viewObject)
                return;
            if (!(viewObject instanceof Stock))
                return;

            Stock stockObject = (Stock) viewObject;
            WeakReference<Stock> stockObjectRef = new WeakReference<Stock>(stockObject);

            if (stockObject.isExpanded) {
                final SectionVisibility sv =
                    getSectionVisibility(stockObject.isCurrency);

                // If we just enabled the ticker, load new content.
                if (showTicker && sv.newsTickerVisibility == View.VISIBLE) {
                    loadHeadline(itemView.getContext().getApplicationContext(), stockObjectRef);
                }

                setSectionVisibility(View.VISIBLE, sv.details0Visibility, sv.details1Visibility, sv.newsTickerVisibility);
            } else {
                setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
            }
        }
    }

    /**
     * A missing chart gets the one-pixel bitmap, so a recycled holder does not keep showing a
     * previous stock's image.
     */
    private void setChartBitmap(ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(OnePixelBitmap.getBitmap());
        }
    }

    /**
     * Fills the expanded sections: chart images, button tags, detail texts, and the Stock's own
     * ticker view moved into this row.
     */
    private void populateDetails(final StockViewHolder h, Stock stockObject) {
        setChartBitmap(h.fullChartButton, stockObject.charts[ChartId.CID_FULLCHART.getValue()]);
        setChartBitmap(h.daySparkChartView, stockObject.charts[ChartId.CID_SPARKCHART_1D.getValue()]);
        setChartBitmap(h.monthSparkChartView, stockObject.charts[ChartId.CID_SPARKCHART_1M.getValue()]);
        setChartBitmap(h.yearSparkChartView, stockObject.charts[ChartId.CID_SPARKCHART_1Y.getValue()]);

        h.shareButton.setEnabled(stockObject.hasPrevious);

        // Tag the chart button and share button
        h.fullChartButton.setTag(stockObject);
        h.shareButton.setTag(stockObject);

        // Details #1
        h.loHiView.setText(String.format("%.2f", stockObject.dayLow) + " - " + String.format("%.2f", stockObject.dayHigh));
        h.loHi52View.setText(String.format("%.2f", stockObject.yearLow) + " - " + String.format("%.2f", stockObject.yearHigh));
        // A P/E below 0.00001, zero or negative, shows "-". Example: -3.2 shows "-", and 15.5
        // shows "15.50".
        h.peView.setText(stockObject.trailingPE < 0.00001 ? "-" : String.format("%.2f", stockObject.trailingPE));
        h.epsView.setText(String.format("%.2f", stockObject.trailingEps));

        // Details #2
        String volume = StringUtils.isEmpty(stockObject.volume) ? "-" : stockObject.volume;
        String averageVolume = StringUtils.isEmpty(stockObject.averageVolume3Month) ? "-" : stockObject.averageVolume3Month;
        h.volAvgVolView.setText(String.format("%s / %s", volume, averageVolume));
        h.divYieldView.setText(String.format("%.2f / %.2f", stockObject.dividendRate, stockObject.dividendYield));

        // Add this ticker view to the layout
        ViewGroup parent = (ViewGroup) stockObject.tickerView.getParent();
        if (parent != h.newsTickerLayout && parent != null) {
            parent.removeView(stockObject.tickerView);
        }

        // The container holds at most the one ticker. Its current child, possibly this same view,
        // is removed and the ticker is re-added at full width.
        Assertions.assertTrue(h.newsTickerLayout.getChildCount() <= 1);
        if (h.newsTickerLayout.getChildCount() == 1) {
            h.newsTickerLayout.removeViewAt(0);
        }
        h.newsTickerLayout.addView(stockObject.tickerView,
                                   ViewGroup.LayoutParams.MATCH_PARENT,
                                   ViewGroup.LayoutParams.WRAP_CONTENT);

        h.newsTickerLayout.setTag(stockObject);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType != viewTypeStock) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_item_ad, parent, false);
            holder = new AdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_list_item, parent, false);
            holder = new StockViewHolder(v);
        }

        return holder;
    }
}
