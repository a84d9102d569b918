/*
 * Shows the pricing screen for three subscriptions and one one-time premium product, and switches
 * to a success panel once the user owns any of them. onCreate binds the views and calls
 * setupBilling, which registers the product ids with a BillingConnector and installs a listener
 * whose callbacks fill the price labels, count purchase queries and report outcomes. Purchase
 * updates and the combined query result both go through onPurchaseResult. It stores the remove-ads
 * flag in preferences and the local database, then updatePurchaseViews toggles the panels and
 * pushes the flag to the logged-in user on a background thread. The shared isLoading flag blocks a
 * second buy or restore until a result or a billing error clears it.
 */
package com.study.english.pronunciation.purchase;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.AppConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import billingmodel.BillingErrorResponse;
import billingmodel.ProductData;
import billingmodel.PurchaseData;
import billingmodel.SubscriptionOffer;

import billingenums.ProductCategory;

import billing.BillingConnector;
import billing.BillingListener;

import storage.PreferenceStore;

import app.ads.DatabaseHelper;

import app.prefs.AppUtils;
import app.prefs.Preferences;

import app.base.LayoutState;
import app.base.TemplateActivity;

import exceptions.BillingException;

public class BuyInAppPurchaseActivity extends TemplateActivity {
    public View linearLayout_full;
    public ProgressBar progectbar_buy;

    public BillingConnector billingConnector;

    /**
     * Set before a purchase or restore starts and cleared by onPurchaseResult, onBillingError or a
     * full set of product details; while true, buyAppClick and restorePurchase do nothing.
     */
    public boolean isLoading = false;

    /**
     * Matches the number of ids registered in setupBilling: one subscription and one product id in
     * test mode (2), otherwise three subscriptions and the premium product (4). Both the
     * product-detail count and the purchase-query count are compared against it.
     */
    public static final int requiredSkuCount = Preferences.enabled ? 2 : 4;

    public View linearLayout_premium;

    public TextView desMonthly;
    public TextView desYearly;
    public TextView desFull;

    public TextView desHalfYear;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_buy_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtTitle = findViewById(R.id.txtTitle);
        linearLayout_premium = findViewById(R.id.lnSuccess);
        linearLayout_full = findViewById(R.id.lnBuyInfo);
        txtPriceMonthly = findViewById(R.id.txtMonthlyValue);
        // The description fields are wired to views whose ids name other plans: desMonthly shows
        // txtYearlySub and is written by the yearly branch, desYearly shows txtHalfSub, and
        // desHalfYear shows txtMonthlySub. Follow the ids, not the field names, when changing
        // layouts.
        desMonthly = findViewById(R.id.txtYearlySub);
        txtPriceYearly = findViewById(R.id.txtYearlyValue);
        desYearly = findViewById(R.id.txtHalfSub);
        txtPriceHalfYear = findViewById(R.id.txtHalfValue);
        progectbar_buy = findViewById(R.id.progressBarLoading);
        desHalfYear = findViewById(R.id.txtMonthlySub);
        desFull = findViewById(R.id.txtFullSub);

        // Billing must be set up after the views are bound, because the listener callbacks write
        // straight into these fields.
        setupBilling();
    }

    @Override
    public void attachState(LayoutState layoutState) {
        // Fixes the template layout to tablet and portrait, and takes the header title and
        // subtitle from the app config.
        layoutState.isTablet = true;
        layoutState.isPortrait = true;
        layoutState.title = AppConfig.getInstance().googleBanner1();
        layoutState.subtitle = AppConfig.getInstance().faceBanner1();
    }

    /**
     * Restores by recreating the activity with the same intent. The new instance connects billing
     * again, and its purchase query decides which panel to show. The old instance keeps isLoading
     * true so that repeated taps are ignored until it closes.
     */
    public void restorePurchase(View v) {
        try {
            if (!this.isLoading) {
                this.isLoading = true;
                this.progectbar_buy.setVisibility(View.VISIBLE);
                this.finish();
                this.startActivity(this.getIntent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by purchase results and the query result. It always hides the spinner and shows
     * exactly one of the two panels, with a title that matches that panel.
     */
    public final void updatePurchaseViews(final boolean isPremium) {
        progectbar_buy.setVisibility(View.INVISIBLE);
        if (isPremium) {
            linearLayout_full.setVisibility(View.INVISIBLE);
            linearLayout_premium.setVisibility(View.VISIBLE);
            txtTitle.setText(getString(R.string.congrats_buyappinfo));
        } else {
            linearLayout_full.setVisibility(View.VISIBLE);
            linearLayout_premium.setVisibility(View.INVISIBLE);
            txtTitle.setText(getString(R.string.plans_pricing));
        }

        // The account update runs off the UI thread so that the database work does not block the
        // screen. It is fire-and-forget, so its failures never reach the UI.
        new Thread(()-> syncRemoveAdsState(isPremium)).start();
    }

    /**
     * Does nothing for signed-out users. Otherwise it writes the premium state onto the saved user
     * info through PreferenceStore.
     */
    public static void syncRemoveAdsState(final boolean state) {
        if (DatabaseHelper.getInstance().isLoggedIn()) {
            PreferenceStore.updatePremiumStatus(DatabaseHelper.getInstance().getSavedUserInfo(), state);
        }
    }

    /**
     * Any failure writing the local buy status is printed and swallowed, so the preference flag
     * and the views are still updated.
     */
    public final void saveRemoveAdsPref(final boolean state) {
        try {
            DatabaseHelper.getInstance().updateBuyStatus(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success and failure write opposite values to the same two stores, so a query that finds no
     * purchases clears a previously stored remove-ads flag.
     */
    public void onPurchaseResult(boolean isSuccess, String message) {
        try {
            this.isLoading = false;
            if (isSuccess) {
                Preferences.getInstance().saveBoolean("isRemoveAds", true);
                saveRemoveAdsPref(true);
            } else {
                Preferences.getInstance().saveBoolean("isRemoveAds", false);
                saveRemoveAdsPref(false);
            }

            updatePurchaseViews(isSuccess);

            // A null or empty message means no toast; the purchase-query path passes an empty
            // string on purpose so the check is silent.
            if (message != null && !message.isEmpty()) {
                AppUtils.showToast(this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List<PurchaseData> purchases = new ArrayList<>();
    /**
     * Latched to true as soon as any query callback returns a non-empty purchase list, and never
     * reset, so one owned product marks the user as premium.
     */
    public boolean hasPurchases = false;
    public final List<ProductData> skuDetails = new ArrayList<>();
    /**
     * Counts onPurchasesQueried callbacks; the result is reported only when this equals
     * requiredSkuCount.
     */
    public int queryCount = 0;

    public final void setupBilling() {
        // No consumable in-app ids are used; the one-time premium product goes in productList
        // instead.
        List<String> inAppSKUList = new ArrayList<>();
        List<String> subscriptionSKUList = new ArrayList<>();
        List<String> productList = new ArrayList<>();

        // In test mode the static test id stands in for both the subscription list and the product
        // list, which gives the two entries that requiredSkuCount expects.
        if (Preferences.enabled) {
            subscriptionSKUList.add("android.test.purchased");
        } else {
            subscriptionSKUList.add(AppConfig.getInstance().skuMonthly());
            subscriptionSKUList.add(AppConfig.getInstance().skuHalfYear());
            subscriptionSKUList.add(AppConfig.getInstance().skuYearly());
        }
        if (Preferences.enabled) {
            productList.add("android.test.purchased");
        } else {
            productList.add(AppConfig.getInstance().skuPremium());
        }

        // The builder registers all three id lists, asks the connector to acknowledge and consume
        // purchases itself, turns on logging, and then connects.
        billingConnector = new BillingConnector(this, AppConfig.getInstance().licenseApp())
                .setInAppIds(inAppSKUList)
                .setProductIds(productList)
                .setSubscriptionIds(subscriptionSKUList)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        // Every callback below runs against this activity instance and writes its fields directly.
        billingConnector.setBillingListener(new BillingListener() {

            @Override
            public void onBillingError(BillingConnector connector, BillingErrorResponse result) {

                // Every error type falls through to the same handling after the switch: a log
                // line, then a reset of the loading state.
                switch (result.getErrorType()) {
                    case CLIENT_NOT_READY:
                        break;
                    case CLIENT_DISCONNECTED:
                        break;
                    case PRODUCT_NOT_EXIST:
                        break;
                    case CONSUME_ERROR:
                        break;
                    case CONSUME_WARNING:
                        break;
                    case ACKNOWLEDGE_ERROR:
                        break;
                    case ACKNOWLEDGE_WARNING:
                        break;
                    case FETCH_PURCHASED_PRODUCTS_ERROR:
                        break;
                    case BILLING_ERROR:
                        break;
                    case USER_CANCELED:
                        break;
                    case SERVICE_UNAVAILABLE:
                        break;
                    case BILLING_UNAVAILABLE:
                        break;
                    case ITEM_UNAVAILABLE:
                        break;
                    case DEVELOPER_ERROR:
                        break;
                    case ERROR:
                        break;
                    case ITEM_ALREADY_OWNED:
                        break;
                    case ITEM_NOT_OWNED:
                        break;
                }

                Log.d("BillingConnector", "Error type: " + result.getErrorType()
                        + " Response code: " + result.getResponseCode()
                        + " Message: " + result.getMessage());
                // Clearing isLoading here lets the user try again after any billing error,
                // including a cancelled purchase.
                isLoading = false;
                progectbar_buy.setVisibility(View.GONE);
            }

            @Override
            public void onPurchaseAcknowledged(PurchaseData purchase) {


            }

            @Override
            public void onPurchaseConsumed(PurchaseData purchase) {

            }

            @Override
            public void onSkuDetailsResponse(List<ProductData> details) {
                // Holds the product whose offer is being read; it is reassigned for each matched
                // subscription.
                ProductData skuDetail = null;
                for (ProductData s : details) {
                    // subs
                    if(s.getProductId().equalsIgnoreCase(AppConfig.getInstance().skuMonthly())) {
                        try {
                            // With more than one offer, the second offer (index 1) is priced; with
                            // exactly one, the first is used. A product with no offers sets no
                            // label, but it is still added to skuDetails below.
                            if (s.getSubscriptionOffers().stream().count() > 1) {
                                skuDetail = s;

                                // get the pricing phases
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(1).getPricingPhases();

                                // Only the first pricing phase of the chosen offer is read.
                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);
                                // Integer division drops the fraction before formatting, and zero
                                // fraction digits are shown. For example, 4,990,000 micros becomes
                                // 4 and is shown as a whole-unit price in the offer's currency.
                                showText(txtPriceMonthly, format.format(priceAmountMicros / 1000000));

                                String price = getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000);

                                // The monthly plan's full-price line goes to desHalfYear, which is
                                // bound to txtMonthlySub.
                                desHalfYear.setText(price);
                            } else if (s.getSubscriptionOffers().stream().count() == 1) {
                                skuDetail = s;

                                // get the pricing phases
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(0).getPricingPhases();

                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);
                                showText(txtPriceMonthly, format.format(priceAmountMicros / 1000000));
                                String price = getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000);

                                desHalfYear.setText(price);
                            }
                        }catch (Exception por){

                        }
                    } else if(s.getProductId().equalsIgnoreCase(AppConfig.getInstance().skuHalfYear())) {
                        // This branch catches only BillingException, while the monthly and yearly
                        // branches catch and ignore every Exception.
                        try {
                            if (s.getSubscriptionOffers().stream().count() > 1) {
                                skuDetail = s;
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(1).getPricingPhases();

                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());

                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);



                                // The full six-month price goes to desYearly (txtHalfSub), and
                                // txtPriceHalfYear shows a per-month figure.
                                showText(desYearly, getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000));
                                // Both divisions are on longs, so the rounding has no effect on
                                // the result. For example, 29,990,000 micros gives 29, then 29 / 6
                                // = 4 per month.
                                txtPriceHalfYear.setText(format.format(Math.round((priceAmountMicros / 1000000) / 6)));
                            } else if (s.getSubscriptionOffers().stream().count() == 1) {
                                skuDetail = s;

                                // get the pricing phases
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(0).getPricingPhases();

                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);

                                showText(desYearly, getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000));
                                txtPriceHalfYear.setText(format.format(Math.round((priceAmountMicros / 1000000) / 6)));
                            }
                        } catch (BillingException e) {
                            e.printStackTrace();
                        }
                    } else if(s.getProductId().equalsIgnoreCase(AppConfig.getInstance().skuYearly())) {
                        try {
                            if (s.getSubscriptionOffers().stream().count() > 1) {
                                skuDetail = s;

                                // get the pricing phases
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(1).getPricingPhases();


                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);

                                // The full yearly price goes to desMonthly (txtYearlySub).
                                showText(desMonthly, getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000));
                                // Same per-month scheme with 12: 59,990,000 micros gives 59, then
                                // 59 / 12 = 4.
                                txtPriceYearly.setText(format.format(Math.round((priceAmountMicros / 1000000) / 12)));
                            } else if (s.getSubscriptionOffers().stream().count() == 1) {
                                skuDetail = s;
                                // get the pricing phases
                                List<SubscriptionOffer.PricingPhase> pricingPhases = skuDetail.getSubscriptionOffers().get(0).getPricingPhases();

                                long priceAmountMicros = pricingPhases.get(0).getPriceAmountMicros();

                                Currency priceCurrency = Currency.getInstance(pricingPhases.get(0).getPriceCurrencyCode());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(priceCurrency);
                                format.setMaximumFractionDigits(0);

                                showText(desMonthly, getString(R.string.subscription) + ": " + format.format(priceAmountMicros / 1000000));
                                txtPriceYearly.setText(format.format(Math.round((priceAmountMicros / 1000000) / 12)));
                            }
                        }catch (Exception por){

                        }
                    } else {
                        // Any id that matches none of the three subscriptions is treated as the
                        // one-time product. It is priced from the product's own currency code and
                        // micros, not from subscription offers.
                        try {
                            NumberFormat format = NumberFormat.getCurrencyInstance();
                            format.setCurrency(Currency.getInstance(s.getCurrencyCode()));
                            format.setMaximumFractionDigits(0);
                            showText(desFull, getString(R.string.subscription) + ": " + format.format(s.getPriceAmountMicros() / 1000000));
                        }catch (Exception por){

                        }
                    }

                    // Every delivered product is recorded, whether or not its price could be
                    // shown; the list grows across calls and is never cleared.
                    skuDetails.add(s);
                }

                // The spinner hides only when the count equals requiredSkuCount exactly. A
                // response with fewer products leaves it visible until a billing error or a result
                // hides it.
                if (skuDetails.stream().count() == requiredSkuCount) {
                    isLoading = false;
                    progectbar_buy.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPurchasesUpdated(List<PurchaseData> purchases) {
                try {
                    // Any purchase update is reported as a success with a toast, without
                    // inspecting the purchase list. A failure here is rethrown unchecked rather
                    // than swallowed.
                    onPurchaseResult(true, getString(R.string.purchase_successful));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onPurchasesQueried(ProductCategory result, List<PurchaseData> purchases) {
                queryCount++;
                if(purchases != null && purchases.stream().count() > 0) {
                    hasPurchases = true;
                }

                // Equality makes the result fire once, when the last expected query arrives. By
                // then hasPurchases reflects every query that returned purchases, and the empty
                // message suppresses the toast.
                if(queryCount == requiredSkuCount) {
                    onPurchaseResult(hasPurchases, "");
                }
            }
        });
    }

    /**
     * Single setter used for the price labels.
     */
    public final void showText(TextView view, String text) {
        view.setText(text);
    }
    public TextView txtPriceYearly;

    public TextView txtPriceHalfYear;

    public TextView txtPriceMonthly;

    public TextView txtTitle;

    /**
     * The clicked view's tag chooses the plan. The three subscription tags call subscribe, and any
     * other tag buys the premium product with a one-time purchase.
     */
    public void buyAppClick(View v) {
        try {
            if (!this.isLoading) {
                this.isLoading = true;
                // isLoading is set before reading the tag, so the billing flow starts at most once
                // per tap until a callback clears the flag.
                String source = v.getTag().toString();
                // Test builds buy the static test product instead of the configured SKU
                String product = "android.test.purchased";
                String subscription = "";

                switch (source) {
                    case "onemonth":
                        subscription = AppConfig.getInstance().skuMonthly();

                        // In test mode the configured SKU is looked up but replaced by the static
                        // test id before the flow starts.
                        product = Preferences.enabled ? product : subscription;
                        billingConnector.subscribe(this, product);
                        break;
                    case "sixmonth":
                        subscription = AppConfig.getInstance().skuHalfYear();
                        product = Preferences.enabled ? product : subscription;
                        billingConnector.subscribe(this, product);
                        break;
                    case "oneyear":
                        subscription = AppConfig.getInstance().skuYearly();
                        product = Preferences.enabled ? product : subscription;
                        billingConnector.subscribe(this, product);
                        break;
                    // Any tag other than the three subscription names lands here, so a new plan
                    // button needs its own case or it will buy the premium product.
                    default:
                        subscription = AppConfig.getInstance().skuPremium();
                        product = Preferences.enabled ? product : subscription;
                        billingConnector.purchase(this, product);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
