/*
 * Checks that Stock.copyFrom takes the quote's price and name, sets priceMovement by comparing the
 * new price with the one shown before it, and builds a "BASE -> QUOTE" name for currency and
 * crypto pairs.
 */
package com.cyronia.quickstocks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.exchange.PriceMovement;

public class StockTest {
    /**
     * Every quote is named "Quoted name", so a test can tell whether copyFrom took the quote's
     * name or made its own.
     */
    private static Stock quote(String type, String code, float price) {
        Stock quote = new Stock(null, type, code, "Quoted name");
        quote.price = price;
        return quote;
    }

    @Test
    public void copyFromMarksMovesOfVisibleUpdatesAfterTheFirstAtTheShownDecimals() {
        Stock stock = new Stock(null, "NMS", "AAPL", "Apple");
        // The first update has no earlier shown price to compare against, so it gives PM_None.
        stock.copyFrom(quote("NMS", "AAPL", 10f), false);
        assertEquals(PriceMovement.PM_None, stock.priceMovement);
        assertEquals("Quoted name", stock.fullName);
        stock.copyFrom(quote("NMS", "AAPL", 10.5f), false);
        assertEquals(PriceMovement.PM_Up, stock.priceMovement);
        // 10.504 shows as 10.50 at two decimals, the same as 10.5, so the row does not flash.
        stock.copyFrom(quote("NMS", "AAPL", 10.504f), false);
        assertEquals(PriceMovement.PM_None, stock.priceMovement);
        stock.copyFrom(quote("NMS", "AAPL", 10f), false);
        assertEquals(PriceMovement.PM_Down, stock.priceMovement);
        // Updates of rows off screen never flash.
        stock.copyFrom(quote("NMS", "AAPL", 12f), true);
        assertEquals(PriceMovement.PM_None, stock.priceMovement);

        Stock euro = new Stock(null, "CCY", "EURUSD=X", "");
        euro.copyFrom(quote("CCY", "EURUSD=X", 1.0850f), false);
        // A step in the fourth decimal, from 1.0850 to 1.0851, counts as a move here, so a CCY
        // price is compared at more than two decimals.
        euro.copyFrom(quote("CCY", "EURUSD=X", 1.0851f), false);
        assertEquals(PriceMovement.PM_Up, euro.priceMovement);
        // For CCY and CCC rows the name comes from the code ("EURUSD=X", "BTC-USD") and not from
        // the quote's name.
        assertEquals("EUR -> USD", euro.fullName);
        Stock bitcoin = new Stock(null, "CCC", "BTC-USD", "");
        bitcoin.copyFrom(quote("CCC", "BTC-USD", 42000f), false);
        assertEquals("BTC -> USD", bitcoin.fullName);
    }
}
