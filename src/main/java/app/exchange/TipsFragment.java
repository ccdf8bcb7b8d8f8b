/*
 * Inflates the shared fragment_webview layout and loads the bundled tips.html into its WebView.
 * Nothing is kept between view creations, so the page loads again whenever the view is rebuilt.
 */
package app.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cyronia.quickstocks.R;

/**
 * The help screen's tips page, an HTML page bundled in the app's assets.
 */
public class TipsFragment extends Fragment
{
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle bundle )
  {
    View view = inflater.inflate( R.layout.fragment_webview, parent, false );
    ((WebView) view.findViewById( R.id.FragmentWebView_WebView )).loadUrl( "file:///android_asset/help/tips.html" );
    return view;
  }
}
