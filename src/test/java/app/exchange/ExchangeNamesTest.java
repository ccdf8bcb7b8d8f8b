/*
 * Checks the exchange display-name lookup, which resolves from a symbol's suffix, a leading caret
 * or the exchange code, and gives null when nothing matches. It also checks the base-symbol
 * helper, which strips a leading caret or else a trailing suffix.
 */
package app.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExchangeNamesTest {

    @Test
    public void displayNameBySuffixCodeAndIndex() {
        assertEquals("TSX", ExchangeNames.exchangeFor("XXX", "BNS.TO"));
        assertEquals("NYSE", ExchangeNames.exchangeFor("NYQ", "IBM"));
        assertEquals("Index", ExchangeNames.exchangeFor("NYQ", "^DJI"));
        // An empty suffix doesn't match the rows without one; the code decides.
        assertEquals("NYSE", ExchangeNames.exchangeFor("NYQ", "ABC."));
        assertNull(ExchangeNames.exchangeFor("ZZZ", "ABC"));
    }

    @Test
    public void baseSymbolStripsCaretOrSuffix() {
        assertEquals("GSPC", ExchangeNames.baseSymbol("^GSPC"));
        assertEquals("BNS", ExchangeNames.baseSymbol("BNS.TO"));
        // When both are present only the caret is removed, so the dot stays.
        assertEquals("A.B", ExchangeNames.baseSymbol("^A.B"));
        assertEquals("MSFT", ExchangeNames.baseSymbol("MSFT"));
    }
}
