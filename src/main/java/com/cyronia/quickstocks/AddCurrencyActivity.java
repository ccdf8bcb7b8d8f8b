/*
 * Lets the user pick a fiat currency or a cryptocurrency from two swipeable tabs and returns the
 * pick to the activity that launched this one. onCreate first fills two activity-scoped view
 * models with parallel lists of codes and display names. It then attaches a two-page pager: page 0
 * is the currency list, page 1 the crypto list, and tab captions are matched to pages by position.
 * When either page reports a choice through its listener callback, the activity packs the
 * SearchResult into a result Intent, sets RESULT_OK and closes itself. SearchResult is the
 * Parcelable that carries a code, name and symbol across that boundary.
 */
package com.cyronia.quickstocks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import app.util2.Assertions;
import viewmodel.CryptoViewModel;
import viewmodel.CurrencyViewModel;

/**
 * Acts as the listener for both pages, so the pages report a choice here rather than ending the
 * screen themselves. Each callback ends with finish(), so the first pick from either page closes
 * the activity.
 */
public class AddCurrencyActivity extends AppCompatActivity implements AddCurrencyFragment.AddCurrencyListener,
        AddCryptoFragment.AddCryptoListener {

    /**
     * Called with the entry picked on the currency page. putExtras copies the Bundle's entries
     * into the Intent, so the launcher can read the value from getExtras() or directly as a
     * Parcelable extra under the same key.
     */
    @Override
    public void onAddCurrencyRequested(SearchResult searchResult) {
        // Packs the chosen result under the key "SearchResult", which the caller must read with
        // the same key. This method and onAddCryptoRequested send the same key and the same result
        // code, RESULT_OK. The caller therefore cannot tell a currency pick from a crypto pick
        // except by the contents of the SearchResult.
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SearchResult", searchResult);
        result.putExtras(bundle);
        // setResult runs before finish() so the result is in place when the activity closes. If
        // the activity closes without either callback running, setResult is never called and the
        // launcher receives RESULT_CANCELED with no data.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Crypto-page counterpart with an identical body. A change to the key or the result code must
     * be made in both methods, or the two kinds of pick would reach the launcher in different
     * shapes.
     */
    @Override
    public void onAddCryptoRequested(SearchResult searchResult) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SearchResult", searchResult);
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Supplies the pages of the ViewPager2. FragmentStateAdapter asks createFragment for a page
     * when it is first needed, and it may destroy and later recreate pages as the user swipes,
     * saving and restoring their state. Each call must therefore return a fresh fragment, never a
     * cached one.
     */
    public static class AddCurrencyPagerAdapter extends FragmentStateAdapter {
        public AddCurrencyPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Position 0 is the currency list and position 1 the crypto list. This order must match
         * the tab captions set in onCreate, or each tab would carry the other page's label.
         */
        @Override
        public Fragment createFragment(int position) {
            // Return a NEW fragment instance in createFragment(int)
            switch (position) {
                case 0: return new AddCurrencyFragment();
                case 1: return new AddCryptoFragment();
            }
            // getItemCount returns 2, so only positions 0 and 1 are requested. This line is
            // reached only if that count and the switch cases fall out of step.
            Assertions.failWithMessage("AddCurrencyPagerAdapter unknown position " + position);
            // The switch has no default branch, so the method needs a return statement after it;
            // null is what it returns for an unknown position.
            return null;
        }

        @Override
        public int getItemCount() {
            // Must equal the number of cases in createFragment and in the tab configuration in
            // onCreate. Raising it without adding a case sends the new position to the assertion.
            return 2;
        }
    }
    /**
     * Assigned once in onCreate and kept for the life of the activity, along with the adapter
     * below.
     */
    private ViewPager2 viewPager;
    private AddCurrencyPagerAdapter pagerAdapter;

    /**
     * Fills the activity-scoped CurrencyViewModel with 169 currencies as two parallel lists.
     * codes.get(i) is the three-letter code, and names.get(i) is its label, which ends with the
     * same code in parentheses. Each call replaces both lists with new ones, so a view model that
     * survived recreation is refilled rather than doubled. Every codes add must be paired with a
     * names add in the same order. For example, index 2 pairs "ALL" with "Albanian Lek (ALL)";
     * adding to only one list would shift every later label against its code.
     */
    private void loadCurrencies() {
        // ViewModelProvider(this) ties the instance to this activity as owner. The same
        // CurrencyViewModel is returned for the activity's lifetime, across recreation after a
        // configuration change, and to any caller that asks with this activity as owner.
        CurrencyViewModel currencyViewModel = new ViewModelProvider(this).get(CurrencyViewModel.class);
        currencyViewModel.codes = new ArrayList<>();
        currencyViewModel.names = new ArrayList<>();
        // Entries run in alphabetical order of code, from AED here to ZWL at the end. A new entry
        // must go at its sorted place to keep that order.
        currencyViewModel.codes.add("AED");
        currencyViewModel.names.add("United Arab Emirates Dirham (AED)");
        currencyViewModel.codes.add("AFN");
        currencyViewModel.names.add("Afghan Afghani (AFN)");
        currencyViewModel.codes.add("ALL");
        currencyViewModel.names.add("Albanian Lek (ALL)");
        currencyViewModel.codes.add("AMD");
        currencyViewModel.names.add("Armenian Dram (AMD)");
        currencyViewModel.codes.add("ANG");
        currencyViewModel.names.add("Netherlands Antillean Guilder (ANG)");
        currencyViewModel.codes.add("AOA");
        currencyViewModel.names.add("Angolan Kwanza (AOA)");
        currencyViewModel.codes.add("ARS");
        currencyViewModel.names.add("Argentine Peso (ARS)");
        currencyViewModel.codes.add("AUD");
        currencyViewModel.names.add("Australian Dollar (AUD)");
        currencyViewModel.codes.add("AWG");
        currencyViewModel.names.add("Aruban Florin (AWG)");
        currencyViewModel.codes.add("AZN");
        currencyViewModel.names.add("Azerbaijani Manat (AZN)");
        currencyViewModel.codes.add("BAM");
        currencyViewModel.names.add("Bosnia-Herzegovina Convertible Mark (BAM)");
        currencyViewModel.codes.add("BBD");
        currencyViewModel.names.add("Barbadian Dollar (BBD)");
        currencyViewModel.codes.add("BDT");
        currencyViewModel.names.add("Bangladeshi Taka (BDT)");
        currencyViewModel.codes.add("BGN");
        currencyViewModel.names.add("Bulgarian Lev (BGN)");
        currencyViewModel.codes.add("BHD");
        currencyViewModel.names.add("Bahraini Dinar (BHD)");
        currencyViewModel.codes.add("BIF");
        currencyViewModel.names.add("Burundian Franc (BIF)");
        currencyViewModel.codes.add("BMD");
        currencyViewModel.names.add("Bermudan Dollar (BMD)");
        currencyViewModel.codes.add("BND");
        currencyViewModel.names.add("Brunei Dollar (BND)");
        currencyViewModel.codes.add("BOB");
        currencyViewModel.names.add("Bolivian Boliviano (BOB)");
        currencyViewModel.codes.add("BRL");
        currencyViewModel.names.add("Brazilian Real (BRL)");
        currencyViewModel.codes.add("BSD");
        currencyViewModel.names.add("Bahamian Dollar (BSD)");
        currencyViewModel.codes.add("BTN");
        currencyViewModel.names.add("Bhutanese Ngultrum (BTN)");
        currencyViewModel.codes.add("BWP");
        currencyViewModel.names.add("Botswanan Pula (BWP)");
        currencyViewModel.codes.add("BYN");
        currencyViewModel.names.add("Belarusian Ruble (BYN)");
        currencyViewModel.codes.add("BYR");
        currencyViewModel.names.add("Belarusian Ruble (2000–2016) (BYR)");
        currencyViewModel.codes.add("BZD");
        currencyViewModel.names.add("Belize Dollar (BZD)");
        currencyViewModel.codes.add("CAD");
        currencyViewModel.names.add("Canadian Dollar (CAD)");
        currencyViewModel.codes.add("CDF");
        currencyViewModel.names.add("Congolese Franc (CDF)");
        currencyViewModel.codes.add("CHF");
        currencyViewModel.names.add("Swiss Franc (CHF)");
        // This label has an extra parenthesized part before the code. Any code taken from a label
        // must come from the last pair of parentheses, not the first; reading codes.get(i) avoids
        // parsing the label at all.
        currencyViewModel.codes.add("CLF");
        currencyViewModel.names.add("Chilean Unit of Account (UF) (CLF)");
        currencyViewModel.codes.add("CLP");
        currencyViewModel.names.add("Chilean Peso (CLP)");
        currencyViewModel.codes.add("CNH");
        currencyViewModel.names.add("CNH (CNH)");
        currencyViewModel.codes.add("CNY");
        currencyViewModel.names.add("Chinese Yuan (CNY)");
        currencyViewModel.codes.add("COP");
        currencyViewModel.names.add("Colombian Peso (COP)");
        currencyViewModel.codes.add("CRC");
        currencyViewModel.names.add("Costa Rican Colón (CRC)");
        currencyViewModel.codes.add("CUP");
        currencyViewModel.names.add("Cuban Peso (CUP)");
        currencyViewModel.codes.add("CVE");
        currencyViewModel.names.add("Cape Verdean Escudo (CVE)");
        currencyViewModel.codes.add("CZK");
        currencyViewModel.names.add("Czech Koruna (CZK)");
        currencyViewModel.codes.add("DEM");
        currencyViewModel.names.add("German Mark (DEM)");
        currencyViewModel.codes.add("DJF");
        currencyViewModel.names.add("Djiboutian Franc (DJF)");
        currencyViewModel.codes.add("DKK");
        currencyViewModel.names.add("Danish Krone (DKK)");
        currencyViewModel.codes.add("DOP");
        currencyViewModel.names.add("Dominican Peso (DOP)");
        currencyViewModel.codes.add("DZD");
        currencyViewModel.names.add("Algerian Dinar (DZD)");
        currencyViewModel.codes.add("EGP");
        currencyViewModel.names.add("Egyptian Pound (EGP)");
        currencyViewModel.codes.add("ERN");
        currencyViewModel.names.add("Eritrean Nakfa (ERN)");
        currencyViewModel.codes.add("ETB");
        currencyViewModel.names.add("Ethiopian Birr (ETB)");
        currencyViewModel.codes.add("EUR");
        currencyViewModel.names.add("Euro (EUR)");
        currencyViewModel.codes.add("FIM");
        currencyViewModel.names.add("Finnish Markka (FIM)");
        currencyViewModel.codes.add("FJD");
        currencyViewModel.names.add("Fijian Dollar (FJD)");
        currencyViewModel.codes.add("FKP");
        currencyViewModel.names.add("Falkland Islands Pound (FKP)");
        currencyViewModel.codes.add("FRF");
        currencyViewModel.names.add("French Franc (FRF)");
        currencyViewModel.codes.add("GBP");
        currencyViewModel.names.add("British Pound (GBP)");
        currencyViewModel.codes.add("GEL");
        currencyViewModel.names.add("Georgian Lari (GEL)");
        currencyViewModel.codes.add("GHS");
        currencyViewModel.names.add("Ghanaian Cedi (GHS)");
        currencyViewModel.codes.add("GIP");
        currencyViewModel.names.add("Gibraltar Pound (GIP)");
        currencyViewModel.codes.add("GMD");
        currencyViewModel.names.add("Gambian Dalasi (GMD)");
        currencyViewModel.codes.add("GNF");
        currencyViewModel.names.add("Guinean Franc (GNF)");
        currencyViewModel.codes.add("GTQ");
        currencyViewModel.names.add("Guatemalan Quetzal (GTQ)");
        currencyViewModel.codes.add("GYD");
        currencyViewModel.names.add("Guyanaese Dollar (GYD)");
        currencyViewModel.codes.add("HKD");
        currencyViewModel.names.add("Hong Kong Dollar (HKD)");
        currencyViewModel.codes.add("HNL");
        currencyViewModel.names.add("Honduran Lempira (HNL)");
        currencyViewModel.codes.add("HRK");
        currencyViewModel.names.add("Croatian Kuna (HRK)");
        currencyViewModel.codes.add("HTG");
        currencyViewModel.names.add("Haitian Gourde (HTG)");
        currencyViewModel.codes.add("HUF");
        currencyViewModel.names.add("Hungarian Forint (HUF)");
        currencyViewModel.codes.add("IDR");
        currencyViewModel.names.add("Indonesian Rupiah (IDR)");
        currencyViewModel.codes.add("IEP");
        currencyViewModel.names.add("Irish Pound (IEP)");
        currencyViewModel.codes.add("ILS");
        currencyViewModel.names.add("Israeli New Shekel (ILS)");
        currencyViewModel.codes.add("INR");
        currencyViewModel.names.add("Indian Rupee (INR)");
        currencyViewModel.codes.add("IQD");
        currencyViewModel.names.add("Iraqi Dinar (IQD)");
        currencyViewModel.codes.add("IRR");
        currencyViewModel.names.add("Iranian Rial (IRR)");
        currencyViewModel.codes.add("ISK");
        currencyViewModel.names.add("Icelandic Króna (ISK)");
        currencyViewModel.codes.add("ITL");
        currencyViewModel.names.add("Italian Lira (ITL)");
        currencyViewModel.codes.add("JMD");
        currencyViewModel.names.add("Jamaican Dollar (JMD)");
        currencyViewModel.codes.add("JOD");
        currencyViewModel.names.add("Jordanian Dinar (JOD)");
        currencyViewModel.codes.add("JPY");
        currencyViewModel.names.add("Japanese Yen (JPY)");
        currencyViewModel.codes.add("KES");
        currencyViewModel.names.add("Kenyan Shilling (KES)");
        currencyViewModel.codes.add("KGS");
        currencyViewModel.names.add("Kyrgystani Som (KGS)");
        currencyViewModel.codes.add("KHR");
        currencyViewModel.names.add("Cambodian Riel (KHR)");
        currencyViewModel.codes.add("KMF");
        currencyViewModel.names.add("Comorian Franc (KMF)");
        currencyViewModel.codes.add("KPW");
        currencyViewModel.names.add("North Korean Won (KPW)");
        currencyViewModel.codes.add("KRW");
        currencyViewModel.names.add("South Korean Won (KRW)");
        currencyViewModel.codes.add("KWD");
        currencyViewModel.names.add("Kuwaiti Dinar (KWD)");
        currencyViewModel.codes.add("KYD");
        currencyViewModel.names.add("Cayman Islands Dollar (KYD)");
        currencyViewModel.codes.add("KZT");
        currencyViewModel.names.add("Kazakhstani Tenge (KZT)");
        currencyViewModel.codes.add("LAK");
        currencyViewModel.names.add("Laotian Kip (LAK)");
        currencyViewModel.codes.add("LBP");
        currencyViewModel.names.add("Lebanese Pound (LBP)");
        currencyViewModel.codes.add("LKR");
        currencyViewModel.names.add("Sri Lankan Rupee (LKR)");
        currencyViewModel.codes.add("LRD");
        currencyViewModel.names.add("Liberian Dollar (LRD)");
        currencyViewModel.codes.add("LSL");
        currencyViewModel.names.add("Lesotho Loti (LSL)");
        currencyViewModel.codes.add("LTL");
        currencyViewModel.names.add("Lithuanian Litas (LTL)");
        currencyViewModel.codes.add("LVL");
        currencyViewModel.names.add("Latvian Lats (LVL)");
        currencyViewModel.codes.add("LYD");
        currencyViewModel.names.add("Libyan Dinar (LYD)");
        currencyViewModel.codes.add("MAD");
        currencyViewModel.names.add("Moroccan Dirham (MAD)");
        currencyViewModel.codes.add("MDL");
        currencyViewModel.names.add("Moldovan Leu (MDL)");
        currencyViewModel.codes.add("MGA");
        currencyViewModel.names.add("Malagasy Ariary (MGA)");
        currencyViewModel.codes.add("MKD");
        currencyViewModel.names.add("Macedonian Denar (MKD)");
        currencyViewModel.codes.add("MMK");
        currencyViewModel.names.add("Myanmar Kyat (MMK)");
        currencyViewModel.codes.add("MNT");
        currencyViewModel.names.add("Mongolian Tugrik (MNT)");
        currencyViewModel.codes.add("MOP");
        currencyViewModel.names.add("Macanese Pataca (MOP)");
        currencyViewModel.codes.add("MRO");
        currencyViewModel.names.add("Mauritanian Ouguiya (MRO)");
        currencyViewModel.codes.add("MUR");
        currencyViewModel.names.add("Mauritian Rupee (MUR)");
        currencyViewModel.codes.add("MVR");
        currencyViewModel.names.add("Maldivian Rufiyaa (MVR)");
        currencyViewModel.codes.add("MWK");
        currencyViewModel.names.add("Malawian Kwacha (MWK)");
        currencyViewModel.codes.add("MXN");
        currencyViewModel.names.add("Mexican Peso (MXN)");
        currencyViewModel.codes.add("MYR");
        currencyViewModel.names.add("Malaysian Ringgit (MYR)");
        currencyViewModel.codes.add("MZN");
        currencyViewModel.names.add("Mozambican Metical (MZN)");
        currencyViewModel.codes.add("NAD");
        currencyViewModel.names.add("Namibian Dollar (NAD)");
        currencyViewModel.codes.add("NGN");
        currencyViewModel.names.add("Nigerian Naira (NGN)");
        currencyViewModel.codes.add("NIO");
        currencyViewModel.names.add("Nicaraguan Córdoba (NIO)");
        currencyViewModel.codes.add("NOK");
        currencyViewModel.names.add("Norwegian Krone (NOK)");
        currencyViewModel.codes.add("NPR");
        currencyViewModel.names.add("Nepalese Rupee (NPR)");
        currencyViewModel.codes.add("NZD");
        currencyViewModel.names.add("New Zealand Dollar (NZD)");
        currencyViewModel.codes.add("OMR");
        currencyViewModel.names.add("Omani Rial (OMR)");
        currencyViewModel.codes.add("PAB");
        currencyViewModel.names.add("Panamanian Balboa (PAB)");
        currencyViewModel.codes.add("PEN");
        currencyViewModel.names.add("Peruvian Sol (PEN)");
        currencyViewModel.codes.add("PGK");
        currencyViewModel.names.add("Papua New Guinean Kina (PGK)");
        currencyViewModel.codes.add("PHP");
        currencyViewModel.names.add("Philippine Peso (PHP)");
        currencyViewModel.codes.add("PKG");
        currencyViewModel.names.add("PKG (PKG)");
        currencyViewModel.codes.add("PKR");
        currencyViewModel.names.add("Pakistani Rupee (PKR)");
        currencyViewModel.codes.add("PLN");
        currencyViewModel.names.add("Polish Zloty (PLN)");
        currencyViewModel.codes.add("PYG");
        currencyViewModel.names.add("Paraguayan Guarani (PYG)");
        currencyViewModel.codes.add("QAR");
        currencyViewModel.names.add("Qatari Rial (QAR)");
        currencyViewModel.codes.add("RON");
        currencyViewModel.names.add("Romanian Leu (RON)");
        currencyViewModel.codes.add("RSD");
        currencyViewModel.names.add("Serbian Dinar (RSD)");
        currencyViewModel.codes.add("RUB");
        currencyViewModel.names.add("Russian Ruble (RUB)");
        currencyViewModel.codes.add("RWF");
        currencyViewModel.names.add("Rwandan Franc (RWF)");
        currencyViewModel.codes.add("SAR");
        currencyViewModel.names.add("Saudi Riyal (SAR)");
        currencyViewModel.codes.add("SBD");
        currencyViewModel.names.add("Solomon Islands Dollar (SBD)");
        currencyViewModel.codes.add("SCR");
        currencyViewModel.names.add("Seychellois Rupee (SCR)");
        currencyViewModel.codes.add("SDG");
        currencyViewModel.names.add("Sudanese Pound (SDG)");
        currencyViewModel.codes.add("SEK");
        currencyViewModel.names.add("Swedish Krona (SEK)");
        currencyViewModel.codes.add("SGD");
        currencyViewModel.names.add("Singapore Dollar (SGD)");
        currencyViewModel.codes.add("SHP");
        currencyViewModel.names.add("St. Helena Pound (SHP)");
        currencyViewModel.codes.add("SKK");
        currencyViewModel.names.add("Slovak Koruna (SKK)");
        currencyViewModel.codes.add("SLL");
        currencyViewModel.names.add("Sierra Leonean Leone (SLL)");
        currencyViewModel.codes.add("SOS");
        currencyViewModel.names.add("Somali Shilling (SOS)");
        currencyViewModel.codes.add("SRD");
        currencyViewModel.names.add("Surinamese Dollar (SRD)");
        currencyViewModel.codes.add("STD");
        currencyViewModel.names.add("São Tomé & Príncipe Dobra (STD)");
        currencyViewModel.codes.add("SVC");
        currencyViewModel.names.add("Salvadoran Colón (SVC)");
        currencyViewModel.codes.add("SYP");
        currencyViewModel.names.add("Syrian Pound (SYP)");
        currencyViewModel.codes.add("SZL");
        currencyViewModel.names.add("Swazi Lilangeni (SZL)");
        currencyViewModel.codes.add("THB");
        currencyViewModel.names.add("Thai Baht (THB)");
        currencyViewModel.codes.add("TJS");
        currencyViewModel.names.add("Tajikistani Somoni (TJS)");
        currencyViewModel.codes.add("TMT");
        currencyViewModel.names.add("Turkmenistani Manat (TMT)");
        currencyViewModel.codes.add("TND");
        currencyViewModel.names.add("Tunisian Dinar (TND)");
        currencyViewModel.codes.add("TOP");
        currencyViewModel.names.add("Tongan Paʻanga (TOP)");
        currencyViewModel.codes.add("TRY");
        currencyViewModel.names.add("Turkish Lira (TRY)");
        currencyViewModel.codes.add("TTD");
        currencyViewModel.names.add("Trinidad & Tobago Dollar (TTD)");
        currencyViewModel.codes.add("TWD");
        currencyViewModel.names.add("New Taiwan Dollar (TWD)");
        currencyViewModel.codes.add("TZS");
        currencyViewModel.names.add("Tanzanian Shilling (TZS)");
        currencyViewModel.codes.add("UAH");
        currencyViewModel.names.add("Ukrainian Hryvnia (UAH)");
        currencyViewModel.codes.add("UGX");
        currencyViewModel.names.add("Ugandan Shilling (UGX)");
        currencyViewModel.codes.add("USD");
        currencyViewModel.names.add("US Dollar (USD)");
        currencyViewModel.codes.add("UYU");
        currencyViewModel.names.add("Uruguayan Peso (UYU)");
        currencyViewModel.codes.add("UZS");
        currencyViewModel.names.add("Uzbekistani Som (UZS)");
        currencyViewModel.codes.add("VEF");
        currencyViewModel.names.add("Venezuelan Bolívar (VEF)");
        currencyViewModel.codes.add("VND");
        currencyViewModel.names.add("Vietnamese Dong (VND)");
        currencyViewModel.codes.add("VUV");
        currencyViewModel.names.add("Vanuatu Vatu (VUV)");
        currencyViewModel.codes.add("WST");
        currencyViewModel.names.add("Samoan Tala (WST)");
        currencyViewModel.codes.add("XAF");
        currencyViewModel.names.add("Central African CFA Franc (XAF)");
        currencyViewModel.codes.add("XCD");
        currencyViewModel.names.add("East Caribbean Dollar (XCD)");
        currencyViewModel.codes.add("XDR");
        currencyViewModel.names.add("Special Drawing Rights (XDR)");
        currencyViewModel.codes.add("XOF");
        currencyViewModel.names.add("West African CFA Franc (XOF)");
        currencyViewModel.codes.add("XPF");
        currencyViewModel.names.add("CFP Franc (XPF)");
        currencyViewModel.codes.add("YER");
        currencyViewModel.names.add("Yemeni Rial (YER)");
        currencyViewModel.codes.add("ZAR");
        currencyViewModel.names.add("South African Rand (ZAR)");
        currencyViewModel.codes.add("ZMK");
        currencyViewModel.names.add("Zambian Kwacha (1968–2012) (ZMK)");
        currencyViewModel.codes.add("ZMW");
        currencyViewModel.names.add("Zambian Kwacha (ZMW)");
        // Last entry: after this pair both lists hold 169 items, indexes 0 to 168.
        currencyViewModel.codes.add("ZWL");
        currencyViewModel.names.add("Zimbabwean Dollar (2009) (ZWL)");
    }

    /**
     * Fills CryptoViewModel in the same parallel-list form with ten entries. Codes are three or
     * four letters, and the labels follow the same "Name (CODE)" pattern. The order is fixed but
     * not alphabetical, with BTC first and DOGE last, so anything that shows the lists in index
     * order shows them in this order.
     */
    void loadCryptos() {
        // Scoped to this activity like the currency model. Both lists are reset here too, so each
        // call leaves exactly ten entries.
        CryptoViewModel cryptoViewModel = new ViewModelProvider(this).get(CryptoViewModel.class);
        cryptoViewModel.codes = new ArrayList<>();
        cryptoViewModel.names = new ArrayList<>();
        cryptoViewModel.codes.add("BTC");
        cryptoViewModel.names.add("Bitcoin (BTC)");
        cryptoViewModel.codes.add("ETH");
        cryptoViewModel.names.add("Ethereum (ETH)");
        cryptoViewModel.codes.add("ADA");
        cryptoViewModel.names.add("Cardano (ADA)");
        cryptoViewModel.codes.add("BCH");
        cryptoViewModel.names.add("Bitcoin Cash (BCH)");
        cryptoViewModel.codes.add("XLM");
        cryptoViewModel.names.add("Stellar (XLM)");
        cryptoViewModel.codes.add("LINK");
        cryptoViewModel.names.add("Chainlink (LINK)");
        cryptoViewModel.codes.add("BNB");
        cryptoViewModel.names.add("Binance Coin (BNB)");
        cryptoViewModel.codes.add("USDT");
        cryptoViewModel.names.add("Tether (USDT)");
        cryptoViewModel.codes.add("XMR");
        cryptoViewModel.names.add("Monero (XMR)");
        cryptoViewModel.codes.add("DOGE");
        cryptoViewModel.names.add("Dogecoin (DOGE)");
    }

    /**
     * The order of setup matters. The toolbar is installed as the action bar before
     * getSupportActionBar() is used. Both view models are filled before the adapter is set, so
     * their lists already exist when the pager creates its first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_currency);

        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        // Makes the toolbar the activity's action bar, which lets getSupportActionBar() on the
        // next line return it instead of null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadCurrencies();
        loadCryptos();
        // Built with this activity, so the page fragments are held by the activity's
        // FragmentManager and follow its lifecycle.
        pagerAdapter = new AddCurrencyPagerAdapter(this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Tab layout
        TabLayout tabLayout = findViewById(R.id.tabs);
        // TabLayoutMediator creates one tab per adapter item and keeps tab selection and pager
        // position in step. The link starts only when attach() is called at the end of this
        // statement. The strategy below is asked once per position to caption that position's tab.
        new TabLayoutMediator(tabLayout, viewPager, new
                TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Captions follow createFragment's order: position 0 is the currency page,
                        // position 1 the crypto page.
                        switch(position) {
                            case 0:
                                tab.setText(R.string.currencies_tab);
                                break;
                            case 1:
                                tab.setText(R.string.crypto_tab);
                                break;
                            default:
                                // Reached only if the adapter reports more than two pages, so a
                                // new page needs a caption case here as well as in createFragment.
                                Assertions.failWithMessage("Unknown help tab position " + position);
                                break;
                        }
                    }
                }).attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_add_currency, menu);
        // Returning true lets the inflated menu be shown; returning false would keep it hidden.
        return true;
    }

    /**
     * Static, so it holds no reference to the activity and can be parcelled on its own. The fields
     * are package-private, so code in this package fills them directly after calling the
     * no-argument constructor.
     */
    static class SearchResult implements Parcelable {
        String code;
        String name;
        String symbol;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (code, name, symbol) must match the read order in the Parcel
            // constructor exactly. A Parcel stores values by position, not by field name, so
            // swapping two writes would put, for example, the name into code on the receiving
            // side. writeString and readString both handle null, so an unset field arrives as
            // null.
            dest.writeString(code);
            dest.writeString(name);
            dest.writeString(symbol);
        }

        /**
         * Needed because declaring the Parcel constructor removes Java's implicit default
         * constructor. All three fields stay null until the caller sets them.
         */
        public SearchResult() {

        }

        /**
         * Private, so outside code rebuilds instances from a Parcel only through CREATOR. It reads
         * the three strings back in the order writeToParcel wrote them.
         */
        private SearchResult(Parcel in) {
            code = in.readString();
            name = in.readString();
            symbol = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero means the contents hold no file descriptors; the object carries only strings.
            return 0;
        }

        /**
         * Android requires a Parcelable class to expose a public static field named CREATOR, and
         * it looks that field up by name to rebuild a SearchResult. For example, this happens when
         * the launcher reads the "SearchResult" extra from the result Intent.
         */
        public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
            @Override
            public SearchResult createFromParcel(Parcel in) {
                return new SearchResult(in);
            }

            @Override
            public SearchResult[] newArray(int size) {
                // Returns an array of the requested size with every slot null; the framework fills
                // it when a whole array of SearchResult is read from a Parcel.
                return new SearchResult[size];
            }
        };
    }
}
