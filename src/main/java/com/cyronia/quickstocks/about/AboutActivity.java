/*
 * Shows the about page bundled in the app assets inside a WebView, under a toolbar whose up arrow
 * acts as the back button.
 */
package com.cyronia.quickstocks.about;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyronia.quickstocks.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/about/about.html");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is treated as back, so the activity closes and returns to its caller.
        onBackPressed();
        return true;
    }
}
