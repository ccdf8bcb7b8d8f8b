/*
 * Holds one quote's identity, latest market data and display state (price movement, charts,
 * expanded state, news ticker). The constructor derives the exchange name, base symbol and
 * URL-encoded code from the type and code, and allocates one chart slot and lock per chart id.
 * Given a non-null context, it also builds a scrolling ticker view and listens for preference
 * changes so ticker speed and visibility follow the settings. Fresh quotes arrive through
 * copyFrom, which merges the data and works out whether the price moved up or down since the
 * previous copy.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.cyronia.quickstocks.ui.ScrollingTextView;
import app.exchange.ChartId;
import app.exchange.ChartTimespan;
import app.exchange.ExchangeNames;
import app.exchange.PriceMovement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Stock extends ListItem implements SharedPreferences.OnSharedPreferenceChangeListener {

    public String baseSymbol;
    public String exchangeName;
    private String type;
    private String code;
    public String encodedCode;
    public String fullName;
    public float price;
    public float change;
    public float changePercent;
    public float alertLowPrice;
    public String time;
    public float dayLow;

    public float dayHigh;
    public float alertHighPrice;
    public float yearLow;
    public float yearHigh;
    public float trailingPE;
    public float trailingEps;
    public String volume;
    public String averageVolume3Month;
    public float dividendRate;
    public float dividendYield;
    public boolean alertHighEnabled;

    /**
     * Set to true only by copyFrom, so a stock built by a constructor has no market data until its
     * first copy.
     */
    public boolean hasData;
    /**
     * The first copyFrom only sets this, so a first quote never shows a movement.
     */
    public boolean hasPrevious;
    public PriceMovement priceMovement;
    public boolean isCurrency;
    public boolean isExpanded;
    public boolean alertLowEnabled;
    public boolean chartsLoaded;

    public Bitmap[] charts;
    /**
     * Filled with one distinct Object per chart slot by the four-argument constructor.
     */
    public Object[] locks;
    /**
     * Starts at CTS_1Day.
     */
    public ChartTimespan timeframe;

    public ScrollingTextView tickerView;
    private Context context;

    /**
     * Leaves every field at its default, including a null context, ticker view, type and chart
     * arrays.
     */
    public Stock() { }

    public Stock(Context context, String type, String code, String fullName) {
        this.context = context;
        this.type = type;
        this.code = code;
        this.fullName = fullName;
        // Both are derived from the raw code; the type also selects the exchange.
        this.exchangeName = ExchangeNames.exchangeFor(type, code);
        this.baseSymbol = ExchangeNames.baseSymbol(code);

        try {
            // The encoded code is the URL-safe form; if UTF-8 is reported unsupported, the raw
            // code is used instead.
            this.encodedCode = URLEncoder.encode(this.code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.encodedCode = this.code;
        }

        // One chart slot and one lock per chart id, indexed by the id's value below CID_MAXIMUM.
        this.charts = new Bitmap[ChartId.CID_MAXIMUM.getValue()];
        this.locks = new Object[ChartId.CID_MAXIMUM.getValue()];
        for (int i = 0; i < ChartId.CID_MAXIMUM.getValue(); ++i)
            this.locks[i] = new Object();

        // With a null context there is no ticker view and no listener, and applyScrollSpeed and
        // onSharedPreferenceChanged must not run.
        if (context != null) {
            this.tickerView = new ScrollingTextView(this.context);
            // API 23 added the single-argument setTextAppearance; older versions need the context
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                this.tickerView.setTextAppearance(R.style.qsSecondaryTextAppearance);
            else {
                //noinspection deprecation
                this.tickerView.setTextAppearance(this.context, R.style.qsSecondaryTextAppearance);
            }
            applyScrollSpeed();
            // Later speed and show-ticker changes reach onSharedPreferenceChanged.
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        }

        this.hasData = false;
        this.hasPrevious = false;
        this.priceMovement = PriceMovement.PM_None;
        this.timeframe = ChartTimespan.CTS_1Day;
        // CCY and CCC mark currencies: movement is compared to four decimals and the display text
        // is built from the base symbol.
        this.isCurrency = type.equalsIgnoreCase("CCY") || type.equalsIgnoreCase("CCC");
    }

    /**
     * Leaves the full name empty; for currencies copyFrom builds it from the base symbol.
     */
    public Stock(Context context, String type, String code) {
        this(context, type, code, "");
    }

    void applyScrollSpeed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A missing preference is read as "100", the medium speed.
        String speedValue = preferences.getString(this.context.getResources().getString(R.string.pref_newsTickerSpeed_key), "100");
        int speed = 100;
        try {
            speed = Integer.parseInt(speedValue);
        }
        catch (NumberFormatException e) {
            // An unparsable value keeps speed at 100.
            System.out.println("Could not parse " + e);
        }

        // Maps the speed setting to seconds per view width: 50 gives 16 s (slower), 200 gives 4 s
        // (faster), and any other value, including 100, gives 10 s.
        float secondsPerWidth = 10f;
        switch (speed) {
            case 50:
                secondsPerWidth = 16f;
                break;
            case 200:
                secondsPerWidth = 4f;
                break;
        }

        this.tickerView.setSecondsToScrollFullWidth(secondsPerWidth);
        // A running ticker is stopped and restarted so the new duration takes effect from its
        // current position; a stopped ticker stays stopped.
        if (!this.tickerView.isStopped()) {
            this.tickerView.stop();
            this.tickerView.startScrolling();
        }
    }

    // copy stock data from another stock into this one
    public void copyFrom(Stock copy, boolean nonVisibleUpdate) {
        // Movement is reset on every copy and only becomes Up or Down when an earlier price exists
        // and this is not a non-visible update.
        priceMovement = PriceMovement.PM_None;
        if (hasPrevious) {
            // Prices are compared in hundredths, or ten-thousandths for currencies: 1.23456 and
            // 1.23458 both round to 12346, so no movement is shown.
            float fac = 100f;
            if (isCurrency) fac = 10000f;
            int oldPrice = Math.round(price * fac);
            int newPrice = Math.round(copy.price * fac);
            // A non-visible update keeps movement at PM_None but still records the price below as
            // the new previous price.
            if (nonVisibleUpdate) {
                priceMovement = PriceMovement.PM_None;
            } else {
                if (newPrice > oldPrice)
                    priceMovement = PriceMovement.PM_Up;
                else if (newPrice < oldPrice)
                    priceMovement = PriceMovement.PM_Down;
            }
        }
        hasPrevious = true;
        if (isCurrency) {
            // A CCY base symbol must be at least six characters: "EURUSD" becomes "EUR -> USD".
            if (type.contentEquals("CCY"))
                fullName = baseSymbol.substring(0, 3) + " -> " + baseSymbol.substring(3, 6);
            else {
                // A CCC base symbol must contain "-": "BTC-USD" becomes "BTC -> USD"; without it
                // substring throws.
                int sepIndex = baseSymbol.indexOf("-");
                fullName = baseSymbol.substring(0, sepIndex) + " -> " + baseSymbol.substring(sepIndex + 1);
            }
        } else
            fullName = copy.fullName;
        // Fields not copied here, such as alertLowPrice and alertHighPrice, keep their current values.
        price = copy.price;
        change = copy.change;
        changePercent = copy.changePercent;
        time = copy.time;
        dayLow = copy.dayLow;
        dayHigh = copy.dayHigh;
        yearLow = copy.yearLow;
        yearHigh = copy.yearHigh;
        trailingPE = copy.trailingPE;
        trailingEps = copy.trailingEps;
        volume = copy.volume;
        averageVolume3Month = copy.averageVolume3Month;
        dividendRate = copy.dividendRate;
        dividendYield = copy.dividendYield;

        hasData = true;
    }

    public String getType() { return type; }

    public String getCode() { return code; }

    /**
     * Package-private accessor for the URL-encoded code.
     */
    String getEncodedCode() { return encodedCode; }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The same key is looked up from resources on each change, so this needs the context the
        // stock was built with.
        if (key.equals(context.getResources().getString(R.string.pref_newsTickerSpeed_key)))
            applyScrollSpeed();
        if (key.equals(context.getResources().getString(R.string.pref_newsTickerShow_key)))
            if (!sharedPreferences.getBoolean(context.getResources().getString(R.string.pref_newsTickerShow_key), true)) {
                this.tickerView.setText("");
                this.tickerView.stop();
            }
    }
}
