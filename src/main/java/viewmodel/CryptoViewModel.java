/*
 * Keeps the offered lists across configuration changes. Both lists stay null until someone assigns
 * them.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * The crypto assets the add-currency screen offers: codes.get(i) is the code of names.get(i).
 */
public class CryptoViewModel extends ViewModel {
    public ArrayList<String> codes;
    public ArrayList<String> names;
}
