/*
 * Base for ad list items: it holds the load state, a paused flag and an optional listener, while
 * the subclasses build the view, drive the state changes and tear everything down.
 */
package com.cyronia.quickstocks;

import android.app.Activity;
import android.view.View;

import app.exchange.AdListener;
import app.exchange.AdLoadState;

public abstract class AdBanner extends ListItem
{
    /**
     * In the subclasses shown, loading starts only from this state.
     */
    protected AdLoadState loadState = AdLoadState.AS_UNINITIALIZED;
    protected boolean paused = false;
    AdListener listener = null;

    public boolean isLoaded() { return loadState == AdLoadState.AS_LOADED; }
    public boolean isFailedToLoad() { return loadState == AdLoadState.AS_FAILEDTOLOAD; }

    public abstract View loadView(final Activity activity);
    public void pause()
    {
        paused = true;
    }
    public void resume()
    {
        paused = false;
    }
    public abstract void destroy();

    public void setListener(AdListener listener)
    {
        this. listener = listener;
    }
}
