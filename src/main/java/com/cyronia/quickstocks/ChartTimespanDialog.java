package com.cyronia.quickstocks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Single-choice timespan picker that reports the chosen index with the list position.
 */
public class ChartTimespanDialog extends androidx.appcompat.app.AppCompatDialogFragment {
    ChartTimespanListener listener;

    private int stockPosition;

    /**
     * The host fragment must implement ChartTimespanListener; otherwise attaching throws
     * ClassCastException naming the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host fragment implements the callback interface
        Fragment hostFragment = getParentFragment();
        try {
            // Keep the host as the ChartTimespanDialogListener so we can send events to it
            listener = (ChartTimespanListener) hostFragment;
        } catch (ClassCastException e) {
            // The host fragment doesn't implement the interface, throw exception
            throw new ClassCastException(hostFragment.toString() + " must implement ChartTimespanDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Bundle args = getArguments();
        stockPosition = args.getInt("StockListPosition");
        // Index pre-checked in timespans_array; when it is absent, getInt gives 0 and the first
        // entry is checked.
        int currentTimespan = args.getInt("CurrentTimespan");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.chartTimespanDialog_title)
                .setSingleChoiceItems(R.array.timespans_array, currentTimespan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in timespans_array, passed through unchanged.
                        listener.onTimespanSelected(stockPosition, which);
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }


    public interface ChartTimespanListener {
        void onTimespanSelected(int position, int timespanIndex);
    }
}
