package com.cyronia.quickstocks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util2.Assertions;

/**
 * Lists share options for one stock or currency. The chosen index goes back to the host fragment
 * together with the list position.
 */
public class BuyOrSellDialog extends androidx.appcompat.app.AppCompatDialogFragment {

    BuyOrSellListener listener;
    private int stockPosition;

    /**
     * The host fragment must implement BuyOrSellListener; otherwise attaching throws
     * ClassCastException naming the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host fragment implements the callback interface
        Fragment hostFragment = getParentFragment();
        try {
            // Keep the host as the BuyOrSellDialogListener so we can send events to it
            listener = (BuyOrSellListener) hostFragment;
        } catch (ClassCastException e) {
            // The host fragment doesn't implement the interface, throw exception
            throw new ClassCastException(hostFragment.toString() + " must implement BuyOrSellDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Expects StockListPosition, StockName and IsCurrency; StockName must be present, since it
        // goes into the title.
        final Bundle args = getArguments();
        stockPosition = args.getInt("StockListPosition");
        CharSequence stockName = args.getCharSequence("StockName");
        final boolean isCurrency = args.getBoolean("IsCurrency");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Tell a friend about " + stockName.toString())
                .setItems(isCurrency ? R.array.sharecurrency_array : R.array.sharestock_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The currency array is expected to hold one entry, the stock array two.
                        Assertions.assertTrue(isCurrency ? (which < 1) : (which < 2));
                        // Index 0 (Buy, or Exchange for a currency) is reported as true, Sell as
                        // false.
                        listener.onShareOptionSelected(stockPosition, which == 0);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }


    public interface BuyOrSellListener {
        void onShareOptionSelected(int position, boolean buySelected);
    }
}
