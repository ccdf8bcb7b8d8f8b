/*
 * Abstract base for a billing service that callers reach through one static instance and that also
 * observes the lifecycles of screens acting as billing listeners. Subclasses supply the store
 * work: querying, purchasing, refreshing entitlements and keeping the listener set. This class
 * decides when each owner is added, removed or refreshed, and it always runs that work on the main
 * thread, either directly or by posting it. It also reads the app's label, version, package and
 * installer from the PackageManager, and PurchaseVerifier packs those into its verification
 * requests.
 */
package com.cyronia.mslibraries.msbilling.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Set;

import app.billing.BillingListener;
import util.MainThread;

///////////////////////////////////////////////////////////////////////////
public abstract class MSBillingService implements DefaultLifecycleObserver
{
    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////
    // static
    protected static volatile MSBillingService instance;
    // non-static
    private final Application application;
    /**
     * Gates only logDebug; logWarning and logError write to the log whatever this flag holds.
     */
    protected boolean loggingEnabled = false;
    private final Boolean enabledFlag;

    ///////////////////////////////////////////////////////////////////////////
    // constructor
    ///////////////////////////////////////////////////////////////////////////
    protected MSBillingService(Application application, boolean enabledFlag)
    {
        this.application = application;
        this.enabledFlag = enabledFlag;
    }

    ///////////////////////////////////////////////////////////////////////////
    // static getInstance
    ///////////////////////////////////////////////////////////////////////////
    public static MSBillingService getInstance()
    {
        // lock
        synchronized (MSBillingService.class)
        {
            // The static instance must already be assigned before any caller uses the service.
            // Until then every call fails here, including the ones PurchaseVerifier makes while
            // building a request.
            if (instance == null)
            {
                throw new RuntimeException("GetInstance: Register MSBillingService before using.");
            }
            return instance;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // abstract methods
    ///////////////////////////////////////////////////////////////////////////
    public abstract void queryPurchases(BillingListener listener, Set<String> skuSet);

    public abstract void launchPurchaseFlow(BillingListener listener, Activity activity, String skuToPurchase);

    /**
     * This class calls addListener and removeListener only on the main thread, so subclasses can
     * keep the listener set without their own locking for these paths.
     */
    protected abstract void addListener(BillingListener listener);

    public abstract boolean isReady();

    protected abstract void removeListener(BillingListener listener);

    public abstract void updateEntitlements(BillingListener listener);

    ///////////////////////////////////////////////////////////////////////////
    // lifecycle methods
    ///////////////////////////////////////////////////////////////////////////
    private void registerListener(final LifecycleOwner owner)
    {
        // if main
        if (MainThread.isMainThread())
        {
            // The owner was checked in onCreate to implement BillingListener, so this cast holds
            // for every owner that got past it.
            addListener((BillingListener) owner);
        }
        else
        {
            logWarning("onCreate called from non-main thread. Queuing RegisterListener to main thread");
            // The posted call runs later on the main looper, so the listener is not yet registered
            // when this method returns.
            MainThread.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    addListener((BillingListener) owner);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // lifecycle callbacks
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause(LifecycleOwner owner)
    {
        // Does nothing beyond the interface default; pausing neither removes the listener nor
        // stops work in progress.
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner)
    {
        // if main
        if (MainThread.isMainThread())
        {
            // Entitlements are refreshed on every resume of any observed owner, with the owner
            // passed as the listener. That covers returning from a purchase screen as well as the
            // first start.
            updateEntitlements((BillingListener) owner);
        }
        else
        {
            logWarning("onResume called from non-main thread. Queuing UpdateEntitlements to main thread");
            MainThread.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateEntitlements((BillingListener) owner);
                }
            });
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner)
    {
        // Every observed owner must implement BillingListener, fragments included, because the
        // resume and register paths cast the owner without checking again.
        if (!(owner instanceof BillingListener))
        {
            throw new RuntimeException(owner.toString() + " must implement MSBillingResultListener");
        }
        // Activities are paired onCreate/onDestroy, while fragments are paired onStart/onStop. A
        // fragment is therefore registered only while started, and an activity for its whole life.
        if (owner instanceof Activity)
        {
            registerListener(owner);
        }
    }

    private void unregisterListener(final LifecycleOwner owner)
    {
        // if main
        if (MainThread.isMainThread())
        {
            removeListener((BillingListener) owner);
        }
        else
        {
            logWarning("onDestroy called from non-main thread. Queuing UnregisterListener to main thread");
            MainThread.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeListener((BillingListener) owner);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // lifecycle callbacks
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onStop(LifecycleOwner owner)
    {
        // Matches the fragment registration in onStart; activities are ignored here so they stay
        // registered until onDestroy.
        if (owner instanceof Fragment)
        {
            unregisterListener(owner);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner)
    {
        if (owner instanceof Activity)
        {
            unregisterListener(owner);
        }
    }

    @Override
    public void onStart(LifecycleOwner owner)
    {
        if (owner instanceof Fragment)
        {
            registerListener(owner);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // getApplicationInfo
    ///////////////////////////////////////////////////////////////////////////
    public String getAppName()
    {
        // getApplication throws if no Application was given, so this method and the other app-info
        // methods fail the same way.
        Application application = getApplication();
        PackageManager packageManager = application.getPackageManager();
        return packageManager.getApplicationLabel(application.getApplicationInfo()).toString();
    }

    public int getAppVersionCode()
    {
        int version = 0;
        Application application = getApplication();
        PackageManager packageManager = application.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            // From Android P the version is a long, with versionCodeMajor in its upper 32 bits.
            // The cast keeps only the low 32 bits, so a value of 0x0000000100000005 becomes 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                version = (int)packageInfo.getLongVersionCode();
            }
            else
            {
                version = packageInfo.versionCode;
            }
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // When the package lookup fails, the error is logged and the method returns 0.
            Log.e("Minian", "MSBillingService-GetApplicationVersionCode " + nnfe.toString());
        }
        return version;
    }

    public String getAppVersionName()
    {
        String versionName = "Default";
        Application application = getApplication();
        PackageManager packageManager = application.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // log error
            versionName = nnfe.toString();
            // On failure the caller gets the exception's text in place of a version name, so the
            // result is never replaced by the initial value.
            Log.e("Minian", "MSBillingService-GetApplicationVersionName " + nnfe.toString());
        }
        return versionName;
    }

    public Application getApplication()
    {
        // The field is final and set only by the constructor, so this throws only if a subclass
        // passed null.
        if (application == null)
        {
            throw new RuntimeException("GetApplication: Register MSBillingService before using.");
        }
        return application;
    }

    public String getInstallerPackageName()
    {
        Application application = getApplication();
        PackageManager packageManager = application.getPackageManager();
        String installer = null;
        try
        {
            // This may return null when the platform records no installer, as with a sideloaded
            // app.
            installer = packageManager.getInstallerPackageName(application.getPackageName());
        }
        catch (Exception e)
        {
            // Any exception is turned into its text and returned as if it were the installer name,
            // so callers cannot tell an error from a real value by type.
            installer = e.toString();
        }
        return installer;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Debugging
    ///////////////////////////////////////////////////////////////////////////
    protected void logDebug(String logMessage)
    {
        if (loggingEnabled)
        {
            Log.d("Minian.Billing", logMessage);
        }
    }

    protected void logWarning(String logWarning)
    {
        Log.w("Minian.Billing", logWarning);
    }

    protected void logError(String logError)
    {
        Log.e("Minian.Billing", logError);
    }
}
