/*
 * Robolectric tests of MainActivity's home screen. Each test seeds or edits the app database
 * through its own DbHelper, starts the activity, then drives clicks and the main looper's clock.
 * It then checks the fragment in main_conteiner, the started intents, dialogs, views and settings
 * row 1. The helpers fix the order a check needs: click idles the looper so a fragment transaction
 * commits before the container is read, and started() takes the next started intent, so successive
 * asserts see successive starts.
 */
package com.selletro;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its toolbar, the help screen, the launch days, the ads and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Opened on the test application before any activity exists. It uses the same database name as
     * the app, so rows written before start() are what the activity reads at launch.
     */
    private final SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    /**
     * Every get, rate and share action must carry this string, and the web screen loads it as its
     * address.
     */
    private final String appId = RuntimeEnvironment.getApplication().getString(R.string.app_id);
    /**
     * Set by start(), and each later start replaces it, so the helpers always act on the newest
     * activity.
     */
    private MainActivity activity;

    /**
     * setup() creates, starts, resumes and shows the activity, so the home screen is laid out and
     * its launch work has run when this returns.
     */
    private MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Without the idle, the posted fragment transaction would not have committed and
     * findFragmentById would still return the previous screen.
     */
    private Fragment click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_conteiner);
    }

    private Fragment open(int card) {
        return click(activity.findViewById(card));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls check two successive
     * starts. It returns null when nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(String address, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /**
     * The share is wrapped in a chooser, so the SEND intent is read back from the chooser's
     * EXTRA_INTENT.
     */
    private void assertShares(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(appId));
    }

    /**
     * Writes count as rate_us and sets day to 0, which the next start treats as a new day and
     * counts. So storeLaunchDays(1) makes the next launch the second launch day.
     */
    private void storeLaunchDays(int count) {
        db.execSQL("UPDATE settings SET rate_us = ?, day = 0 WHERE _id = 1", new Object[]{count});
    }

    /**
     * The reklam flag from the MyPref preferences, read as 0 when it was never written.
     */
    private int reklam() {
        return activity.getSharedPreferences("MyPref", 0).getInt("reklam", 0);
    }

    @Test
    public void cardsOpenTheirScreens() {
        // Lemons 12 and learned 5 on phrase 3 should read as 12 and 1 on the achievements screen,
        // since only learned counts of 5 or more are counted.
        db.execSQL("UPDATE settings SET lemons = ? WHERE _id = 1", new Object[]{12});
        db.execSQL("UPDATE frazy SET learned = ? WHERE _id = ?", new Object[]{5, 3});
        start();
        assertTrue(open(R.id.goGrammar) instanceof FragmentGrammar);
        assertEquals("Grammar", activity.getTitle().toString());
        assertTrue(open(R.id.goDictionary) instanceof FragmentSlovari);
        assertTrue(open(R.id.goPhrashebook) instanceof RazTemyFragment);
        View achievements = open(R.id.goDostijenia).requireView();
        assertEquals("Lemons: 12", ((TextView) achievements.findViewById(R.id.lemonsView)).getText().toString());
        assertEquals("Learned phrases: 1", ((TextView) achievements.findViewById(R.id.learnedView)).getText().toString());
        WebView web = (WebView) open(R.id.goRateapp).requireView();
        assertEquals(appId, shadowOf(web).getLastLoadedUrl());
        // Each of the five cards opened in turn added one back-stack entry.
        assertEquals(5, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The video card starts an outside view intent rather than a fragment, so it is checked
        // through started().
        activity.findViewById(R.id.goVideo).performClick();
        assertOpens("https://www.youtube.com/c/examplechannel", started());
    }

    @Test
    public void toolbarSharesAndGetsTheApp() {
        start();
        activity.findViewById(R.id.getAppBtn).performClick();
        assertOpens(appId, started());
        // The toolbar's rateAppBtn shares the app, as assertShares checks, while getAppBtn opens
        // the app_id address.
        activity.findViewById(R.id.rateAppBtn).performClick();
        assertShares(started());
    }

    @Test
    public void socialActionCyclesItsIconAndOpensTheHelpScreen() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View action = toolbar.getMenu().findItem(R.id.custom_action_social).getActionView();
        ImageView icon = action.findViewById(R.id.custom_menu_ic);
        // The action icon changes on a timer: after 8 s it shows ic_instagram, and after 8 s more
        // ic_telegram.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(R.drawable.ic_instagram, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(R.drawable.ic_telegram, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Clicking the action view opens the help screen, whose rate, recommend and share rows
        // each start one intent.
        View help = click(action).requireView();
        assertEquals("Help", activity.getTitle().toString());
        help.findViewById(R.id.textViewRate).performClick();
        assertOpens(appId, started());
        help.findViewById(R.id.textViewRecomend).performClick();
        assertShares(started());
        help.findViewById(R.id.textViewShare).performClick();
        assertShares(started());
    }

    @Test
    public void launchDaysAreCountedOncePerDay() {
        start();
        // A second start on the same day leaves the count at 1.
        start();
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT rate_us FROM settings WHERE _id = 1", null));
        // Moving the stored day back by one makes it differ from today, so the third start counts
        // a new day and rate_us becomes 2.
        db.execSQL("UPDATE settings SET day = day - 1 WHERE _id = 1");
        start();
        assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT rate_us FROM settings WHERE _id = 1", null));
    }

    @Test
    public void rateDialogOpensAfterTenSecondsOnAStoredTwoAndNotOnThree() {
        storeLaunchDays(3);
        start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A stored 3 brings no dialog, even after the full 10 s.
        assertNull(ShadowDialog.getLatestDialog());

        storeLaunchDays(2);
        start();
        // With a stored 2 the dialog waits for the tenth second: none at 9 s, one after 1 s more.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's imOK button opens the app_id address.
        dialog.findViewById(R.id.imOK).performClick();
        assertOpens(appId, started());
    }

    @Test
    public void rateCardAndBannerShowFromTheSecondLaunchDay() {
        start();
        // On a first launch rate_us becomes 1, the rate card is hidden and the banner layout gets
        // no child.
        assertEquals(View.GONE, activity.findViewById(R.id.goRateapp).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerAdLayout)).getChildCount());

        // A stored 1 makes this the second launch day, so the rate card shows and a banner view is
        // added to bannerAdLayout.
        storeLaunchDays(1);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goRateapp).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.bannerAdLayout)).getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void backAfterATopicShowsTheInterstitialAndEndsOnTheTopicList() {
        start();
        open(R.id.goPhrashebook);
        // Row 0 of titlesLayout is the favourites entry, so row 1 is Greetings. Opening it sets
        // reklam to 1.
        assertTrue(click(((ViewGroup) activity.findViewById(R.id.titlesLayout)).getChildAt(1)) instanceof FrazyViewFragment);
        assertEquals(1, reklam());

        // Back with reklam at 1 shows the interstitial, resets the flag to 0 and still returns to
        // the topic list.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_conteiner) instanceof RazTemyFragment);
        assertEquals(0, reklam());
    }

    @Test
    public void backWithoutTheFlagPopsThenLeaves() {
        start();
        open(R.id.goGrammar);
        // With no flag set, the first back pops the grammar entry and keeps the activity open. The
        // second, on an empty back stack, finishes it.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timerRefreshesTheLemonCountEvery14Seconds() {
        start();
        TextView lemons = activity.findViewById(R.id.allLemonsView);
        // A fresh settings row starts the lemon count at 0. A value written behind the activity
        // shows only after the 14-second timer ticks.
        assertEquals("0", lemons.getText().toString());
        db.execSQL("UPDATE settings SET lemons = ? WHERE _id = 1", new Object[]{7});
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("7", lemons.getText().toString());
    }
}
