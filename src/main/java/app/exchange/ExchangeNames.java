/*
 * Maps a quote's exchange code and symbol to a display exchange name, and strips a symbol down to
 * its base form. exchangeFor and baseSymbol read symbols the same way: a leading caret marks an
 * index, and text after the last dot (when that dot is not at position zero) is an exchange
 * suffix. exchangeFor looks the suffix up in the shared, ordered EXCHANGES table before falling
 * back to the exchange code, and the first matching row wins.
 */
package app.exchange;

import java.util.ArrayList;

public class ExchangeNames
{
  /**
   * Returns "Index" for caret symbols, otherwise the name of the first row whose suffix matches,
   * otherwise the first whose code matches, otherwise null. Rows with "CCY" or "CCC" yield an
   * empty name, not null. For example, ("NMS", "AAPL") has no dot and resolves by code to
   * "NASDAQ", while ("XYZ", "RY.TO") resolves by suffix to "TSX".
   */
  static public String exchangeFor( String exchange_code, String symbol )
  {
    if( isIndex( symbol ))
      return "Index";

    int dot_index = symbol.lastIndexOf( "." );
    if( dot_index > 0 )
    {
      String exchange_suffix = symbol.substring( dot_index + 1 );
      // A trailing dot gives an empty suffix, which is skipped so it cannot match the rows whose
      // suffix is empty; an unknown suffix falls through to the code lookup.
      if( !exchange_suffix.isEmpty() )
        for( ExchangeInfo e : EXCHANGES )
          if( e.suffix.contentEquals( exchange_suffix ))
            return e.exchangeName;
    }

    for( ExchangeInfo e : EXCHANGES )
      if( e.code.contentEquals( exchange_code ))
        return e.exchangeName;

    return null;
  }

  /**
   * A caret symbol loses only its caret, so "^X.Y" gives "X.Y". Otherwise the text from the last
   * dot on is removed, so "RY.TO" gives "RY". ".DJI" keeps its leading dot because a dot at index
   * zero is not treated as a suffix.
   */
  static public String baseSymbol( String symbol )
  {
    if( symbol.startsWith( "^" ))
      return symbol.substring( 1 );
    int dot_index = symbol.lastIndexOf( "." );
    if( dot_index > 0 )
      return symbol.substring( 0, dot_index );
    return symbol;
  }

  static public boolean isIndex( String symbol )
  {
    return symbol.startsWith( "^" );
  }

  static class ExchangeInfo
  {
    ExchangeInfo( String exchange_code, String exchange_suffix, String exchange_name )
    {
      code = exchange_code;
      suffix = exchange_suffix;
      exchangeName = exchange_name;
    }
    String code;
    String suffix;
    String exchangeName;
  }

  /**
   * Filled by double-brace initialization, an anonymous ArrayList subclass whose instance
   * initializer adds the rows. Row order matters where values repeat: "TO" appears twice, and the
   * first such row, "TOR", is the one matched.
   */
  static final ArrayList<ExchangeInfo> EXCHANGES = new ArrayList<ExchangeInfo>()
  {{
    add( new ExchangeInfo( "BUE", "BA", "Argentina" ));
    add( new ExchangeInfo( "SAO", "SA", "Brazil" ));
    add( new ExchangeInfo( "CNQ", "CN", "CSE" ));
    add( new ExchangeInfo( "VAN", "V", "TSX-V" ));
    add( new ExchangeInfo( "NAS", "", "NASDAQ" ));
    add( new ExchangeInfo( "NGM", "", "NASDAQ" ));
    add( new ExchangeInfo( "NMS", "", "NASDAQ" ));
    add( new ExchangeInfo( "NCM", "", "NASDAQ" ));
    add( new ExchangeInfo( "NYQ", "", "NYSE" ));
    add( new ExchangeInfo( "NYS", "", "NYSE" ));
    add( new ExchangeInfo( "PCX", "", "NYSE ARCA" ));
    add( new ExchangeInfo( "ASE", "", "NYSE American" ));
    add( new ExchangeInfo( "BTS", "", "BATS" ));
    add( new ExchangeInfo( "TOR", "TO", "TSX" ));
    add( new ExchangeInfo( "YHD", "TO", "TSX" ));
    add( new ExchangeInfo( "TSI", "TS", "TSX" ));
    add( new ExchangeInfo( "AMS", "AS", "Amsterdam" ));
    add( new ExchangeInfo( "MIL", "MI", "Italiana" ));
    add( new ExchangeInfo( "MCE", "MC", "BME" ));
    add( new ExchangeInfo( "CPH", "CO", "Copenhagen" ));
    add( new ExchangeInfo( "BRU", "BR", "Brussels" ));
    add( new ExchangeInfo( "LIS", "LS", "Lisbon" ));
    add( new ExchangeInfo( "PAR", "PA", "Paris" ));
    add( new ExchangeInfo( "GER", "DE", "Xetra" ));
    add( new ExchangeInfo( "FRA", "F", "Frankfurt" ));
    add( new ExchangeInfo( "HEL", "HE", "Helsinki" ));
    add( new ExchangeInfo( "ICE", "IC", "Iceland" ));
    add( new ExchangeInfo( "IST", "IS", "Turkey" ));
    add( new ExchangeInfo( "LSE", "L", "LSE" ));
    add( new ExchangeInfo( "MCX", "ME", "Moscow" ));
    add( new ExchangeInfo( "RIS", "RG", "Riga" ));
    add( new ExchangeInfo( "STO", "ST", "Stockholm" ));
    add( new ExchangeInfo( "EBS", "SW", "Swiss" ));
    add( new ExchangeInfo( "TAL", "TL", "Tallinn" ));
    add( new ExchangeInfo( "VIE", "VI", "Austria" ));
    add( new ExchangeInfo( "LIT", "VS", "Vilnius" ));
    add( new ExchangeInfo( "SAU", "SR", "Tadawul" ));
    add( new ExchangeInfo( "BSE", "BO", "India BSE" ));
    add( new ExchangeInfo( "KLS", "KL", "Malaysia" ));
    add( new ExchangeInfo( "HKG", "HK", "HKEx" ));
    add( new ExchangeInfo( "JKT", "JK", "IDX" ));
    add( new ExchangeInfo( "JPX", "T", "Tokyo" ));
    add( new ExchangeInfo( "KOE", "KOSDAQ", "KOSDAQ" ));
    add( new ExchangeInfo( "KSC", "KS", "Korea" ));
    add( new ExchangeInfo( "NSI", "NS", "India NSE" ));
    add( new ExchangeInfo( "SES", "SI", "SGX" ));
    add( new ExchangeInfo( "JNB", "JO", "JSE" ));
    add( new ExchangeInfo( "SHH", "SS", "Shanghai" ));
    add( new ExchangeInfo( "SHZ", "SZ", "Shenzhen" ));
    add( new ExchangeInfo( "TLV", "TA", "Tel Aviv" ));
    add( new ExchangeInfo( "TAI", "TW", "Taiwan" ));
    add( new ExchangeInfo( "ASX", "AX", "ASX" ));
    add( new ExchangeInfo( "NZE", "NZ", "NZX" ));
    add( new ExchangeInfo( "PNK", "", "OTC" ));
    add( new ExchangeInfo( "CCY", "", "" ));
    add( new ExchangeInfo( "CCC", "", "" ));
  }};
}
