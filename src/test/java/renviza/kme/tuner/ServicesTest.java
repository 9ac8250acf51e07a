/*
 * Checks the app's links to outside services from a normal start: in-app billing, the free day
 * unlocked by an interstitial ad, the review prompt, sharing, mail and ad display. Each test
 * starts the app through Host, works the menu or a dialog, and reads the result from fields,
 * preference files, toasts, dialogs or started intents.
 */
package renviza.kme.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renviza.kme.tuner.Host.drawableOf;
import static renviza.kme.tuner.Host.idle;
import static renviza.kme.tuner.Host.latestDialog;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.kme.erhutuner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The jobs that reach the store, the ads, the review flow, sharing and mail, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * A finished review flow is known only from this exact message under the "TUNER" tag, so any
     * change to the text must be made here too.
     */
    private static boolean reviewCompleted() {
        return ShadowLog.getLogsForTag("TUNER").stream().anyMatch(log -> log.msg.equals("Rete us Completed"));
    }

    @Test
    public void buyStaysUnpaidWithoutAStoreAndAnOwnedPurchaseUnlocks() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_buy_full_function);
        // No store is reached in this run, so confirming the buy dialog must leave the app unpaid
        // with the unpaid background.
        activity.showBuyDialog();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.premium);
        assertEquals(R.drawable.bg_4_no_buy, drawableOf(activity.findViewById(R.id.relativelayoutID)));

        // An owned, acknowledged purchase of the full-function product; purchaseState 0 marks it
        // as purchased.
        Purchase owned = new Purchase("{\"productId\":\"com.kme.erhutuner.allfunction\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // Response code 0 is the billing library's OK, so the purchase is applied: premium is set,
        // saved as "true" and the paid background is shown.
        activity.purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), List.of(owned));
        assertTrue(activity.premium);
        assertEquals("true", activity.readPrefFile("mIsPremium"));
        assertEquals(R.drawable.bg_4, drawableOf(activity.findViewById(R.id.relativelayoutID)));
    }

    @Test
    public void freeDayNeedsAnAdThenCountsDownAndExpires() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_free_24_ad);
        assertEquals("No ad is ready, please try later...", ShadowToast.getTextOfLatestToast());

        // Once the interstitial reports ready, the same menu item opens a dialog, and confirming
        // it grants the free day.
        activity.interstitialAd.setReady(true);
        shadowOf(activity).clickMenuItem(R.id.action_free_24_ad);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.premium);
        shadowOf(activity).clickMenuItem(R.id.action_free_24_ad);
        // Asked again straight away, the toast shows the remaining time, which still starts at
        // 23:59.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Free 24 h...23:59:"));

        // 25 hours is 90,000,000 ms, so the stored start is already past the 24-hour window.
        long dayAgo = System.currentTimeMillis() - 25L * 60 * 60 * 1000;
        activity.writePrefFile(Long.toString(dayAgo), "freeUseTime");
        // The expiry is checked on resume, which turns premium off and saves the flag as "false".
        controller.pause().resume();
        assertFalse(activity.premium);
        assertEquals("false", activity.readPrefFile("freeUseFlag"));
    }

    @Test
    public void freeDayBeforeTheAdSdkIsReadyFindsNoAd() {
        Host.prepare(true);
        // Only created, not started, resumed or waited on for Pd, so the ad SDK is not ready and
        // the menu item finds no ad.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(activity).clickMenuItem(R.id.action_free_24_ad);
        assertEquals("No ad is ready, please try later...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsRunsTheReviewFlowAndAsksAfterEnoughLaunches() throws Exception {
        // A saved launch count of 23 makes this start ask for a rating; mode 0 is a private file.
        RuntimeEnvironment.getApplication().openFileOutput("rateus", 0).write("23".getBytes());
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Rating now stores "never", and a later resume does not ask again.
        assertEquals("never", activity.readPrefFile("rateus"));
        assertTrue(reviewCompleted());
        controller.pause().resume();
        assertEquals("never", activity.readPrefFile("rateus"));

        // The log is cleared so the second check sees only the flow started from the menu.
        ShadowLog.clear();
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertTrue(reviewCompleted());
    }

    @Test
    public void tellFriendsOffersTheStoreLinks() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_tell_friends);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the intent inside the chooser and must carry both app store
        // links.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.kme.erhutuner"));
        assertTrue(text, text.contains("https://apps.apple.com/"));
    }

    @Test
    public void contactUsOpensAMailOrToastsWithoutAMailApp() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Tuner feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checks on, no app can take the mail intent, so the app shows its
        // setting-check toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        assertEquals(activity.getString(R.string.feed_back_email_setting_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeVersionShowsABannerAndInterstitialsUntilBought() throws Exception {
        MainActivity activity = Host.start().get();
        // In the free version the banner is added straight to the content view and shown.
        assertEquals(activity.findViewById(android.R.id.content), activity.bannerAd.getParent());
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
        activity.interstitialAd.setReady(true);
        shadowOf(activity).clickMenuItem(R.id.action_metronome);
        // Switching to the metronome shows one interstitial and uses up its ready state.
        assertEquals(1, activity.interstitialShowCount);
        assertFalse(activity.interstitialAd.isReady());

        // After the purchase is applied the banner hides, and a ready ad is no longer shown on the
        // switch.
        activity.applyPurchase();
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        activity.interstitialAd.setReady(true);
        shadowOf(activity).clickMenuItem(R.id.action_metronome);
        assertEquals(1, activity.interstitialShowCount);
    }
}
