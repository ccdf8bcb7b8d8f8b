/*
 * Shows a disclaimer whose continue button is enabled only while the agree checkbox is ticked.
 * Continuing saves the acceptance in private shared preferences, opens StockListActivity with the
 * CountryCode extra passed on from this activity's intent, and finishes this screen.
 */
package com.cyronia.quickstocks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_disclaimer, menu);
        return true;
    }

    /**
     * Handles clicks from a CheckBox and casts the view before checking its id, so it must only be
     * attached to a CheckBox. Other ids leave the button unchanged.
     */
    public void onAgree(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        Button button = findViewById(R.id.disclaimer_continue_button);
        switch (view.getId()) {
            case R.id.disclaimer_agree_checkbox:
                if (checked) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
                break;

            default:
                break;
        }
    }

    public void onContinue(View v) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.savedata_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.savedata_disclaimer_accepted), true);
        // commit writes the flag synchronously, so it is stored before the next activity starts.
        editor.commit();

        Intent intent = new Intent(this, StockListActivity.class);
        Bundle extras = getIntent().getExtras();
        // Defaults to an empty code when there are no extras at all. If extras exist but lack the
        // key, getString returns null, and null is passed on.
        String country = "";
        if (extras != null) {
            country = extras.getString("CountryCode");
        }
        intent.putExtra("CountryCode", country);
        startActivity(intent);
        // Finishing removes the disclaimer from the back stack, so Back from the stock list does
        // not return here.
        finish();
    }
}
