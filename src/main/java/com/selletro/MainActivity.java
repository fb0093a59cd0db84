/*
 * Runs the home screen: it opens the database, wires six section cards that swap fragments into
 * the main container, and drives ads, a daily reminder alarm and a rate-us prompt. onCreate reads
 * the settings row with _id 1 and bumps its rate_us counter once per calendar day. That count
 * decides when the rating dialog and the banner appear. A self-rescheduling timer refreshes the
 * lemons counter every 14 s and reloads the interstitial after one is dismissed. A back press
 * shows a loaded interstitial when the "reklam" preference is 1; otherwise it pops the back stack
 * and resets that flag.
 */
package com.selletro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

/**
 * Acts as the click listener for all six home cards; onClick dispatches on the clicked view's id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    AlarmManager alarmManager;

    /**
     * Each fragment is created once in onCreate and the same instance is put back by every later
     * replace.
     */
    FragmentGrammar fragmentGrammar;
    RazTemyFragment fragmentRazgovor;
    FragmentSlovari fragmentSlovari;
    DostijeniaFragment fragmentDostijen;
    WebFragment webFragment;
    HelpFragment helpFragment;
    CardView goRateApp;
    Animation swing;


    /**
     * Number of distinct days the app has been opened, as read from settings before today's
     * increment is written.
     */
    private int rateUs;

    private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    private InterstitialAd mInterstitialAd;

    private BannerAdView mBannerAdView;
    private final Random random = new Random();

    private TextView rateBtn;
    private LinearLayout rateBg;

    private FrameLayout adContainerView;

    private SharedPreferences sPref;
    /**
     * Preference key shared with RazTemyFragment, which writes 1 when a phrase topic opens; 1
     * makes the next back press show the interstitial.
     */
    private final String SAVE_AD = "reklam";
    private SQLiteDatabase nDb;
    /**
     * Keeps the timer loop alive. onDestroy clears it, so the next scheduled tick exits and the
     * 14 s chain ends.
     */
    boolean stop = true;
    /**
     * A global layout listener fires on every layout pass, so this flag limits the banner load to
     * the first one.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Counter driven by the 7 s animation loop in onCreateOptionsMenu.
     */
    private int socialIcon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so the action bar is present here;
        // the up arrow routes to onBackPressed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        DbHelper dbHelper = new DbHelper(this);

        // Initialization is asynchronous; the callback only logs.
        MobileAds.initialize(this, () -> Log.d(YANDEX_MOBILE_ADS_TAG, "SDK initialized"));

        swing = AnimationUtils.loadAnimation(this, R.anim.swing);

        try {
            nDb = dbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        fragmentGrammar = new FragmentGrammar();
        fragmentDostijen = new DostijeniaFragment();
        fragmentSlovari = new FragmentSlovari();
        fragmentRazgovor = new RazTemyFragment();
        webFragment = new WebFragment();
        helpFragment = new HelpFragment();

        CardView goGrammar = findViewById(R.id.goGrammar);
        CardView goPhrashebook = findViewById(R.id.goPhrashebook);
        CardView goDictionary = findViewById(R.id.goDictionary);
        CardView goDostijenia = findViewById(R.id.goDostijenia);
        goRateApp = findViewById(R.id.goRateapp);
        CardView goVideo = findViewById(R.id.goVideo);

        goGrammar.setOnClickListener(this);
        goPhrashebook.setOnClickListener(this);
        goDictionary.setOnClickListener(this);
        goDostijenia.setOnClickListener(this);
        goRateApp.setOnClickListener(this);
        goVideo.setOnClickListener(this);

        rateBg = findViewById(R.id.rateBG);
        rateBtn = findViewById(R.id.yesBtn);

        // Starts the first interstitial load early so an ad can be ready by the first back press.
        loadAd();

        ImageButton rateApp = findViewById(R.id.rateAppBtn);
        ImageButton getApp = findViewById(R.id.getAppBtn);
        // Despite its id, this button starts the share flow, and getApp opens the URI stored in
        // app_id.
        rateApp.setOnClickListener(v -> {
            OnShare onShare = new OnShare();
            onShare.OnClickShare(MainActivity.this);
        });

        getApp.setOnClickListener(v -> {
            Intent rate = new Intent(Intent.ACTION_VIEW);
            rate.setData(Uri.parse(getString(R.string.app_id)));
            startActivity(rate);
        });

        // ТУТ ДОБАВЛЯЕМ УВЕДОМЛЕНИЯ
        Calendar calendar = Calendar.getInstance();
        // The hour decides whether the reminder is scheduled, and the day of year marks the first
        // launch of each day.
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // возвращает час
        int day = calendar.get(Calendar.DAY_OF_YEAR); // возвращает день
        // Only launches before 18:00 register the alarm. The PendingIntent is identical each time,
        // so a new registration replaces the earlier alarm rather than adding one.
        if (hour < 18)
            notifyForUser();


        rateUs = 0;
        // With _id = 1 at most one row matches, so the sums equal that row's values, and both stay
        // 0 when the row is missing. Column 0 is rate_us.
        Cursor userCursor = nDb.rawQuery("SELECT rate_us,day FROM settings WHERE _id = 1", null);
        userCursor.moveToFirst();
        int today = 0;
        while (!userCursor.isAfterLast()) {
            rateUs = rateUs + userCursor.getInt(0);
            today = today + userCursor.getInt(1);
            userCursor.moveToNext();
        }
        userCursor.close();
        // Example: stored day 40, today 41, rate_us 3 gives rate_us 4 and day 41, while rateUs
        // stays 3 for this launch. Wrapping from day 365 to 1 still differs, so it counts. If the
        // row is missing, the update changes nothing.
        if (today != day) {
            ContentValues cv = new ContentValues();
            cv.put("rate_us", rateUs + 1);
            cv.put("day", day);
            nDb.update("settings", cv, "_id = ?", new String[]{String.valueOf(1)});
        }



        // rateUs is the pre-increment count, so the dialog appears 10 s after every launch on the
        // days when it equals 2, 15 or 30.
        if (rateUs >= 2) {
            new Handler().postDelayed(() -> {
                // Skips the dialog when the activity is already closing during the 10 s delay.
                if (!isFinishing()) {
                    if (rateUs == 2)
                        rateUsDialog();

                    if (rateUs == 15)
                        rateUsDialog();

                    if (rateUs == 30)
                        rateUsDialog();
                }
            }, 10000);
        }


        // Starts the 14 s refresh chain while stop is still true.
        timer(stop, nDb);


        // The rate card and banner appear only from the second day with a recorded launch onward.
        if (rateUs >= 1) {


            goRateApp.setVisibility(View.VISIBLE);

            adContainerView = findViewById(R.id.bannerAdLayout);
            mBannerAdView = new BannerAdView(this);
            adContainerView.addView(mBannerAdView);

            adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    loadBanner();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nextInt(3) yields 0, 1 or 2, so exactly one colour is applied to both the block
        // background and the button text on each resume.
        int m = random.nextInt(3);
        if (m == 0) {
            int myColor = ContextCompat.getColor(this, R.color.red);
            rateBg.setBackgroundColor(myColor);
            rateBtn.setTextColor(myColor);
        }
        if (m == 1) {
            int myColor = ContextCompat.getColor(this, R.color.violet);
            rateBg.setBackgroundColor(myColor);
            rateBtn.setTextColor(myColor);
        }
        if (m == 2) {
            int myColor = ContextCompat.getColor(this, R.color.yellow);
            rateBg.setBackgroundColor(myColor);
            rateBtn.setTextColor(myColor);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag is what ends the timer chain, because its next tick reads this field.
        stop = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        int vereficaciaReklam = sPref.getInt(SAVE_AD, 0);

        // When an ad is loaded and the flag is set, the press only shows the ad; the back-stack
        // pop happens in onAdDismissed instead.
        if (mInterstitialAd != null && vereficaciaReklam == 1) {
            mInterstitialAd.show();
        } else {
            if (count == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
                // Resets the flag so the following back press navigates without an ad.
                SetRec();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The social item uses a custom action view, so its click listener goes on that view.
        // onOptionsItemSelected then only consumes the item id.
        FrameLayout rootView = (FrameLayout) menu.findItem(R.id.custom_action_social).getActionView();

        rootView.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            fragmentTransaction.replace(R.id.main_conteiner, helpFragment, "helpFragment");
            fragmentTransaction.addToBackStack("helpFragment");
            fragmentTransaction.commit();
        });

        // Schedules each 7 s pause between swings on the main thread.
        Handler handler = new Handler();
        final FrameLayout newMenuBg = rootView.findViewById(R.id.custom_menu_bg);
        final ImageView newMenuIc = rootView.findViewById(R.id.custom_menu_ic);

        newMenuIc.startAnimation(swing);

        // socialIcon steps 0, 1, 2, 3 every 7 s. At 3 it resets to 0 and shows the YouTube icon, 1
        // shows Instagram and 2 shows Telegram. The check for 3 comes first so the reset is not
        // overwritten. Value 0 leaves the layout's own icon only on the first cycle.
        swing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) // НАЧАЛО АНИМАЦИИ
            {
                if (socialIcon == 3) {
                    socialIcon = 0;
                    newMenuIc.setImageResource(R.drawable.ic_youtube);
                    newMenuBg.setBackgroundResource(R.drawable.menu_radius_bg_1);
                }
                if (socialIcon == 1) {
                    newMenuIc.setImageResource(R.drawable.ic_instagram);
                    newMenuBg.setBackgroundResource(R.drawable.menu_radius_bg_3);
                }
                if (socialIcon == 2) {
                    newMenuIc.setImageResource(R.drawable.ic_telegram);
                    newMenuBg.setBackgroundResource(R.drawable.menu_radius_bg_2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) // КОНЕЦ АНИМАЦИИ
            {
                // Each animation end schedules the next start, so the loop continues as long as
                // the menu view exists.
                handler.postDelayed(() -> {
                    socialIcon++;
                    newMenuIc.startAnimation(swing);
                }, 7000L);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.custom_action_social) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each branch commits a replace with a back-stack entry named after its tag, so
        // onBackPressed can pop back to the home cards.
        int id = v.getId();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if (id == R.id.goGrammar) {
            fragmentTransaction.replace(R.id.main_conteiner, fragmentGrammar, "fragmentGrammar");
            fragmentTransaction.addToBackStack("fragmentGrammar");
            fragmentTransaction.commit();


        }
        if (id == R.id.goDictionary) {
            fragmentTransaction.replace(R.id.main_conteiner, fragmentSlovari, "fragmentSlovar");
            fragmentTransaction.addToBackStack("fragmentSlovar");
            fragmentTransaction.commit();
        }
        if (id == R.id.goPhrashebook) {
            fragmentTransaction.replace(R.id.main_conteiner, fragmentRazgovor, "fragmentRazgovor");
            fragmentTransaction.addToBackStack("fragmentRazgovor");
            fragmentTransaction.commit();
        }
        if (id == R.id.goDostijenia) {
            fragmentTransaction.replace(R.id.main_conteiner, fragmentDostijen, "fragmentDostijen");
            fragmentTransaction.addToBackStack("fragmentDostijen");
            fragmentTransaction.commit();
        }
        // Writes the "dos" preference before the web fragment opens.
        if (id == R.id.goRateapp) {
            SetID();
            fragmentTransaction.replace(R.id.main_conteiner, webFragment, "webFragment");
            fragmentTransaction.addToBackStack("webFragment");
            fragmentTransaction.commit();
        }

        if (id == R.id.goVideo) {
            String url = "https://www.youtube.com/c/examplechannel";
            openWebPage(url);
        }
    }

    /**
     * Set false when an interstitial is dismissed; the next timer tick loads a fresh ad and
     * restores it, so a new ad can take up to 14 s to start loading.
     */
    private boolean itsReclam = true;

    private void SetRec() {
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD, 0);
        ed.apply();
    }

    private void SetID() {
        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("dos", 4444);
        ed.apply();
    }

    /**
     * stopIt is the value of stop captured when the tick was posted. Each tick reads lemons from
     * settings, shows it, and posts the next tick 14 s later, which rereads the field.
     */
    private void timer(boolean stopIt, SQLiteDatabase nDb) {
        if (stopIt) {
            if (!itsReclam) {
                itsReclam = true;
                loadAd();
                SetRec();
            }

            TextView lemonsView = findViewById(R.id.allLemonsView);
            int all = 0;
            Cursor user = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
            user.moveToFirst();
            while (!user.isAfterLast()) {
                // Keeps the last row's value, and 0 when no row with _id 1 exists.
                all = user.getInt(0);
                user.moveToNext();
            }
            user.close();

            lemonsView.setText(all + "");
            new Handler().postDelayed(() -> timer(stop, nDb), 14000L);

        }
    }

    // УВЕДОМЛЕНИЯ
    public void notifyForUser() {
        // Only API 23 and newer get an alarm; FLAG_IMMUTABLE exists from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Seconds and milliseconds keep their current values, so the alarm falls within a
            // minute after 10:30.
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 30);

            long repeatInterval = AlarmManager.INTERVAL_DAY;

            long time = calendar.getTimeInMillis();
            // Example: launched at 09:00, today's 10:30 is still ahead and is kept. At 14:00 it
            // has passed, so one day is added and the first alarm is tomorrow at 10:30.
            if (System.currentTimeMillis() > time) {
                time = time + repeatInterval;
            }

            // The inexact repeat lets the system shift delivery, and RTC_WAKEUP wakes the device
            // at wall-clock time.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, repeatInterval, pendingIntent);
        }
    }

    public void rateUsDialog() {
        // The transparent window background leaves only the dialog layout drawn.
        final AlertDialog rateDialog = new AlertDialog.Builder(this, R.style.PauseDialog).create();
        Objects.requireNonNull(rateDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.show();
        // setContentView comes after show so the custom layout replaces the content AlertDialog
        // installs when it is created.
        rateDialog.setContentView(R.layout.dialog_rate_us);
        final LinearLayout dialogBG = rateDialog.findViewById(R.id.dialogBG);
        final TextView imOK = rateDialog.findViewById(R.id.imOK);


        // Only two colours are offered here: 0 gives violet and 1 gives yellow.
        int m = random.nextInt(2);

        if (m == 0) {
            int myColor = ContextCompat.getColor(this, R.color.violet);
            dialogBG.setBackgroundColor(myColor);
            imOK.setTextColor(myColor);
        }
        if (m == 1) {
            int myColor = ContextCompat.getColor(this, R.color.yellow);
            dialogBG.setBackgroundColor(myColor);
            imOK.setTextColor(myColor);
        }

        imOK.setOnClickListener(v -> {
            Intent rate = new Intent(Intent.ACTION_VIEW);
            rate.setData(Uri.parse(getString(R.string.app_id)));
            startActivity(rate);
        });

    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    /**
     * Each call replaces mInterstitialAd with a new instance and starts an asynchronous load. The
     * listener nulls the field on failure or dismissal, so onBackPressed's null check means an ad
     * is available.
     */
    private void loadAd() {
        mInterstitialAd = new InterstitialAd(this);
        final String adUnitId = getString(R.string.yandex_fullscreen_ad);
        mInterstitialAd.setAdUnitId(adUnitId);

        final AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded.
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                // Called when an ad request failed.
                mInterstitialAd = null;
            }

            @Override
            public void onAdShown() {
                // Called when an ad is shown.
            }

            @Override
            public void onAdDismissed() {
                // Called when ad is dismissed.
                mInterstitialAd = null;
                // Performs the back navigation the ad interrupted, then lets the timer load the
                // next ad.
                getSupportFragmentManager().popBackStack();
                itsReclam = false;
                SetRec();
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            @Override
            public void onLeftApplication() {
                // Called when user is about to leave application (e.g., to go to the browser), as a result of clicking on the ad.
            }

            @Override
            public void onReturnedToApplication() {
                // Called when user returned to application after click.
            }

            @Override
            public void onImpression(@Nullable final ImpressionData impressionData) {
                // Called when an impression is recorded for an ad.
            }
        });

        mInterstitialAd.loadAd(adRequest);
    }

    private void loadBanner() {
        final String adUnitId = getString(R.string.yandex_banner_ad);
        mBannerAdView.setAdUnitId(adUnitId);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to dp for the sticky size. Example: 1080 px at density 2.75 gives 392.7,
        // which truncates to a 392 dp banner.
        float widthDp = outMetrics.widthPixels / density;
        int adWidth = (int) widthDp;
        AdSize adSize = AdSize.stickySize(adWidth);
        mBannerAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        mBannerAdView.loadAd(adRequest);
    }
}
