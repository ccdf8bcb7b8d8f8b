/*
 * Converts a quote's exchange code and symbol into an ExchangeSymbol pair under a second set of
 * exchange codes and symbol spellings. parseSymbol first asks toExchangeSymbol for a hand-written
 * special case: named indexes, preferred shares, per-exchange overrides or generic caret indexes.
 * Only when that returns null does it build the pair itself. End-of-day data becomes a "CURRENCY"
 * pair; other quotes take their exchange from the symbol's suffix via suffixToMic, then from the
 * quote exchange via exchangeToMic, then the empty string. Both lookups are exact, case-sensitive
 * chains that return null for unknown input, and the class keeps no state.
 */
package app.exchange;

public class SymbolResolver
{
  /**
   * quote_symbol must be non-null. When incoming_eod_datum is true the exchange is "CURRENCY"
   * whatever quote_exchange says, unless a special case has already matched.
   */
  static public ExchangeSymbol parseSymbol( String quote_exchange, String quote_symbol, boolean incoming_eod_datum )
  {
    ExchangeSymbol in_symbol = toExchangeSymbol( quote_exchange, quote_symbol );
    if( in_symbol != null )
      return in_symbol;
    String out_exchange;
    String quote_symbol_out;
    if( incoming_eod_datum )
    {
      out_exchange = "CURRENCY";
      if( quote_exchange.contentEquals( "CCY" ))
      {
        // Requires at least six characters, or substring throws; for example "ABCDEF=X" becomes
        // "ABCDEF".
        quote_symbol_out = quote_symbol.substring( 0, 6 );
      }
      else
      {
        // Removes the first dash only, so "AAA-BBB" becomes "AAABBB". With no dash, indexOf
        // returns -1 and the first substring call throws.
        int dash_index = quote_symbol.indexOf( "-" );
        quote_symbol_out = quote_symbol.substring( 0, dash_index ) + quote_symbol.substring( dash_index + 1 );
      }
    }
    else
    {
      int dot = quote_symbol.lastIndexOf( "." );
      // A dot at index zero does not mark a suffix. For "RY.TO" the base is "RY", and suffix "TO"
      // gives "TSE". An unknown suffix leaves out_exchange null, so the exchange-code lookup below
      // still runs.
      if( dot > 0 )
      {
        quote_symbol_out = quote_symbol.substring( 0, dot );
        out_exchange = suffixToMic( quote_symbol.substring( dot + 1 ) );
      }
      else
      {
        quote_symbol_out = quote_symbol;
        out_exchange = null;
      }
      if( out_exchange == null )
        out_exchange = exchangeToMic( quote_exchange );
      // A quote exchange unknown to exchangeToMic yields an empty exchange rather than null.
      if( out_exchange == null )
        out_exchange = "";
      // Dashes become dots only after the suffix has been split off, so a dot produced here is
      // never read as a suffix: ("NYQ", "BRK-B") gives ("NYSE", "BRK.B"). The currency branch
      // above skips this step.
      quote_symbol_out = dashToDot( quote_symbol_out );
    }
    return new ExchangeSymbol( out_exchange, quote_symbol_out );
  }

  /**
   * Tests the suffix with exact, case-sensitive comparisons in order and returns the first hit. It
   * returns null for an empty or unlisted suffix, which tells parseSymbol to fall back on the
   * quote exchange. Several suffixes share one result; for example "PA" and "BR" both give "EPA".
   */
  static private String suffixToMic( String suffix )
  {
    if( suffix.equals( "BA" ))
      return "BCBA";
    if( suffix.equals( "SA" ))
      return "BVMF";
    if( suffix.equals( "CN" ))
      return "CNSX";
    if( suffix.equals( "V" ))
      return "CVE";
    if( suffix.equals( "TO" ))
      return "TSE";
    if( suffix.equals( "AS" ))
      return "EPA";
    if( suffix.equals( "MI" ))
      return "BIT";
    if( suffix.equals( "MC" ))
      return "BME";
    if( suffix.equals( "CO" ))
      return "CPH";
    if( suffix.equals( "BR" ))
      return "EPA";
    if( suffix.equals( "LS" ))
      return "ELI";
    if( suffix.equals( "PA" ))
      return "EPA";
    if( suffix.equals( "DE" ))
      return "ETR";
    if( suffix.equals( "F" ))
      return "FRA";
    if( suffix.equals( "HE" ))
      return "CPH";
    if( suffix.equals( "IC" ))
      return "ICE";
    if( suffix.equals( "IS" ))
      return "IST";
    if( suffix.equals( "L" ))
      return "LON";
    if( suffix.equals( "ME" ))
      return "MCX";
    if( suffix.equals( "RG" ))
      return "RSE";
    if( suffix.equals( "ST" ))
      return "STO";
    if( suffix.equals( "SW" ))
      return "SWX";
    if( suffix.equals( "VX" ))
      return "VTX";
    if( suffix.equals( "TL" ))
      return "TAL";
    if( suffix.equals( "VI" ))
      return "VIE";
    if( suffix.equals( "VS" ))
      return "VSE";
    if( suffix.equals( "SR" ))
      return "TADAWUL";
    if( suffix.equals( "BO" ))
      return "BOM";
    if( suffix.equals( "KL" ))
      return "KLSE";
    if( suffix.equals( "HK" ))
      return "HKG";
    if( suffix.equals( "JK" ))
      return "IDX";
    if( suffix.equals( "KQ" ))
      return "KOSDAQ";
    if( suffix.equals( "KS" ))
      return "KRX";
    if( suffix.equals( "NS" ))
      return "NSE";
    if( suffix.equals( "SI" ))
      return "SGX";
    if( suffix.equals( "JO" ))
      return "JSE";
    if( suffix.equals( "SS" ))
      return "SHA";
    if( suffix.equals( "SZ" ))
      return "SHE";
    if( suffix.equals( "TA" ))
      return "TLV";
    if( suffix.equals( "TW" ))
      return "TPE";
    if( suffix.equals( "AX" ))
      return "ASX";
    if( suffix.equals( "NZ" ))
      return "NZE";
    return null;
  }

  /**
   * Works the same way on quote exchange codes and returns null for an unlisted code. Several
   * codes collapse onto one result: the four codes that give "NASDAQ", and "CCY" and "CCC", which
   * both give "CURRENCY".
   */
  static private String exchangeToMic( String quote_exchange )
  {
    if( quote_exchange.equals( "BUE" ))
      return "BCBA";
    if( quote_exchange.equals( "SAO" ))
      return "BVMF";
    if( quote_exchange.equals( "CNQ" ))
      return "CNSX";
    if( quote_exchange.equals( "VAN" ))
      return "CVE";
    if( quote_exchange.equals( "NAS" ))
      return "NASDAQ";
    if( quote_exchange.equals( "NGM" ))
      return "NASDAQ";
    if( quote_exchange.equals( "NMS" ))
      return "NASDAQ";
    if( quote_exchange.equals( "NCM" ))
      return "NASDAQ";
    if( quote_exchange.equals( "NYQ" ))
      return "NYSE";
    if( quote_exchange.equals( "NYS" ))
      return "NYSE";
    if( quote_exchange.equals( "PCX" ))
      return "NYSEARCA";
    if( quote_exchange.equals( "ASE" ))
      return "NYSEAMERICAN";
    if( quote_exchange.equals( "BTS" ))
      return "BATS";
    if( quote_exchange.equals( "TOR" ))
      return "TSE";
    if( quote_exchange.equals( "YHD" ))
      return "TSE";
    if( quote_exchange.equals( "AMS" ))
      return "EPA";
    if( quote_exchange.equals( "MIL" ))
      return "BIT";
    if( quote_exchange.equals( "MCE" ))
      return "BME";
    if( quote_exchange.equals( "CPH" ))
      return "CPH";
    if( quote_exchange.equals( "BRU" ))
      return "EPA";
    if( quote_exchange.equals( "LIS" ))
      return "ELI";
    if( quote_exchange.equals( "PAR" ))
      return "EPA";
    if( quote_exchange.equals( "GER" ))
      return "ETR";
    if( quote_exchange.equals( "FRA" ))
      return "FRA";
    if( quote_exchange.equals( "HEL" ))
      return "CPH";
    if( quote_exchange.equals( "ICE" ))
      return "ICE";
    if( quote_exchange.equals( "IST" ))
      return "IST";
    if( quote_exchange.equals( "LSE" ))
      return "LON";
    if( quote_exchange.equals( "MCX" ))
      return "MCX";
    if( quote_exchange.equals( "RIS" ))
      return "RSE";
    if( quote_exchange.equals( "STO" ))
      return "STO";
    if( quote_exchange.equals( "EBS" ))
      return "SWX";
    if( quote_exchange.equals( "TAL" ))
      return "TAL";
    if( quote_exchange.equals( "VIE" ))
      return "VIE";
    if( quote_exchange.equals( "LIT" ))
      return "VSE";
    if( quote_exchange.equals( "SAU" ))
      return "TADAWUL";
    if( quote_exchange.equals( "BSE" ))
      return "BOM";
    if( quote_exchange.equals( "KLS" ))
      return "KLSE";
    if( quote_exchange.equals( "HKG" ))
      return "HKG";
    if( quote_exchange.equals( "JKT" ))
      return "IDX";
    if( quote_exchange.equals( "JPX" ))
      return "TYO";
    if( quote_exchange.equals( "KOE" ))
      return "KOSDAQ";
    if( quote_exchange.equals( "KSC" ))
      return "KRX";
    if( quote_exchange.equals( "NSI" ))
      return "NSE";
    if( quote_exchange.equals( "SES" ))
      return "SGX";
    if( quote_exchange.equals( "JNB" ))
      return "JSE";
    if( quote_exchange.equals( "SHH" ))
      return "SHA";
    if( quote_exchange.equals( "SHZ" ))
      return "SHE";
    if( quote_exchange.equals( "TLV" ))
      return "TLV";
    if( quote_exchange.equals( "TAI" ))
      return "TPE";
    if( quote_exchange.equals( "ASX" ))
      return "ASX";
    if( quote_exchange.equals( "NZE" ))
      return "NZE";
    if( quote_exchange.equals( "PNK" ))
      return "OTCMKTS";
    if( quote_exchange.equals( "CCY" ))
      return "CURRENCY";
    if( quote_exchange.equals( "CCC" ))
      return "CURRENCY";
    return null;
  }

  /**
   * Replaces every dash, not just the first, so "A-B-C" becomes "A.B.C".
   */
  static String dashToDot( String symbol )
  {
    return symbol.replace( '-', '.' );
  }

  /**
   * Returns a complete pair for symbols that parseSymbol's general rules would not spell as
   * wanted, or null to let those rules run. The exact index names are checked first and do not
   * depend on quote_exchange; the exchange-specific overrides and the generic caret rule come
   * after them.
   */
  static private ExchangeSymbol toExchangeSymbol( String quote_exchange, String quote_symbol )
  {
    if( quote_symbol.contentEquals( "^NSEI" ))
      return new ExchangeSymbol( "INDEXNSE", "NIFTY_50" );
    if( quote_symbol.contentEquals( "^NSEBANK" ))
      return new ExchangeSymbol( "INDEXNSE", "NIFTY_BANK" );
    if( quote_symbol.contentEquals( "^BSESN" ))
      return new ExchangeSymbol( "INDEXBOM", "SENSEX" );
    if( quote_symbol.contentEquals( "^DJI" ))
      return new ExchangeSymbol( "INDEXDJX", ".DJI" );
    if( quote_symbol.contentEquals( "^IXIC" ))
      return new ExchangeSymbol( "INDEXNASDAQ", ".IXIC" );
    if( quote_symbol.contentEquals( "^VIX" ))
      return new ExchangeSymbol( "INDEXCBOE", "VIX" );
    if( quote_symbol.contentEquals( "^GSPTSE" ))
      return new ExchangeSymbol( "INDEXTSI", "OSPTX" );
    if( quote_symbol.contentEquals( "^SPCDNX" ))
      return new ExchangeSymbol( "INDEXTSI", "JX" );
    if( quote_symbol.contentEquals( "TX60.TS" ))
      return new ExchangeSymbol( "INDEXTSI", "OSP60" );
    if( quote_symbol.contentEquals( "^GSPC" ))
      return new ExchangeSymbol( "INDEXSP", ".INX" );
    if( quote_symbol.contentEquals( "^FTSE" ))
      return new ExchangeSymbol( "INDEXFTSE", "UKX" );
    // matches() must fit the whole string, and the unescaped dot accepts any one character, which
    // charAt(5) then copies: "PWF-PE.TO" gives ("TSE", "PWF-E").
    if( quote_symbol.matches( "PWF-P.\\.TO" )) // preferred Power Financial
      return new ExchangeSymbol( "TSE", String.format( "PWF-%c", quote_symbol.charAt( 5 )) );
    if( quote_symbol.matches( "BBD-P.\\.TO" )) // preferred Bombardier
      return new ExchangeSymbol( "TSE", String.format( "BBD-%c", quote_symbol.charAt( 5 )) );
    if( quote_symbol.matches( "ENB-P.\\.TO" )) // preferred Enbridge
      return new ExchangeSymbol( "TSE", String.format( "ENB-%c", quote_symbol.charAt( 5 )) );
    // This pattern has no suffix, so it needs exactly six characters; "WFC-PL", for instance,
    // gives ("NYSE", "WFC-L").
    if( quote_symbol.matches( "WFC-P." ))  // preferred Wells Fargo
      return new ExchangeSymbol( "NYSE", String.format( "WFC-%c", quote_symbol.charAt( 5 )) );
    if( quote_symbol.contentEquals( "^ZADOW" ))
      return new ExchangeSymbol( "INDEXDJX", "ZADOW" );
    if( quote_symbol.contentEquals( "^GDAXI" ))
      return new ExchangeSymbol( "INDEXDB", "DAX" );
    if( quote_symbol.contentEquals( "^STOXX50E" ))
      return new ExchangeSymbol( "INDEXSTOXX", "SX5E" );
    if( quote_symbol.contentEquals( "^BFX" ))
      return new ExchangeSymbol( "INDEXEUROCORE", "BEL20" );
    if( quote_symbol.contentEquals( "^AXJO" ))
      return new ExchangeSymbol( "INDEXASX", "XJO" );
    if( quote_symbol.contentEquals( "^AORD" ))
      return new ExchangeSymbol( "INDEXASX", "XAO" );
    if( quote_symbol.contentEquals( "^HSI" ))
      return new ExchangeSymbol( "INDEXHANGSENG", "HSI" );
    if( quote_symbol.contentEquals( "^N225" ))
      return new ExchangeSymbol( "INDEXNIKKEI", "NI225" );
    if( quote_symbol.contentEquals( "^SSMI" ))
      return new ExchangeSymbol( "INDEXSWX", "SMI" );
    if( quote_symbol.contentEquals( "SMIC.SW" ))
      return new ExchangeSymbol( "INDEXSWX", "SMIC" );
    if( quote_symbol.contentEquals( "^OMX" ))
      return new ExchangeSymbol( "INDEXNASDAQ", "OMXS30" );
    if( quote_symbol.contentEquals( "^OMXH25" ))
      return new ExchangeSymbol( "INDEXNASDAQ", "OMXH25" );
    if( quote_symbol.contentEquals( "^OMXC20" ))
      return new ExchangeSymbol( "INDEXNASDAQ", "OMXC20" );
    // symbols whose quoted exchange differs from their listing exchange
    if( quote_exchange.contentEquals( "NYQ" ))
    {
      if (quote_symbol.contentEquals("VTI"))
        return new ExchangeSymbol("NYSEARCA", quote_symbol);
      if (quote_symbol.contentEquals("VEA"))
        return new ExchangeSymbol("NYSEARCA", quote_symbol);
      if (quote_symbol.contentEquals("VWO"))
        return new ExchangeSymbol("NYSEARCA", quote_symbol);
      if (quote_symbol.contentEquals("AMD"))
        return new ExchangeSymbol("NASDAQ", quote_symbol);
    }
    else if( quote_exchange.contentEquals( "ASE" ))
    {
      if( quote_symbol.contentEquals( "VEA" ))
        return new ExchangeSymbol( "NYSEARCA", quote_symbol );

    }
    else if( quote_exchange.contentEquals( "STO" ))
    {
      // lastIndexOf finds the final ".ST", and the comparison accepts it when it ends the symbol.
      // "ABC-B.ST" has it at index 5 with length 8, so the result is ("STO", "ABC-B"), and this
      // pair never passes through dashToDot.
      int dot_ST_index = quote_symbol.lastIndexOf( ".ST" );
      if( dot_ST_index == quote_symbol.length() - 3 )
        return new ExchangeSymbol( "STO", quote_symbol.substring( 0, dot_ST_index ));
    }
    else
    {
      // Caret symbols not in the fixed list become an empty exchange with the caret turned into a
      // dot, so "^XYZ" gives ("", ".XYZ"). Under "NYQ", "ASE" or "STO" this branch is not reached,
      // so such symbols go on to parseSymbol's general rules.
      if( quote_symbol.startsWith( "^" ))
        return new ExchangeSymbol( "", "." + quote_symbol.substring( 1 ));
    }
    return null;
  }
}
