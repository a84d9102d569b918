/*
 * Rebuilds the remove-ads flag from the billing library each time the service is started.
 * onStartCommand resets the response counter, and queryPurchases builds a BillingManager with
 * premium and subscription SKU lists, then registers a listener on it. Each onPurchasesUpdated
 * call increments responseCount and sets hasPurchase if its list is non-empty. When the count
 * reaches requiredResponseCount, updateRemoveAdsState writes the result to Preferences and
 * DatabaseHelper.
 */
package com.study.english.pronunciation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.study.english.pronunciation.m.AppConfig;

import java.util.ArrayList;
import java.util.List;

import billingdata.BillingFailure;
import billingdata.ProductEntry;
import billingdata.PurchaseEntry;

import billingtype.ProductState;

import billing.BillingListener;
import billing.BillingManager;

import app.ads.DatabaseHelper;

import app.prefs.Preferences;

public class CheckBuyAppService extends Service {

    /**
     * Number of onPurchasesUpdated callbacks the listener waits for before deciding: 2 when
     * Preferences.enabled is set, 4 otherwise. The decision runs only on an exact match, so
     * callbacks after that count change nothing.
     */
    public static final int requiredResponseCount = Preferences.enabled ? 2 : 4;
    public int responseCount = 0;
    public BillingManager billingClient;
    /**
     * Set to true by any non-empty purchase list; nothing in this service sets it back to false.
     */
    public boolean hasPurchase = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Reset before each query so the exact-match check counts only this run's callbacks.
            responseCount = 0;
            queryPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not sticky: if the process is killed, the system does not restart the service to repeat
        // the check.
        return Service.START_NOT_STICKY;
    }

    public final void applyRemoveAds(boolean state) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            databaseHelper.updateBuyStatus(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches write the same boolean to the "isRemoveAds" preference and to the database; id
     * is not read.
     */
    public void updateRemoveAdsState(boolean remove, String id) {
        if (remove) {
            Preferences.getInstance().saveBoolean("isRemoveAds", true);
            applyRemoveAds(true);
        } else {
            Preferences.getInstance().saveBoolean("isRemoveAds", false);
            applyRemoveAds(false);
        }
    }

    public final void queryPurchases() {
        ArrayList<String> inApps = new ArrayList<>();
        List<String> premium = new ArrayList<>();
        if (Preferences.enabled) {
            premium.add("android.test.purchased");
        } else {
            premium.add(AppConfig.getInstance().skuPremium());
        }
        List<String> subscriptions = new ArrayList<>();
        if (Preferences.enabled) {
            subscriptions.add("android.test.purchased");
        } else {
            subscriptions.add(AppConfig.getInstance().skuMonthly());
            subscriptions.add(AppConfig.getInstance().skuHalfYear());
            subscriptions.add(AppConfig.getInstance().skuYearly());
        }
        // The SKU lists must be set before build(); the in-app list is always passed empty here.
        billingClient = new BillingManager(CheckBuyAppService.this, AppConfig.getInstance().licenseApp())
                .setInAppSkus(inApps)
                .setPremiumSkus(premium)
                .setSubscriptionSkus(subscriptions)
                .enableLogging()
                .enablePendingPurchases()
                .enableAutoReconnect()
                .build();
        billingClient.setListener(new BillingListener() {
            @Override public void onPurchaseConsumed(PurchaseEntry purchase) {}
            @Override
            public void onPurchasesUpdated(ProductState state, List<PurchaseEntry> list) {
                responseCount++;
                // A null or empty list still counts toward responseCount but leaves hasPurchase
                // unchanged. For example, with four required callbacks and only one non-empty list
                // among them, ads are still removed.
                if (list != null && list.stream().count() > 0) {
                    hasPurchase = true;
                }
                if (responseCount == requiredResponseCount) {
                    updateRemoveAdsState(hasPurchase, "");
                }
            }
            @Override public void onPurchasesReceived(List<PurchaseEntry> inAppPurchases) {}
            @Override public void onSkuDetailsReceived(List<ProductEntry> skuDetails) {}
            @Override public void onPurchaseChanged(PurchaseEntry updatedPurchase) {}
            @Override public void onSetupFinished(BillingManager billingManager, BillingFailure billingFailure) {}
        });
    }


}
