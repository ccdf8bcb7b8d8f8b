/*
 * Shows a page bundled in the app's assets: when its view is created, the fragment inflates a
 * web-view layout and loads that page into it.
 */
package app.exchange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyronia.quickstocks.R;

import ui.BaseFragment;

public class UpgradeInfoFragment extends BaseFragment
{
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle bundle )
  {
    View view = inflater.inflate( R.layout.fragment_webview, parent, false );
    webView = view.findViewById( R.id.FragmentWebView_WebView );
    webView.loadUrl( "file:///android_asset/upgrade_info.html" );
    return view;
  }

  /**
   * Set in onCreateView and null until then.
   */
  private WebView webView = null;
}
