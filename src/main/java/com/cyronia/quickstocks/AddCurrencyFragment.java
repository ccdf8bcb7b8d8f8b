/*
 * Builds a currency pair from two spinners that both list CurrencyViewModel.names and reports it
 * to the hosting activity as an AddCurrencyActivity.SearchResult. The view model comes from the
 * activity-scoped ViewModelProvider in onCreateView. onAttach requires the host to implement
 * AddCurrencyListener, and onDetach clears it so clicks after detachment are ignored.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import viewmodel.CurrencyViewModel;

public class AddCurrencyFragment extends Fragment {

    CurrencyViewModel currencyViewModel;

    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Button goButton;

    private AddCurrencyListener listener;

    public AddCurrencyFragment() {
        currencyViewModel = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AddCurrencyListener)
            listener = (AddCurrencyListener)context;
        else
            throw new RuntimeException(context.toString() + " must implement AddCurrencyListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_currency, container, false);

        Context context = view.getContext();
        // Scoped to the activity, so the same instance and lists are shared with other fragments
        // of that activity.
        currencyViewModel = new ViewModelProvider(getActivity()).get(CurrencyViewModel.class);

        fromSpinner = view.findViewById(R.id.fromSpinner);
        ArrayAdapter<String> fromAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, currencyViewModel.names);
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(fromAdapter);
        // Each spinner gets its own adapter over the same names list, and each default is found by
        // its display label.
        fromSpinner.setSelection(fromAdapter.getPosition("Euro (EUR)"));

        toSpinner = view.findViewById(R.id.toSpinner);
        ArrayAdapter<String> toAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, currencyViewModel.names);
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toSpinner.setAdapter(toAdapter);
        toSpinner.setSelection(toAdapter.getPosition("US Dollar (USD)"));

        goButton = view.findViewById(R.id.goButton);
        goButton.setOnClickListener(this::onGoClicked);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void onGoClicked(View view) {
        int fromPos = fromSpinner.getSelectedItemPosition();
        // Both positions index the same codes list, which must run parallel to names; nothing
        // stops the two choices from being the same currency.
        String currFrom = currencyViewModel.codes.get(fromPos);
        int toPos = toSpinner.getSelectedItemPosition();
        String currTo = currencyViewModel.codes.get(toPos);

        AddCurrencyActivity.SearchResult result = new AddCurrencyActivity.SearchResult();
        result.name = "CCY";
        // For example, EUR and USD give symbol EURUSD=X and code EUR -> USD.
        result.symbol = currFrom + currTo + "=X";
        result.code = currFrom + " -> " + currTo;

        // Skipped when the fragment is detached.
        if(null != this.listener)
            listener.onAddCurrencyRequested(result);
    }

    public interface AddCurrencyListener {
        void onAddCurrencyRequested(AddCurrencyActivity.SearchResult result);
    }
}
