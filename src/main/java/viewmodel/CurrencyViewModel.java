/*
 * Lets the screen's pages share one pair of lists, which survives configuration changes. Both
 * lists stay null until assigned.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * The currencies the add-currency screen offers, shared by its pages: codes.get(i) is the code of
 * names.get(i).
 */
public class CurrencyViewModel extends ViewModel {
    public ArrayList<String> codes;
    public ArrayList<String> names;
}
