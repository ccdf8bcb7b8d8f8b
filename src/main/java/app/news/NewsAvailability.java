/*
 * Gate checked before a news request. It returns false when any of the four instrument values is
 * null or empty. Because it uses isEmpty rather than isBlank, whitespace-only values still pass.
 */
package app.news;

import app.text.StringUtils;

/**
 * Whether news can be asked for an instrument: every part of the request must be known.
 */
public final class NewsAvailability {
    public static boolean isAvailable(String fullName, String exchange, String symbol, String urlEncodedSymbol) {
        return !StringUtils.isEmpty(fullName) && !StringUtils.isEmpty(exchange)
                && !StringUtils.isEmpty(symbol) && !StringUtils.isEmpty(urlEncodedSymbol);
    }
}
