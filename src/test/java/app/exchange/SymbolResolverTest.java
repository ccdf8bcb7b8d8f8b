/*
 * Checks how parseSymbol turns a feed's exchange code and symbol into another naming scheme. It
 * covers special-cased indexes, exchanges found by suffix with dashes turned into dots, exchanges
 * found by code, and preferred-share patterns. With the end-of-day flag set, currency and crypto
 * pairs become CURRENCY plus the bare pair. An unknown exchange yields an empty exchange string,
 * not null.
 */
package app.exchange;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SymbolResolverTest {

    private static void assertResolves(String exchange, String symbol, boolean eod, String outExchange, String outSymbol) {
        ExchangeSymbol result = SymbolResolver.parseSymbol(exchange, symbol, eod);
        assertEquals(outExchange, result.exchange);
        assertEquals(outSymbol, result.symbol);
    }

    @Test
    public void translatesEachKindOfSymbol() {
        assertResolves("DJI", "^DJI", false, "INDEXDJX", ".DJI");          // special case
        assertResolves("TOR", "RCI-B.TO", false, "TSE", "RCI.B");          // suffix, dash to dot
        assertResolves("NYQ", "BRK-B", false, "NYSE", "BRK.B");            // exchange code
        assertResolves("NYQ", "ABC.XX", false, "NYSE", "ABC");             // unknown suffix falls back to the code
        assertResolves("ZZZ", "ABC", false, "", "ABC");                    // unknown exchange
        assertResolves("TOR", "PWF-PA.TO", false, "TSE", "PWF-A");         // preferred share pattern
        assertResolves("CCY", "EURUSD=X", true, "CURRENCY", "EURUSD");     // end-of-day currency
        assertResolves("CCC", "BTC-USD", true, "CURRENCY", "BTCUSD");      // end-of-day crypto
    }
}
