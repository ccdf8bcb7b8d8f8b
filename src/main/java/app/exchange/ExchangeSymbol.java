/*
 * Immutable pair; equals is not overridden, so two pairs with the same strings are still different
 * objects.
 */
package app.exchange;

/**
 * A pair of exchange code and symbol.
 */
public class ExchangeSymbol {
    public final String exchange;
    public final String symbol;

    public ExchangeSymbol(String exchange, String symbol) {
        this.exchange = exchange;
        this.symbol = symbol;
    }
}
