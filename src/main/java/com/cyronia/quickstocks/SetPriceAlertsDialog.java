/*
 * A dialog for editing a high and a low price alert for one list position. It takes its starting
 * values from the fragment arguments and reports the final choices to its parent fragment on
 * dismiss. onAttach takes the parent as the listener. onCreateView fills the two fields and
 * checkboxes and wires both fields (through this TextWatcher) and both checkboxes to
 * updateWarning, which rereads the fields into highPrice and lowPrice. onDismiss reads the fields
 * once more, clears any checkbox whose price is zero, and passes position, flags and prices to the
 * listener.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import filter.DecimalDigitsInputFilter;

import java.util.Locale;

public class SetPriceAlertsDialog extends DialogFragment implements TextWatcher {
    private int         position;
    private EditText    highField;
    private EditText    lowField;
    private CheckBox    highEnableBox;
    private CheckBox    lowEnableBox;
    private String      priceFormat;
    private boolean     isCurrency;
    /**
     * These hold the last values parsed by readPrices, where zero stands for an empty or
     * unreadable field.
     */
    private float       highPrice;
    private float       lowPrice;
    private TextView    warningText;

    /**
     * Empty text and anything Float.parseFloat rejects, such as a lone ".", both become 0, so
     * callers treat 0 as no price set.
     */
    private void readPrices() {
        String s = highField.getText().toString();
        try {
            highPrice = (s.length() > 0) ? Float.parseFloat(s) : 0;
        } catch (Exception ex) {
            highPrice = 0;
        }
        s = lowField.getText().toString();
        try {
            lowPrice = (s.length() > 0) ? Float.parseFloat(s) : 0;
        } catch (Exception ex) {
            lowPrice = 0;
        }
    }

    private void applyDecimalFilter(EditText editText) {
        // Currency quotes allow four decimals and other quotes allow two, matching priceFormat.
        editText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(isCurrency ? 4 : 2) });
    }

    private void updateWarning() {
        readPrices();
        // The warning shows only when both alerts are on and both prices are set: low 10 with high
        // 9.5 warns, but low 10 with an empty high (0) does not.
        if (lowEnableBox.isChecked() && highEnableBox.isChecked() && lowPrice >= highPrice && lowPrice > 0 && highPrice > 0)
            warningText.setText("Warning: Low price >= High price!");
        else
            warningText.setText("");
    }

    public interface SetPriceAlertsDialogListener {
        void onPriceAlertsSet(int position, boolean highEnabled, float highPrice, boolean lowEnabled, float lowPrice);
    }

    /**
     * Set in onAttach; onDismiss skips the callback while this is null.
     */
    SetPriceAlertsDialogListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Verify that the parent fragment implements the callback interface
        Fragment parent = getParentFragment();
        try {
            // Keep the parent as listener so we can send events to the host
            listener = (SetPriceAlertsDialogListener) parent;
        } catch (ClassCastException e) {
            // The parent fragment doesn't implement the interface, throw exception
            throw new ClassCastException(parent.toString()
                    + " must implement SetPriceAlertsDialogListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_price_alerts, container);
        Bundle args = getArguments();
        position = args.getInt("Position");
        isCurrency = args.getBoolean("IsCurrency");
        String exchangeSymbol = args.getString("ExchangeSymbol");
        final float curPrice = args.getFloat("CurPrice");
        boolean enableHigh = args.getBoolean("EnableHigh");
        float highPrice = args.getFloat("High");
        boolean enableLow = args.getBoolean("EnableLow");
        float lowPrice = args.getFloat("Low");
        // For example, 1.23456 shows as 1.2346 for a currency, and 12.5 shows as 12.50 otherwise.
        priceFormat = isCurrency ? "%.4f" : "%.2f";

        TextView currentPriceView = v.findViewById(R.id.set_price_alert_current_price);
        // This text is display-only, so it uses the default locale, unlike the editable fields
        // below.
        currentPriceView.setText("" + String.format(priceFormat, curPrice));

        // Editable prices use a '.' separator so that Float.parseFloat can read them back
        highField = v.findViewById(R.id.set_price_alert_high);
        // A zero stored price leaves the field empty instead of showing 0.00.
        if (highPrice > 0) {
            highField.setText("" + String.format(Locale.US, priceFormat, highPrice));
        }
        highField.setEnabled(enableHigh);
        applyDecimalFilter(highField);
        // The watcher is added after the initial setText, so filling the field here runs no
        // warning check before warningText has been looked up.
        highField.addTextChangedListener(this);
        lowField = v.findViewById(R.id.set_price_alert_low);
        if (lowPrice > 0)
            lowField.setText("" + String.format(Locale.US, priceFormat, lowPrice));
        lowField.setEnabled(enableLow);
        applyDecimalFilter(lowField);
        lowField.addTextChangedListener(this);
        highEnableBox = v.findViewById(R.id.set_price_alert_high_enable);
        highEnableBox.setChecked(enableHigh);
        highEnableBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b = ((CheckBox)view).isChecked();
                highField.setEnabled(b);
                // The check runs right away because unchecking can clear the warning; if a default
                // value is filled in below, afterTextChanged runs the check again.
                updateWarning();
                if (b) {
                    if (highField.getText().length() == 0) {
                        // The default high is 5% above the current price, so a price of 100 gives
                        // "105.00".
                        highField.setText("" + String.format(Locale.US, priceFormat, curPrice * 1.05f));
                    }
                    highField.requestFocus();
                    highField.selectAll();
                    InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(highField, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // Clears the selection left by selectAll once the field is disabled.
                    highField.setSelection(0, 0);
                }
            }
        });
        lowEnableBox = v.findViewById(R.id.set_price_alert_low_enable);
        lowEnableBox.setChecked(enableLow);
        lowEnableBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b = ((CheckBox)view).isChecked();
                lowField.setEnabled(b);
                updateWarning();
                // If it's being enabled, set default text, focus on the field, etc.
                if (b) {
                    if (lowField.getText().length() == 0) {
                        // The default low is 5% below the current price, so a price of 100 gives
                        // "95.00".
                        lowField.setText("" + String.format(Locale.US, priceFormat, curPrice * 0.95f));
                    }
                    lowField.requestFocus();
                    lowField.selectAll();
                    InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(lowField, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    lowField.setSelection(0, 0);
                }
            }
        });

        warningText = v.findViewById(R.id.set_price_alert_warning_text);
        // This sets the first warning state after warningText has been found, because the
        // setChecked calls above fire no click listener.
        updateWarning();
        getDialog().setTitle("" + exchangeSymbol + " " + getString(R.string.title_fragment_set_price_alerts));
        // Keeps the keyboard hidden when the dialog opens; it is shown only when a checkbox
        // enables a field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return v;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of either field, since both fields share this watcher.
        updateWarning();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Parse the prices and if they are zero then uncheck the enable checkboxes
        readPrices();
        // An enabled alert with no usable price is reported to the listener as disabled, with a
        // price of 0.
        if (highPrice == 0)
            highEnableBox.setChecked(false);
        if (lowPrice == 0)
            lowEnableBox.setChecked(false);
        // The listener gets the checkbox states after the zero-price unchecking above, not the
        // states the user left.
        if (listener != null)
            listener.onPriceAlertsSet(position, highEnableBox.isChecked(), highPrice, lowEnableBox.isChecked(), lowPrice);
        super.onDismiss(dialog);
    }
}
