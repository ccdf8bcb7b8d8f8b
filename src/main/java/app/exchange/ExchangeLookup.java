/*
 * Builds a new list on each call: the three COMMON entries in fixed order, then each LOCAL row
 * whose code matches. The country code is trimmed and compared ignoring case. Codes that are
 * unknown, null or empty match no row, so the result always holds at least the three common
 * entries.
 */
package app.exchange;

import java.util.ArrayList;

/**
 * The default stock list of a new user, by the country code the splash screen detected.
 */
public final class ExchangeLookup {

    /** The US indices every default list starts with: exchange, symbol. */
    private static final String[][] COMMON = {
            {"DJI", "^DJI"}, {"NIM", "^IXIC"}, {"SNP", "^GSPC"}
    };

    /** The main index of a country: country code, exchange, symbol. */
    private static final String[][] LOCAL = {
            {"CA", "TOR", "^GSPTSE"}, {"GB", "FGI", "^FTSE"}, {"DE", "GER", "^GDAXI"}, {"FR", "PAR", "^FCHI"},
            {"ES", "MCE", "^IBEX"}, {"NL", "AMS", "^AEX"}, {"HK", "HKG", "^HSI"}, {"JP", "JPX", "^N225"},
            {"IN", "BSE", "^BSESN"}, {"AU", "ASX", "^AXJO"}, {"BR", "SAO", "^BVSP"}, {"ZA", "JNB", "^J203.JO"}
    };

    /**
     * The common indices, followed by the country's own index when the code is known. Null, "" and
     * "NotReceivedInTime" give the common indices alone.
     */
    public static Iterable<ExchangeSymbol> getSymbols(String countryCode) {
        ArrayList<ExchangeSymbol> symbols = new ArrayList<>();
        for (String[] s : COMMON)
            symbols.add(new ExchangeSymbol(s[0], s[1]));
        for (String[] s : LOCAL)
            if (s[0].equalsIgnoreCase(countryCode == null ? "" : countryCode.trim()))
                symbols.add(new ExchangeSymbol(s[1], s[2]));
        return symbols;
    }
}
