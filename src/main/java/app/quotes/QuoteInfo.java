/*
 * Holds one quote's display name, exchange and symbol, and passes it between Android components as
 * a Parcelable; the parcel constructor reads the three strings in exactly the order writeToParcel
 * writes them.
 */
package app.quotes;

import android.os.Parcel;
import android.os.Parcelable;

public class QuoteInfo implements Parcelable {
    public static final Creator<QuoteInfo> CREATOR = new Creator<QuoteInfo>() {
        @Override
        public QuoteInfo createFromParcel(Parcel in) {
            return new QuoteInfo(in);
        }

        @Override
        public QuoteInfo[] newArray(int size) {
            return new QuoteInfo[size];
        }
    };
    public String name;
    public String exchange;
    public String symbol;

    public QuoteInfo() {
    }

    /**
     * Copies the three string references from the source, which must not be null.
     */
    public QuoteInfo(QuoteInfo quoteInfo) {
        this.name = quoteInfo.name;
        this.exchange = quoteInfo.exchange;
        this.symbol = quoteInfo.symbol;
    }

    /**
     * The read order here must match writeToParcel, or values land in the wrong fields.
     */
    private QuoteInfo(Parcel in) {
        name = in.readString();
        exchange = in.readString();
        symbol = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(exchange);
        dest.writeString(symbol);
    }
}
