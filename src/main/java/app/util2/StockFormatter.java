/*
 * Builds a label from type, code and full name, for example "T:C: Name".
 */
package app.util2;

import com.cyronia.quickstocks.Stock;

public final class StockFormatter {
    public static String format(Stock item) {
        return item.getType() + ":" + item.getCode() + ": " + item.fullName;
    }
}
