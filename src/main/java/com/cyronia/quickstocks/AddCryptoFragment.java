/*
 * Shows a form with two spinners, one of crypto names and one of currency names, and turns the
 * chosen pair into an AddCurrencyActivity.SearchResult handed to the hosting activity. The view
 * models are taken from the activity's ViewModelProvider in onCreateView, so their name and code
 * lists are the ones the activity and its other fragments see. The host must implement
 * AddCryptoListener; onAttach enforces this and onDetach drops the reference.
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

import viewmodel.CryptoViewModel;
import viewmodel.CurrencyViewModel;

public class AddCryptoFragment extends Fragment {

    /**
     * Both stay null until onCreateView runs, so onGoClicked only works once the view exists.
     */
    CryptoViewModel cryptoViewModel;
    CurrencyViewModel currencyViewModel;

    private Spinner fromSpinner;
    private Spinner toSpinner;
    private Button goButton;

    private AddCryptoListener listener;

    public AddCryptoFragment() {
        cryptoViewModel = null;
        currencyViewModel = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that is not an AddCryptoListener fails at once with a
        // RuntimeException rather than at the first click.
        if(context instanceof AddCryptoListener)
            listener = (AddCryptoListener)context;
        else
            throw new RuntimeException(context.toString() + " must implement AddCryptoListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_crypto, container, false);

        Context context = view.getContext();
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        cryptoViewModel = provider.get(CryptoViewModel.class);
        currencyViewModel = provider.get(CurrencyViewModel.class);

        fromSpinner = view.findViewById(R.id.fromSpinner);
        // Spinner positions match indices into names, and onGoClicked uses them to index the
        // parallel codes list, so names and codes must keep the same length and order.
        ArrayAdapter<String> fromAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cryptoViewModel.names);
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(fromAdapter);
        // The default is found by its display label, so it depends on the exact text in names.
        fromSpinner.setSelection(fromAdapter.getPosition("Bitcoin (BTC)"));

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
        String from = cryptoViewModel.codes.get(fromPos);
        int toPos = toSpinner.getSelectedItemPosition();
        String to = currencyViewModel.codes.get(toPos);

        AddCurrencyActivity.SearchResult result = new AddCurrencyActivity.SearchResult();
        // With codes such as BTC and USD this gives symbol BTC-USD and code BTC -> USD.
        result.name = "CCC";
        result.symbol = from + "-" + to;
        result.code = from + " -> " + to;

        // After onDetach the listener is null and the click is dropped.
        if(null != this.listener)
            listener.onAddCryptoRequested(result);
    }

    public interface AddCryptoListener {
        void onAddCryptoRequested(AddCurrencyActivity.SearchResult result);
    }
}
