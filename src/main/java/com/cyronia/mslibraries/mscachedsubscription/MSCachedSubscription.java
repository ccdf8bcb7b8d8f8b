/*
 * Caches whether the user is subscribed, with the time that value was written, in a data file that
 * is encrypted when possible and plain otherwise. Once a subscribed cache is older than a day
 * threshold, it relaunches the app from an observed Activity or Fragment. register() builds the
 * single instance, and getInstance() throws until it has run. The data file is opened on first use
 * and then reused. The settings key "is_enc" records which form was opened, so a later open tries
 * encryption only if the last one used it.
 */
package com.cyronia.mslibraries.mscachedsubscription;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;

public class MSCachedSubscription implements DefaultLifecycleObserver {

    /**
     * Age limit in days for a subscribed cache. The check is strictly greater-than, so with 1 a
     * value written exactly 24 hours ago does not restart the app yet.
     */
    private float restartThresholdDays=1;

    private final Context appContext;
    private final SharedPreferences settingsPrefs;
    /**
     * Null until getDataPreferences() first opens it, then reused for every read and write of the
     * subscription data.
     */
    private SharedPreferences dataPrefs;
    /**
     * Gates only logDebug(); errors and warnings are always logged.
     */
    protected boolean loggingEnabled = false;

    private MSCachedSubscription(Application application){
        appContext = application.getApplicationContext();
        settingsPrefs = appContext.getSharedPreferences("com.cyronia.mscacheds.settings",Context.MODE_PRIVATE);
        dataPrefs = null;

        final int CurrentVersion = 11;
        // Written on each construction, which initialize() limits to once per process.
        settingsPrefs.edit().putInt("last_ver", CurrentVersion).apply();
    }

    /**
     * Only Activity and Fragment owners are checked, with a Fragment's activity taken from getActivity().
     * Any other owner, or a null activity, skips the check.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner){
        Activity activity = null;
        if(owner instanceof Activity) activity = (Activity) owner;
        else if(owner instanceof Fragment) activity = ((Fragment)owner).getActivity();

        if(activity != null) {
            restartAppIfExpired(activity);
        }
    }

    /**
     * Example: with threshold 1 and a write made 36 hours ago, the age is 1.5 days and the app
     * relaunches. An unsubscribed cache never triggers this, whatever its age.
     */
    private void restartAppIfExpired(Activity activity){
        // isSubscribed() runs first because it may reset a future timestamp and return false, and
        // the age check is then skipped.
        if(isSubscribed() && getDaysSinceLastCached() > restartThresholdDays){
            //Restart app
            logDebug("CheckDaysSinceLastCachedIfSubscribed: Restarting app");

            // The package's own launch intent, with NEW_TASK and CLEAR_TASK, starts a fresh task
            // in place of the current one.
            Intent i = activity.getPackageManager()
                    .getLaunchIntentForPackage( activity.getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
            // finishAndRemoveTask() exists only from API 21; older versions use finishAffinity()
            // instead.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
                activity.finishAndRemoveTask();
            else
                activity.finishAffinity();
        }
    }

    protected static volatile MSCachedSubscription instance;
    /**
     * Double-checked locking: later calls keep the first instance, even if they pass another
     * Application.
     */
    private static void initialize(Application application){
        if(instance == null) {
            synchronized (MSCachedSubscription.class){
                if(instance == null) instance = new MSCachedSubscription(application);
            }
        }
    }

    /**
     * True only on API 21 or later and when the EncryptedSharedPreferences class loads. A failed
     * lookup logs a warning and yields false instead of throwing.
     */
    private boolean isEncryptionSupported(){
        //Only supported on 21+
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class.forName("androidx.security.crypto.EncryptedSharedPreferences");
                return true;
            } catch (ClassNotFoundException e) {
                logWarning("EncryptedSharedPreferences is not available.");
            }
        }
        return false;
    }

    /**
     * Builds an AES256-GCM master key, then opens the data file with AES256-SIV for key names and
     * AES256-GCM for values. Security and I/O failures are wrapped in GetDataFileException, which
     * openDataPreferences() catches to fall back to the plain file.
     */
    private SharedPreferences openEncryptedDataFile() throws GetDataFileException{
        logDebug("GetDataFile_Encrypted");

        if(!isEncryptionSupported())
            throw new InvalidParameterException("Requested encrypted shared preferences on unsupported system.");
        
        MasterKey masterKey;
        try {
            masterKey = new MasterKey.Builder(appContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
        }catch (GeneralSecurityException e){
            throw new GetDataFileException("GetDataFile: MasterKey.Builder.build() GeneralSecurityException " +e.toString(),e);
        }catch (IOException e){
            throw new GetDataFileException("GetDataFile: MasterKey.Builder.build() IOException "+ e.toString(),e);
        }

        try {
            return EncryptedSharedPreferences.create(
                    appContext,
                    "com.cyronia.mscacheds.data",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }catch (GeneralSecurityException e){
            throw new GetDataFileException("GetDataFile: EncryptedSharedPreferences.create() GeneralSecurityException "+ e.toString(),e);
        }catch (IOException e){
            throw new GetDataFileException("GetDataFile: EncryptedSharedPreferences.create() IOException "+ e.toString(),e);
        }
    }

    private SharedPreferences openPlainDataFile(){
        logDebug("GetDataFile_Unencrypted");
        // Same file name as the encrypted form, opened privately without encryption.
        return appContext.getSharedPreferences("com.cyronia.mscacheds.data",Context.MODE_PRIVATE);
    }

    /**
     * A missing timestamp reads as 0, so the age becomes the whole time since the epoch in days.
     */
    private float getDaysSinceLastCached(){
        //Calculate Days Since Last Cached
        long LastUpdatedMS = getDataPreferences().getLong("last_updated_timestamp", 0);
        logDebug("GetDaysSinceLastCached: Last updated " + LastUpdatedMS);

        long MSSinceLastUpdatedMS = System.currentTimeMillis() - LastUpdatedMS;
        logDebug("GetDaysSinceLastCached: MSSinceLastUpdated " + MSSinceLastUpdatedMS);

        // A day is 86,400,000 ms, and the division is done in double; for example, 43,200,000 ms
        // gives 0.5.
        float DaysSinceLastCached = (float) (MSSinceLastUpdatedMS/(1000.0*60*60*24));
        logDebug("GetDaysSinceLastCached: DaysSinceLastCached " + DaysSinceLastCached);

        return DaysSinceLastCached;
    }

    public static MSCachedSubscription getInstance(){
        synchronized (MSCachedSubscription.class) {
            if(instance == null)
                throw new RuntimeException("GetInstance: Register MSCachedSubscription before using.");
            return instance;
        }
    }

    private SharedPreferences getDataPreferences(){
        //Setup dataPrefs
        if(dataPrefs == null) dataPrefs = openDataPreferences();
        return dataPrefs;
    }

    /**
     * Encryption is tried only if it is supported and, when "is_enc" exists, that value is true. A
     * supported device with no saved value tries encryption, while one with "is_enc" false stays
     * on the plain file.
     */
    private SharedPreferences openDataPreferences(){
        //open the data preferences
        boolean ShouldTryToOpenEncrypted = isEncryptionSupported();

        if(settingsPrefs.contains("is_enc")){
            //We have a saved value for encryption
            ShouldTryToOpenEncrypted = ShouldTryToOpenEncrypted && settingsPrefs.getBoolean("is_enc",false);
        }

        SharedPreferences datafile=null;
        if(ShouldTryToOpenEncrypted){
            try {
                datafile = openEncryptedDataFile();
                settingsPrefs.edit().putBoolean("is_enc",true).apply();
            } catch (GetDataFileException e){
                //Failed to open encrypted datafile
                logError("Could not open Encrypted Datafile. Switching to Unencrypted.");
                logError("   message: "+e.getMessage());
                logError("   cause: "+e.getCause().toString());
                // Saving false here makes later opens skip encryption and keep using the plain
                // file.
                datafile = openPlainDataFile();
                settingsPrefs.edit().putBoolean("is_enc",false).apply();
            }
        } else {
            //Fall back to the unencrypted datafile
            datafile = openPlainDataFile();
            settingsPrefs.edit().putBoolean("is_enc",false).apply();
        }

        if(datafile == null) throw new RuntimeException("Could not open datafile OpenEncryptedActual: " + ShouldTryToOpenEncrypted);
        return datafile;
    }
    public static void register(Application application) {
        initialize(application);
    }

    /**
     * A stored timestamp later than now means the clock moved back. The flag and timestamp are
     * then cleared, so the result is false.
     */
    public boolean isSubscribed(){
        SharedPreferences prefs = getDataPreferences();
        //Check last updated
        long LastUpdatedMS = prefs.getLong("last_updated_timestamp", 0);
        if(LastUpdatedMS > System.currentTimeMillis()) {
            // clock set to past
            SharedPreferences.Editor ted = prefs.edit();
            ted.putBoolean("is_subscribed",false);
            ted.putLong("last_updated_timestamp",0);
            ted.apply();
        }

        // apply() updates the in-memory values at once, so this read already sees any reset made
        // above.
        boolean ret = getDataPreferences().getBoolean("is_subscribed",false);
        logDebug("IsSubscribed returns " + ret);
        return ret;
    }

    /**
     * Both true and false refresh the timestamp, which restarts the age that restartAppIfExpired()
     * compares with the threshold.
     */
    public void setSubscribed(boolean Subscribed){
        logDebug("SetCachedSubscription: Writing IsSubscribed " + Subscribed);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor ted = getDataPreferences().edit();
        ted.putBoolean("is_subscribed", Subscribed);
        ted.putLong("last_updated_timestamp",System.currentTimeMillis());
        ted.apply();
    }

    public void setRestartThresholdDays(float days){
        // Zero or negative input becomes 0.00001, so the threshold stays positive.
        restartThresholdDays=Math.max(0.00001f,days); //Must be at least .00001 days / .864 s
    }

    protected void logDebug(String m){
        if(loggingEnabled) Log.d("Minian.CachedSub",m);
    }

    protected void logError(String m){
        Log.e("Minian.CachedSub",m);
    }

    protected void logWarning(String m){
        Log.w("Minian.CachedSub", m);
    }

}
