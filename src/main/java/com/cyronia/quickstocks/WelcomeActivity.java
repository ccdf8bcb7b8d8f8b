/*
 * Shows the welcome text, with the word Disclaimer turned into a link, and a continue button. The
 * link opens DisclaimerActivity, while continuing records the disclaimer as accepted and opens
 * StockListActivity. Both paths forward the CountryCode extra this activity received, or an empty
 * string when there were no extras, and then finish this activity.
 */
package com.cyronia.quickstocks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        TextView linkText = findViewById(R.id.welcomeLinkText);
        String text = getString(R.string.welcome_explaintext);
        String linkedStr = "Disclaimer";
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(WelcomeActivity.this, DisclaimerActivity.class);
                Bundle extras = getIntent().getExtras();
                String countryCode = "";
                // Extras that lack the key give null, which is forwarded as is.
                if (extras != null) {
                    countryCode = extras.getString("CountryCode");
                }
                intent.putExtra("CountryCode", countryCode);
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        };
        // The resource text must contain the exact word Disclaimer; otherwise indexOf gives -1 and
        // setSpan throws.
        int start = text.indexOf(linkedStr);
        int end = start + linkedStr.length();
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkText.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    public void onContinue(View v) {
        Button continueButton = findViewById(R.id.continueButton);
        // Disabled first so repeated taps cannot start the next activity twice.
        continueButton.setEnabled(false);
        SharedPreferences settings = getSharedPreferences(getString(R.string.savedata_file_key), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getString(R.string.savedata_disclaimer_accepted), true);
        // commit writes synchronously, so the accepted flag is stored before the stock list
        // starts.
        editor.commit();

        Intent intent = new Intent(this, StockListActivity.class);
        Bundle extras = getIntent().getExtras();
        String countryCode = "";
        if (extras != null) {
            countryCode = extras.getString("CountryCode");
        }
        intent.putExtra("CountryCode", countryCode);
        startActivity(intent);
        finish();
    }
}
