/*
 * Application subclass that, when the process starts, starts the Google Mobile Ads SDK and then
 * builds one AdManager, which the rest of the app reaches through the static getter.
 */
package com.velradex.diary.application;

import androidx.multidex.MultiDexApplication;

import app.ads.AdManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class DiaryApplication extends MultiDexApplication {


    private static AdManager instance;

    public static AdManager getInstance() {
        return instance;
    }


    @Override
        public void onCreate() {
            super.onCreate();

        try{
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            // Runs only after initialize returns without throwing. If either step throws, the
            // stack trace is printed and getInstance keeps returning null.
            instance = new AdManager(this);
        }catch (Exception e) {
                e.printStackTrace();
        }
        }



}
