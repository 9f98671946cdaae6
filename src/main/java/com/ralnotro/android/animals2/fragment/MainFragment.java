/*
 * Runs the app's main menu. It starts games at three board sizes, opens the menu dialogs, sells
 * one in-app product and shows a banner ad once consent is settled. onCreate connects a billing
 * client, and when setup succeeds it queries the product's price and the purchases the store
 * already holds; any completed purchase of the product sets premium in Preferences and removes the
 * banner. Start-up dialogs run as a chain through dismiss callbacks: the privacy dialog first,
 * then on Android 13 and up the notification dialog, then the consent check, which ends in
 * showAds. A view model holds the open-dialog flags and a restored flag across recreation, and
 * Preferences counters for launches and returned games decide when to ask for a rating.
 */
package com.ralnotro.android.animals2.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.activity.PlayActivity;
import com.ralnotro.android.animals2.dialog.AllowNotificationDialog;
import com.ralnotro.android.animals2.dialog.AllowNotificationDialogListener;
import com.ralnotro.android.animals2.dialog.MoreDialog;
import com.ralnotro.android.animals2.dialog.MoreDialogListener;
import com.ralnotro.android.animals2.dialog.PremiumDialog;
import com.ralnotro.android.animals2.dialog.PremiumDialogListener;
import com.ralnotro.android.animals2.dialog.PrivacyDialog;
import com.ralnotro.android.animals2.dialog.PrivacyDialogListener;
import com.ralnotro.android.animals2.dialog.RateDialog;
import com.ralnotro.android.animals2.dialog.RateDialogListener;
import com.ralnotro.android.animals2.dialog.ScoreDialog;
import com.ralnotro.android.animals2.dialog.ScoreDialogListener;
import com.ralnotro.android.animals2.dialog.SettingsDialog;
import com.ralnotro.android.animals2.dialog.SettingsDialogListener;
import com.ralnotro.android.animals2.firebase.FirebaseRemoteConfig;
import com.ralnotro.android.animals2.service.NotificationBroadcastReceiver;
import com.ralnotro.android.animals2.task.TaskFragment;
import com.ralnotro.android.animals2.utility.Preferences;
import com.ralnotro.android.animals2.utility.Utility;
import com.ralnotro.android.animals2.viewmodel.MainFragmentViewModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchase results are passed to runTaskCallback, inherited from TaskFragment, before they touch
 * preferences or the banner.
 */
public class MainFragment extends TaskFragment {

    private View mRootView;
    private MainFragmentViewModel viewModel;
    private Preferences mPreferences;
    /**
     * Stays null unless showAds builds a banner, so every ad step checks it first; for premium
     * users, or when isReklamyOn is false, it is never created.
     */
    private AdView mAdView = null;
    /**
     * Assigned only in showAds, so each dialog checks it for null before hiding or showing it.
     */
    private FrameLayout mAdBannerView;
    /**
     * Formatted price from querySkuDetails; it stays null until a successful query, and
     * PremiumDialog receives whatever it holds at the moment the dialog opens.
     */
    private String mPremiumPrice = null;
    /**
     * Set in loadForm and read by showForm, together with consentInformation, which
     * checkAdsContestDialog assigns.
     */
    private ConsentForm fragmentConsentForm;
    private ConsentInformation consentInformation;
    private ReviewManager reviewManager;
    /**
     * The one product id. Purchase checks compare it ignoring case, while reading product details
     * uses it as an exact map key.
     */
    private final String SKU_DETAIL = "premium_1";
    /**
     * Null until the first successful details query; each success replaces the whole map instead
     * of merging, and buyAction can start a purchase only once it holds the product.
     */
    public Map<String, ProductDetails> productWithSkuDetails = null;
    /**
     * Receives the outcome of purchase flows started from buyAction. Non-OK results and a null
     * list are ignored, and so is any purchase that isPurchasedPremium rejects.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (!isPurchasedPremium(purchase)) {
                    continue;
                }
                // The runnable acknowledges the purchase if needed, sets premium, shows a toast
                // and removes the banner.
                runTaskCallback(new Runnable() {
                    @Override
                    public void run() {
                        // A purchase that is already acknowledged skips this, so the same token is
                        // not acknowledged twice.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                        if (mPreferences != null) {
                            mPreferences.setPremium(true);
                        }
                        // getString throws when the fragment is no longer attached; the catch logs
                        // that case so the premium flag set above still stands.
                        try {
                            Toast.makeText(getActivity(), getString(R.string.main_purchase_completed), Toast.LENGTH_LONG).show();
                            if (mAdView != null) {
                                mAdBannerView.setVisibility(View.GONE);
                                mAdView.destroy();
                            }
                        } catch (Exception e) {
                            Log.e("error", "error: " + e.toString());
                        }
                    }
                });
            }
        }
    };
    /**
     * When setup succeeds, the price and the stored purchases are both queried. Disconnection is
     * not handled here; the only reconnect is in buyAction when the client is not ready.
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
        }
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Both queries are asynchronous and independent, so their callbacks may finish in
                // either order.
                querySkuDetails();
                queryPurchases();
            }
        }
    };

    private BillingClient billingClient = null;

    /**
     * Returns true only for a purchase in PURCHASED state with some product id matching SKU_DETAIL
     * ignoring case. For example, state PURCHASED with products ["PREMIUM_1"] gives true, while a
     * PENDING purchase of the same product gives false, so premium waits until payment completes.
     */
    private boolean isPurchasedPremium(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        for (String purchaseSku : purchase.getProducts()) {
            if (purchaseSku.equalsIgnoreCase(SKU_DETAIL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the store for the details of the single in-app product; the result arrives later in the
     * callback below.
     */
    public void querySkuDetails() {
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_DETAIL)
                        .setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    // Each error code named here breaks out silently; only codes not listed reach
                    // the default branch and are logged.
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.ERROR:
                            break;
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            break;
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                            break;
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                            break;
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                            break;
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            break;
                        case BillingClient.BillingResponseCode.OK:
                            // Keyed by product id; if two entries share an id, the later one wins.
                            Map<String, ProductDetails> skuWithProductDetails = new HashMap<>();
                            for (ProductDetails productDetails : productDetailsList) {
                                skuWithProductDetails.put(productDetails.getProductId(), productDetails);
                            }
                            // The map is published before the price is read from it, so buyAction
                            // can use it even if the product has no one-time offer.
                            productWithSkuDetails = skuWithProductDetails;
                            ProductDetails productDetails = skuWithProductDetails.get(SKU_DETAIL);
                            // getOneTimePurchaseOfferDetails is null for a product without a
                            // one-time offer; mPremiumPrice then keeps its earlier value.
                            if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
                                mPremiumPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            }
                            break;
                        default:
                            Log.e("billing", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    }
                });
    }
    /**
     * Restores premium on each fresh connection from purchases the store already holds. The
     * billing result code is not checked; the list goes straight to processPurchases.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    processPurchases(list);
                });
    }
    /**
     * Unlike the update listener, this neither acknowledges nor shows a toast; it only sets
     * premium and removes the banner. A null or empty list does nothing, and one runnable is
     * queued for each matching product id in a completed purchase.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null && purchasesList.size() > 0) {
            for (final Purchase purchase : purchasesList) {
                for (String purchaseSku : purchase.getProducts()) {
                    if (purchaseSku.equalsIgnoreCase(SKU_DETAIL) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        runTaskCallback(() -> {
                            mPreferences.setPremium(true);
                            try {
                                if (mAdView != null) {
                                    mAdBannerView.setVisibility(View.GONE);
                                    mAdView.destroy();
                                }
                            } catch (Exception e) {
                                Log.e("error", "error: " + e.toString());
                            }
                        });
                    }
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the dialog flags and mRestoredInstance survive a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(MainFragmentViewModel.class);

        if (getContext() != null) {
            reviewManager = ReviewManagerFactory.create(getContext());
        }

        // With pending purchases enabled, PENDING purchases can reach the listener; the state
        // checks above keep them from granting premium.
        if (getContext() != null) {
            billingClient = BillingClient.newBuilder(getContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            // Connects asynchronously; billingClientStateListener runs the queries once setup
            // finishes.
            billingClient.startConnection(billingClientStateListener);
        }

        mPreferences = new Preferences(getActivity());

        try {
            if (getActivity() != null) {
                // While this activity is shown, the volume keys adjust the music stream.
                getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } catch (NullPointerException e) {
            Log.e("error", e.toString());
        }

        // Runs only when the view model is new; after a rotation mRestoredInstance is already
        // true, so the alarm is not rescheduled and the launch is not counted twice.
        if (!viewModel.mRestoredInstance) {
            Utility.generateRandomColor();

            // Daily reminder notification at 17:45
            try {
                // Only hour and minute are set, so seconds and milliseconds carry over from now.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, 17);
                calendar.set(Calendar.MINUTE, 45);
                // If 17:45 today has passed, the first alarm moves to tomorrow: at 18:00 it fires
                // at 17:45 tomorrow, at 09:00 it fires at 17:45 today.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                Intent intent = new Intent(getActivity(), NotificationBroadcastReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time,
                // so scheduling again replaces the earlier alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (getActivity() != null) {
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP follows wall-clock time and wakes the device; the alarm then
                    // repeats every INTERVAL_DAY.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                }
            } catch (Exception e) {
                Log.e("Error",  e.toString());
            }

            // Counted once per fresh creation; onViewCreated reads it for the rate button and the
            // rating prompts.
            mPreferences.setLaunch(mPreferences.getLaunch() + 1);
        }
        // Set after the block, so the block above runs only once for this view model.
        viewModel.mRestoredInstance = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept so that onResume and showAds can look up views after creation.
        mRootView = inflater.inflate(R.layout.fragment_main, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The font is loaded from assets each time the view is created and applied to the
            // three difficulty buttons.
            Typeface myfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/blownormal.ttf");

            // The three difficulty buttons differ only in INTENT_ACTUAL_SIZE (3, 4 or 5); level
            // and score both start at 0.
            Button mEasy = mRootView.findViewById(R.id.main_easy_button);
            mEasy.setTypeface(myfont);
            mEasy.setOnClickListener(v -> {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("INTENT_ACTUAL_LEVEL", 0);
                    intent.putExtra("INTENT_ACTUAL_SCORE", 0);
                    intent.putExtra("INTENT_ACTUAL_SIZE", 3);
                    // Launching through the result launcher is what lets a finished game count
                    // toward the rating prompts.
                    playActivityResultLauncher.launch(intent);
                    // Called right after the launch so the zoom animations replace the default
                    // transition.
                    getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_exit);
                }
            });

            Button mNormal = mRootView.findViewById(R.id.main_normal_button);
            mNormal.setTypeface(myfont);
            mNormal.setOnClickListener(v -> {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("INTENT_ACTUAL_LEVEL", 0);
                    intent.putExtra("INTENT_ACTUAL_SCORE", 0);
                    intent.putExtra("INTENT_ACTUAL_SIZE", 4);
                    playActivityResultLauncher.launch(intent);
                    getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_exit);
                }
            });

            Button mHard = mRootView.findViewById(R.id.main_hard_button);
            mHard.setTypeface(myfont);
            mHard.setOnClickListener(v -> {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("INTENT_ACTUAL_LEVEL", 0);
                    intent.putExtra("INTENT_ACTUAL_SCORE", 0);
                    intent.putExtra("INTENT_ACTUAL_SIZE", 5);
                    playActivityResultLauncher.launch(intent);
                    getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.zoom_exit);
                }
            });

            ImageView plusIconButton = mRootView.findViewById(R.id.main_plus_icon_button);
            plusIconButton.setOnClickListener(v -> {
                showMoreDialog();
            });
            // isCross decides whether the plus button shows; onResume checks it again.
            if (FirebaseRemoteConfig.getInstance().isCross()) {
                plusIconButton.setVisibility(View.VISIBLE);
            } else {
                plusIconButton.setVisibility(View.GONE);
            }

            ImageView mMenuButton = mRootView.findViewById(R.id.main_menu_icon_button);

            mMenuButton.setOnClickListener(v -> showSettingsDialog());

            ImageView mScoreButton = mRootView.findViewById(R.id.main_score_icon_button);

            // Premium users open the scores; anyone else gets the premium offer instead.
            mScoreButton.setOnClickListener(v -> {
                if (mPreferences.getPremium()) {
                    showScoreDialog();
                } else {
                    showPremiumDialog();
                }
            });

            ImageView mRateButton = mRootView.findViewById(R.id.main_rate_icon_button);

            mRateButton.setOnClickListener(v -> showRateDialog());

            // INVISIBLE hides the rate icon on the first launch but keeps its space in the layout.
            if (mPreferences.getLaunch() == 1) {
                mRateButton.setVisibility(View.INVISIBLE);
            } else {
                mRateButton.setVisibility(View.VISIBLE);
            }

            // Only one entry point into the start-up chain is chosen here, and each later step
            // starts from the previous dialog's dismiss callback. For example, on a first launch
            // on Android 13 it goes privacy, then notification, then consent; with privacy already
            // accepted on Android 12 it goes straight to consent.
            if (!mPreferences.isPrivacy()) {
                showPrivacyDialog();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mPreferences.isNotificationDialog()) {
                showNotificationDialog();
            } else {
                checkAdsContestDialog();
            }

            // Ask for a rating on selected launches
            int actualLaunch = mPreferences.getLaunch();
            // Launches 3 and 10 try the in-app review, while 6, 15 and 19 show the app's own
            // dialog; none fire once isRated is true, and each exact match fires on one launch
            // value only.
            boolean isRated = mPreferences.isRated();
            if (actualLaunch == 3 && !isRated) {
                showRateNative();
            }
            if (actualLaunch == 6 && !isRated) {
                showRateDialog();
            }

            if (actualLaunch == 10 && !isRated) {
                showRateNative();
            }
            if (actualLaunch == 15 && !isRated) {
                showRateDialog();
            }
            if (actualLaunch == 19 && !isRated) {
                showRateDialog();
            }
        }
    }
    @Override
    public void onDestroy() {
        // The banner is destroyed before the fragment goes away; any error is logged instead of
        // thrown.
        if (mAdView != null) {
            try {
                mAdView.destroy();
            } catch (Exception e) {
                Log.e("error","errro: " + e.toString());
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // While ads stay allowed and the user is not premium, each resume reloads and resumes the
        // existing banner.
        if (mAdView != null && FirebaseRemoteConfig.getInstance().isReklamyOn() && !mPreferences.getPremium()) {
            try {
                mAdView.setAdListener(mAdListener);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.resume();
            } catch (Exception e) {
                Log.e("iab_helper_destroy", e.toString());
            }
        }

        // Handles premium bought while the fragment was away by removing the banner on return.
        if (mPreferences.getPremium() && mAdView != null) {
            mAdBannerView.setVisibility(View.GONE);
            mAdView.destroy();
        }
        // The plus button is looked up and checked again on each resume, so a changed isCross
        // value takes effect on return.
        ImageView plusIconButton = mRootView.findViewById(R.id.main_plus_icon_button);
        plusIconButton.setOnClickListener(v -> showMoreDialog());
        if (FirebaseRemoteConfig.getInstance().isCross()) {
            plusIconButton.setVisibility(View.VISIBLE);
        } else {
            plusIconButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause; any error is logged.
        if (mAdView != null) {
            try {
                mAdView.pause();
            } catch (Exception e) {
                Log.e("error","errro: " + e.toString());
            }
        }
        super.onPause();
        // The view model saves its state on every pause.
        viewModel.saveState();
    }
    /**
     * Tries the in-app review and falls back to the app's own dialog if the request fails. The
     * completion listener is empty, so nothing is recorded whether or not a review form appeared.
     */
    private void showRateNative() {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                if (getActivity() != null) {
                    Task<Void> flow = reviewManager.launchReviewFlow(getActivity(), reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                    });
                }
            } else {
                showRateDialog();
            }
        });
    }
    /**
     * Reached only at the end of the consent chain. A banner needs non-premium, isReklamyOn and
     * the ads string resource equal to "true"; with the resource set otherwise the container is
     * hidden. With premium or isReklamyOn false nothing runs, and mAdBannerView stays null.
     */
    private void showAds() {
        if (!mPreferences.getPremium() && FirebaseRemoteConfig.getInstance().isReklamyOn()) {
            if (getResources().getString(R.string.ads).compareTo("true") == 0 && getActivity() != null) {
                mAdBannerView = mRootView.findViewById(R.id.adMobViewMain);
                mAdBannerView.setVisibility(View.VISIBLE);

                mAdView = new AdView(getActivity());
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

                // The size is adaptive and follows the screen width, computed in getAdSize.
                AdSize adSize = getAdSize(getActivity());
                mAdView.setAdSize(adSize);
                mAdView.setAdListener(mAdListener);

                // The banner is added to the container before its first load request.
                mAdBannerView.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdBannerView = mRootView.findViewById(R.id.adMobViewMain);
                mAdBannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view model flag blocks a second copy when the button is tapped again, and dismissal
     * clears it. The banner is hidden while the dialog is open and comes back only for non-premium
     * users.
     */
    private void showScoreDialog() {
        if (getActivity() != null && !viewModel.mIsScoreDialogOpened) {
            viewModel.mIsScoreDialogOpened = true;

            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            ScoreDialogListener scoreDialogListener = new ScoreDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                    viewModel.mIsScoreDialogOpened = false;
                }
            };

            ScoreDialog scoreDialog = ScoreDialog.newInstance();
            scoreDialog.setListener(scoreDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(scoreDialog, null);
                // commitAllowingStateLoss does not throw after the activity has saved its state;
                // the dialog can then be lost on recreation.
                transaction.commitAllowingStateLoss();
            }
        }
    }
    /**
     * Built the same way as the score dialog, with its own flag; it also carries buyAction, which
     * starts the purchase.
     */
    private void showPremiumDialog() {
        if (getActivity() != null && !viewModel.mIsPremiumDialogOpened) {
            viewModel.mIsPremiumDialogOpened = true;

            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            PremiumDialogListener premiumDialogListener = new PremiumDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                    viewModel.mIsPremiumDialogOpened = false;
                }

                @Override
                public void buyAction() {
                    // If the client is not ready, it reconnects and returns; the user has to tap
                    // buy again once setup has finished.
                    if (!billingClient.isReady()) {
                        Log.e("billing", "launchBillingFlow: BillingClient is not ready");
                        billingClient.startConnection(billingClientStateListener);
                        return;
                    }
                    if (getActivity() != null) {
                        // Without product details (query pending or failed) tapping buy does
                        // nothing.
                        ProductDetails productDetails = productWithSkuDetails != null ? productWithSkuDetails.get(SKU_DETAIL) : null;
                        if (productWithSkuDetails != null && productDetails != null) {
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                            // The result comes back through purchasesUpdatedListener, not here.
                            billingClient.launchBillingFlow(getActivity(), billingFlowParams);
                        }
                    }
                }
            };

            // The price may still be null if the details query has not succeeded.
            PremiumDialog premiumDialog = PremiumDialog.newInstance(mPremiumPrice);
            premiumDialog.setListener(premiumDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(premiumDialog, null);
                transaction.commitAllowingStateLoss();
            }

        }

    }
    /**
     * Unlike the other dialogs, this one keeps no opened flag in the view model, so each call adds
     * a new RateDialog.
     */
    private void showRateDialog() {
        if (getActivity() != null) {
            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            RateDialogListener rateDialogListener = new RateDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                }
            };

            RateDialog rateDialog = RateDialog.newInstance();
            rateDialog.setListener(rateDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(rateDialog, null);
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Same pattern as the score dialog, guarded by mIsSettingsDialogOpened.
     */
    private void showSettingsDialog() {
        if (getActivity() != null && !viewModel.mIsSettingsDialogOpened) {
            viewModel.mIsSettingsDialogOpened = true;

            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            SettingsDialogListener settingsDialogListener = new SettingsDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                    viewModel.mIsSettingsDialogOpened = false;
                }
            };

            SettingsDialog settingsDialog = SettingsDialog.newInstance();
            settingsDialog.setListener(settingsDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(settingsDialog, null);
                transaction.commitAllowingStateLoss();
            }
        }

    }
    /**
     * Every callback is empty; the listener is attached in showAds and again on each resume.
     */
    private final AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    };

    /**
     * Entry point of the start-up chain; dismissing it records acceptance and moves to the next
     * step.
     */
    public void showPrivacyDialog() {
        if (getActivity() != null && !viewModel.mIsPrivacyDialogOpened) {
            viewModel.mIsPrivacyDialogOpened = true;


            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            PrivacyDialogListener privacyDialogListener = new PrivacyDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                    viewModel.mIsPrivacyDialogOpened = false;
                    // Privacy is marked accepted on any dismissal, so the next launch skips this
                    // dialog.
                    mPreferences.setPrivacy(true);

                    // Same choice as in onViewCreated: the notification dialog on Android 13 and
                    // up if not yet shown, otherwise straight to consent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mPreferences.isNotificationDialog()) {
                        showNotificationDialog();
                    } else {
                        checkAdsContestDialog();
                    }

                }
            };

            PrivacyDialog privacyDialog = PrivacyDialog.newInstance();
            privacyDialog.setListener(privacyDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(privacyDialog, null);
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * which registerForActivityResult needs. Only RESULT_OK games are counted; the 2nd and 5th
     * returned games try the in-app review.
     */
    ActivityResultLauncher<Intent> playActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        mPreferences.setGameReturned(mPreferences.getGameReturned()+1);

                        int gameReturned = mPreferences.getGameReturned();
                        if (gameReturned == 2) {
                            showRateNative();
                        } else if (gameReturned == 5) {
                            showRateNative();
                        }


                    }
                }
            });


    /**
     * The tag lets onCustomRequestPermissionsResult find this dialog later and close it.
     */
    public void showNotificationDialog() {
        if (getActivity() != null && !viewModel.mIsNotificationDialogOpened) {
            viewModel.mIsNotificationDialogOpened = true;


            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            AllowNotificationDialog notificationDialog = AllowNotificationDialog.newInstance();
            notificationDialog.setListener(allowNotificationDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(notificationDialog, "allow_notification_dialog");
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * A single listener shared by every notification dialog this fragment opens.
     */
    private final AllowNotificationDialogListener allowNotificationDialogListener = new AllowNotificationDialogListener() {

        @Override
        public void onLoadAction() {
        }

        @Override
        public void onDismissAction() {
            if (!mPreferences.getPremium() && mAdBannerView != null) {
                mAdBannerView.setVisibility(View.VISIBLE);
            }
            viewModel.mIsNotificationDialogOpened = false;
            // Recording that the dialog was shown keeps the start-up chain from offering it again;
            // the chain then moves on to consent.
            mPreferences.setNotificationDialog(true);
            checkAdsContestDialog();
        }
    };
    /**
     * Same pattern as the other dialogs, guarded by mIsMoreDialogOpened.
     */
    private void showMoreDialog() {
        if (getActivity() != null && !viewModel.mIsMoreDialogOpened) {
            viewModel.mIsMoreDialogOpened = true;

            if (mAdBannerView != null) {
                mAdBannerView.setVisibility(View.GONE);
            }

            MoreDialogListener moreDialogListener = new MoreDialogListener() {

                @Override
                public void onLoadAction() {
                }

                @Override
                public void onDismissAction() {
                    if (!mPreferences.getPremium() && mAdBannerView != null) {
                        mAdBannerView.setVisibility(View.VISIBLE);
                    }
                    viewModel.mIsMoreDialogOpened = false;
                }
            };

            MoreDialog moreDialog = MoreDialog.newInstance();
            moreDialog.setListener(moreDialogListener);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(moreDialog, null);
                transaction.commitAllowingStateLoss();
            }

        }

    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 2.75
     * gives 392.7, cast down to 392.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Returns an anchored adaptive size for the current orientation at that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
    /**
     * The acknowledgement result is ignored; a failed acknowledgement is not retried here.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,billingResult -> {

        });
    }
    /**
     * Always returns false whatever the request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
    /**
     * Acts only on request code 889. The result of shouldShowRequestPermissionRationale is
     * discarded, so a denial changes nothing beyond that call. Grant or denial, the notification
     * dialog is then found by its tag and dismissed.
     */
    public void onCustomRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 889) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (getActivity() != null) {
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.POST_NOTIFICATIONS");
                }
            }
            if (getActivity() != null) {
                try {
                    Fragment notificationDialog = getActivity().getSupportFragmentManager().findFragmentByTag("allow_notification_dialog");
                    if (notificationDialog instanceof AllowNotificationDialog) {
                        AllowNotificationDialog dialogFragment = (AllowNotificationDialog) notificationDialog;
                        dialogFragment.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("error",e.toString());
                }
            }
        }
    }
    /**
     * Asks for current consent information, with the under-age tag set. A form available leads to
     * loadForm; no form, or a failed update, goes straight to showAds.
     */
    private void checkAdsContestDialog() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(true)
                .build();
        if (getActivity() != null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
            consentInformation.requestConsentInfoUpdate(getActivity(),
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            } else {
                                showAds();
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            showAds();
                        }
                    });
        }
    }
    /**
     * Keeps the loaded form for showForm; if loading fails, ads are shown anyway.
     */
    private void loadForm() {
        if (getActivity() != null) {
            UserMessagingPlatform.loadConsentForm(getActivity(),
                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                        @Override
                        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                            fragmentConsentForm = consentForm;
                            showForm();
                        }
                    },
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError formError) {
                            showAds();
                        }
                    }
            );
        }
    }
    /**
     * Status OBTAINED or NOT_REQUIRED shows ads without the form; REQUIRED shows the form. Any
     * other status does nothing.
     */
    private void showForm() {
        if (fragmentConsentForm != null && consentInformation != null) {
            if (getActivity() != null) {
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                        || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    showAds();
                }
            }
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                if (getActivity() != null) {
                    fragmentConsentForm.show(getActivity(), new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            // The form keeps coming back, reloaded, after each dismissal until
                            // consent is OBTAINED; only then do ads start.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                showAds();
                            } else {
                                // Reload the form after it is dismissed
                                loadForm();
                            }
                        }
                    });
                }
            }
        }
    }
}
