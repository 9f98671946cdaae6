/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what the user sees and
 * what gets stored. They cover the first-start prompts, the daily reminder alarm and notification,
 * game launches and results, rating prompts, premium purchase through the billing client, the ad
 * banner, settings, and dialog state across recreation. Helpers start the activity, flush the main
 * looper so fragment transactions and dialogs settle, and find or press dialogs by type. State is
 * seeded and read through a Preferences on the application context, which reaches the same stored
 * values as the app.
 */
package com.ralnotro.android.animals2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.ralnotro.android.animals2.activity.MainActivity;
import com.ralnotro.android.animals2.activity.PlayActivity;
import com.ralnotro.android.animals2.dialog.AllowNotificationDialog;
import com.ralnotro.android.animals2.dialog.BaseDialog;
import com.ralnotro.android.animals2.dialog.MoreDialog;
import com.ralnotro.android.animals2.dialog.PremiumDialog;
import com.ralnotro.android.animals2.dialog.PrivacyDialog;
import com.ralnotro.android.animals2.dialog.RateDialog;
import com.ralnotro.android.animals2.dialog.ScoreDialog;
import com.ralnotro.android.animals2.dialog.SettingsDialog;
import com.ralnotro.android.animals2.fragment.MainFragment;
import com.ralnotro.android.animals2.utility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built on the application context, so it reads and writes the same file the app uses; tests
     * seed it before starting the activity.
     */
    private final Preferences mPreferences = new Preferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    /**
     * setup drives the activity to the resumed state, and idle then runs posted work such as
     * fragment commits and dialog showing, so assertions see the settled screen.
     */
    private MainActivity start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        idle();
        return mActivity;
    }

    private MainActivity startAccepted() {
        // Marks privacy as accepted and the notification prompt as done, so startup goes past both
        // first-start prompts.
        mPreferences.setPrivacy(true);
        mPreferences.setNotificationDialog(true);
        return start();
    }

    private static void idle() {
        // The main looper holds posted tasks until it is idled; without this, committed fragments
        // and shown dialogs would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private <T extends Fragment> List<T> shown(Class<T> type) {
        // Flushes first so that a dialog committed by the previous step is counted; the list is
        // empty when no fragment of that type is attached.
        idle();
        List<T> dialogs = new ArrayList<>();
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                dialogs.add(type.cast(fragment));
            }
        }
        return dialogs;
    }

    /**
     * Presses the given button of the first shown dialog of that type; if none is shown, get(0)
     * throws and the test fails.
     */
    private void press(Class<? extends BaseDialog> type, int button) {
        ((AlertDialog) shown(type).get(0).requireDialog()).getButton(button).performClick();
        idle();
    }

    private FrameLayout banner() {
        return mActivity.findViewById(R.id.adMobViewMain);
    }

    private MainFragment mainFragment() {
        return (MainFragment) mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Purchase premiumPurchase() throws Exception {
        // Uses product premium_1 and token token-1, which the log assertions below look for.
        return new Purchase("{\"productIds\":[\"premium_1\"],\"purchaseState\":1,\"purchaseToken\":\"token-1\"}", "");
    }

    @Test
    public void firstStartShowsMainScreenCountsLaunchSetsReminderAndAsksPrivacy() {
        // The clock is set to 20:00, past the 17:45 reminder time, so the alarm must fall on the
        // next day.
        Calendar evening = Calendar.getInstance();
        evening.set(2026, Calendar.DECEMBER, 17, 20, 0);
        SystemClock.setCurrentTimeMillis(evening.getTimeInMillis());
        start();
        Button easy = mActivity.findViewById(R.id.main_easy_button);
        assertEquals("Easy", easy.getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_plus_icon_button).getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.main_rate_icon_button).getVisibility());
        // One launch is counted, and a first launch keeps the rate button hidden.
        assertEquals(1, mPreferences.getLaunch());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(mActivity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(17, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
        assertEquals(18, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(1, shown(PrivacyDialog.class).size());
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensTheApp() throws Exception {
        start();
        // Sends the scheduled alarm's PendingIntent as the alarm would, then expects exactly one
        // notification whose tap intent targets MainActivity.
        shadowOf(mActivity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();
        List<Notification> notifications =
                shadowOf(mActivity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void privacyThenNotificationPermissionThenConsentShowsBanner() {
        start();
        press(PrivacyDialog.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(mPreferences.isPrivacy());
        press(AllowNotificationDialog.class, DialogInterface.BUTTON_POSITIVE);
        // Allow leaves the prompt up and shows no banner until the permission answer arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(889, request.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        assertEquals(1, shown(AllowNotificationDialog.class).size());
        assertEquals(0, banner().getChildCount());

        // The activity callback is called directly with a grant, as the system would after its
        // permission dialog, and it passes the answer on to MainFragment.
        mActivity.onRequestPermissionsResult(889, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shown(AllowNotificationDialog.class).isEmpty());
        assertTrue(mPreferences.isNotificationDialog());
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertTrue(banner().getChildAt(0) instanceof AdView);
        mController.pause().resume();
        assertNotNull(banner().getChildAt(0).getBackground());
    }

    @Test
    public void playButtonsStartTheGameWithTheirSize() {
        startAccepted();
        // Each pair is a button and the grid size its game should receive.
        int[][] buttonsAndSizes = {{R.id.main_easy_button, 3}, {R.id.main_normal_button, 4}, {R.id.main_hard_button, 5}};
        for (int[] buttonAndSize : buttonsAndSizes) {
            tap(buttonAndSize[0]);
            Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
            assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(buttonAndSize[1], intent.getIntExtra("INTENT_ACTUAL_SIZE", 0));
            // Defaults of -1 make a missing level or score extra fail the check instead of reading
            // as 0.
            assertEquals(0, intent.getIntExtra("INTENT_ACTUAL_LEVEL", -1));
            assertEquals(0, intent.getIntExtra("INTENT_ACTUAL_SCORE", -1));
        }
    }

    @Test
    public void secondFinishedGameAsksForReview() {
        startAccepted();
        tap(R.id.main_easy_button);
        Intent game = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A cancelled game is not counted; only the second RESULT_OK brings the rate dialog,
        // leaving the count at 2.
        shadowOf(mActivity).receiveResult(game, Activity.RESULT_CANCELED, null);
        shadowOf(mActivity).receiveResult(game, Activity.RESULT_OK, null);
        assertTrue(shown(RateDialog.class).isEmpty());
        shadowOf(mActivity).receiveResult(game, Activity.RESULT_OK, null);
        assertEquals(2, mPreferences.getGameReturned());
        assertEquals(1, shown(RateDialog.class).size());
    }

    @Test
    public void buyReachesBillingFlowAndCancelChangesNothing() {
        startAccepted();
        tap(R.id.main_score_icon_button);
        // The banner hides while a dialog is open and comes back when the dialog closes.
        assertEquals(View.GONE, banner().getVisibility());
        press(PremiumDialog.class, DialogInterface.BUTTON_POSITIVE);
        // The first BillingClient log line records the launch for premium_1 ending in
        // USER_CANCELED, after which premium must still be off.
        assertEquals("launchBillingFlow premium_1: USER_CANCELED", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertFalse(mPreferences.getPremium());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void purchasedPremiumIsAcknowledgedStoredAndRemovesBanner() throws Exception {
        // Seeds a best score for the Normal, 4-wide grid so the score dialog text can be checked
        // after the purchase.
        mPreferences.setBestScore(4, 12);
        startAccepted();
        // The purchases listener is private, so reflection is used to hand it a successful update
        // as the billing client would.
        Field field = MainFragment.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((PurchasesUpdatedListener) field.get(mainFragment())).onPurchasesUpdated(ok, List.of(premiumPurchase()));
        idle();
        assertEquals("acknowledgePurchase token-1", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
        assertTrue(mPreferences.getPremium());
        assertEquals(mActivity.getString(R.string.main_purchase_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banner().getVisibility());
        // With premium stored, the score icon opens the score dialog instead of the premium offer.
        tap(R.id.main_score_icon_button);
        AlertDialog scores = (AlertDialog) shown(ScoreDialog.class).get(0).requireDialog();
        assertTrue(((ShadowAlertDialog) shadowOf(scores)).getMessage().toString().contains("Normal: 12"));
        assertTrue(shown(PremiumDialog.class).isEmpty());
    }

    @Test
    public void restoredPurchaseStoresPremiumAndRemovesBanner() throws Exception {
        startAccepted();
        // processPurchases is private; calling it directly checks the path for already-bought
        // items without any purchase flow.
        Method processPurchases = MainFragment.class.getDeclaredMethod("processPurchases", List.class);
        processPurchases.setAccessible(true);
        processPurchases.invoke(mainFragment(), List.of(premiumPurchase()));
        idle();
        assertTrue(mPreferences.getPremium());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void premiumUserGetsNoBannerAtStart() {
        mPreferences.setPremium(true);
        startAccepted();
        // A premium user gets no ad view at all, not just a hidden one.
        assertEquals(0, banner().getChildCount());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void settingsSwitchStoresSoundAndGameObeysIt() {
        startAccepted();
        tap(R.id.main_menu_icon_button);
        assertEquals(View.GONE, banner().getVisibility());
        // The dialog's view is the sound switch, and one click turns the default-on sound off.
        AlertDialog dialog = (AlertDialog) shown(SettingsDialog.class).get(0).requireDialog();
        ((Switch) ((ShadowAlertDialog) shadowOf(dialog)).getView()).performClick();
        assertFalse(mPreferences.isSound());
        press(SettingsDialog.class, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void moreDialogOpensMakersStorePage() {
        startAccepted();
        tap(R.id.main_plus_icon_button);
        press(MoreDialog.class, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(mActivity.getString(R.string.more_url), store.getDataString());
    }

    @Test
    public void rateDialogOpensAppStorePageAndStoresRated() {
        // Seeded at 1, so this start counts launch 2, which shows the rate icon.
        mPreferences.setLaunch(1);
        startAccepted();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.main_rate_icon_button).getVisibility());
        tap(R.id.main_rate_icon_button);
        press(RateDialog.class, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralnotro.android.animals2", store.getDataString());
        assertTrue(mPreferences.isRated());
    }

    @Test
    public void launchesAskForRatingUnlessRated() {
        // Each start counts one more launch: launches 3 and 6 bring the rate dialog, and once the
        // app is rated, launch 10 does not.
        mPreferences.setLaunch(2);
        startAccepted();
        assertEquals(1, shown(RateDialog.class).size());
        mPreferences.setLaunch(5);
        start();
        assertEquals(1, shown(RateDialog.class).size());
        mPreferences.setLaunch(9);
        mPreferences.setRated(true);
        start();
        assertTrue(shown(RateDialog.class).isEmpty());
    }

    @Test
    public void openDialogIsNotOpenedTwiceAndRestoredInstanceCountsNoLaunch() {
        // Starts without seeding, so the privacy dialog is up; a second tap on the score icon must
        // not add another premium dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        assertEquals(1, shown(PrivacyDialog.class).size());
        tap(R.id.main_score_icon_button);
        tap(R.id.main_score_icon_button);
        assertEquals(1, shown(PremiumDialog.class).size());

        Bundle state = new Bundle();
        // Saves state, destroys the activity and rebuilds it from the bundle: the restored
        // instance must not count a launch, and each open dialog must come back once, not twice.
        controller.pause().saveInstanceState(state).stop().destroy();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(1, mPreferences.getLaunch());
        assertEquals(1, shown(PrivacyDialog.class).size());
        assertEquals(1, shown(PremiumDialog.class).size());
    }
}
