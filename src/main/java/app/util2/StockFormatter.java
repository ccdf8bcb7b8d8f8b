package app.util2;

import com.cyronia.quickstocks.StatusMessage;

public final class StockFormatter {
    public static String format(StatusMessage item) {
        return item.getType() + ":" + item.getCode() + ": " + item.text;
    }
}
