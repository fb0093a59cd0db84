/*
 * Robolectric tests that drive the phrasebook through MainActivity and check its views against the
 * phrasebook's SQLite table frazy. Before each test a fresh activity is built, a writable database
 * is opened through DbHelper and the Phrasebook card is clicked. The helpers click a view, run
 * pending main-looper work and return the phrase list container, so each test can assert on rows
 * right after navigating. Tests that need particular data write it with SQL before opening a
 * screen, and read the selected flag back with selected() after a click.
 */
package com.selletro;

import android.content.ClipboardManager;
import android.content.res.AssetFileDescriptor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The phrasebook, opened from the home screen's Phrasebook card. */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

    private MainActivity activity;
    /**
     * Handle on the database the screens read, so rows written here show up in the lists opened
     * afterwards.
     */
    private SQLiteDatabase db;

    @Before
    public void openPhrasebook() {
        // setup() carries the activity through create, start and resume, so its views exist before
        // the click below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = new DbHelper(activity).getWritableDatabase();
        activity.findViewById(R.id.goPhrashebook).performClick();
        // Runs the main-looper work posted by the click, so the phrasebook fragment is attached
        // before any test looks up its views.
        shadowOf(getMainLooper()).idle();
    }

    private View screen() {
        // Root view of the fragment currently in main_conteiner; requireView throws if that
        // fragment has no view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_conteiner).requireView();
    }

    private ViewGroup click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
        // The phrase rows are looked up after idling, since the list is only filled once the
        // posted work has run.
        return activity.findViewById(R.id.mainLinerLayout);
    }

    private ViewGroup openTopic(int row) {
        // row is a child index in titlesLayout: in these tests 1 opens Greetings and 2 the topic
        // whose second phrase is "The menu, please.".
        return click(((ViewGroup) activity.findViewById(R.id.titlesLayout)).getChildAt(row));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private long selected(int id) {
        // longForQuery returns the first column of the first row and throws if no row has this
        // _id.
        return DatabaseUtils.longForQuery(db, "SELECT selected FROM frazy WHERE _id = ?",
                new String[]{String.valueOf(id)});
    }

    @Test
    public void topicListShowsTheTopicsWithTheirTeasers() {
        ViewGroup topics = activity.findViewById(R.id.titlesLayout);
        assertEquals(4, topics.getChildCount());
        assertEquals("Greetings", text(topics.getChildAt(1), R.id.razTitle));
        assertEquals("Directions", text(topics.getChildAt(3), R.id.razTitle));
        assertNotNull(((ImageView) topics.getChildAt(3).findViewById(R.id.imageBG)).getDrawable());
    }

    @Test
    public void topicListsItsPhrasesWithTheHeaderCounts() {
        // Phrase 2 is marked before the topic opens, so the header shows 1 favourite out of the
        // topic's 3 phrases.
        db.execSQL("UPDATE frazy SET selected = 1 WHERE _id = ?", new Object[]{2});
        ViewGroup phrases = openTopic(1);
        assertEquals("Greetings", activity.getTitle().toString());
        assertEquals(3, phrases.getChildCount());
        assertEquals("Hello!", text(phrases.getChildAt(0), R.id.mFraza));
        assertEquals("Здравствуйте!", text(phrases.getChildAt(0), R.id.mPerevod));
        assertEquals("1", text(screen(), R.id.favoriteView));
        assertEquals("3", text(screen(), R.id.allWordsView));
    }

    @Test
    public void speakPlaysTheRowsSound() throws Exception {
        // Every file-descriptor source becomes "asset at <offset>", so the source built below for
        // sounds_raz/2.mp3 equals the one the player is given for the second row.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        DataSource sound;
        try (AssetFileDescriptor asset = activity.getAssets().openFd("sounds_raz/2.mp3")) {
            sound = DataSource.toDataSource("asset at " + asset.getStartOffset());
        }
        // Gives the shadow player a 1000 ms duration and no preparation delay for this source.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each shadow player as it is created; the last one is taken as the player made
        // by the click.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        openTopic(1).getChildAt(1).findViewById(R.id.speackBtn).performClick();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(sound, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void copyPutsThePhraseOnTheClipboard() {
        openTopic(2).getChildAt(1).findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("The menu, please.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is checked exactly as the app spells it.
        assertEquals("copyed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteSetsAndClearsTheMarkAndTheCount() {
        // The code numbers the stars 5000 + row on the first build.
        View star = openTopic(1).getChildAt(0).findViewById(5000);
        // No looper idling follows the click, so the row update, header count and toast are
        // expected synchronously.
        star.performClick();
        assertEquals(1, selected(1));
        assertEquals("1", text(screen(), R.id.favoriteView));
        assertEquals("Favorites +1", ShadowToast.getTextOfLatestToast());

        // A second click on the same star clears the mark and lowers the count again.
        star.performClick();
        assertEquals(0, selected(1));
        assertEquals("0", text(screen(), R.id.favoriteView));
        assertEquals("Favorites -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesButtonListsTheFavouritesOfEveryTopic() {
        db.execSQL("UPDATE frazy SET selected = 1 WHERE _id IN (?, ?)", new Object[]{1, 4});
        // Clicking the rateAppBtn view opens the favourites list, titled Favorites.
        ViewGroup phrases = click(screen().findViewById(R.id.rateAppBtn));
        assertEquals("Favorites", activity.getTitle().toString());
        assertEquals(2, phrases.getChildCount());
        assertEquals("Hello!", text(phrases.getChildAt(0), R.id.mFraza));
        assertEquals("A cup of coffee, please.", text(phrases.getChildAt(1), R.id.mFraza));
        assertEquals("2", text(screen(), R.id.favoriteView));
    }

    @Test
    public void favouriteIsRefusedOnceTheCapIsReached() {
        // 300 extra selected rows in category title_9 raise the favourite count to 300, so the
        // star click on phrase 1 is refused and its flag stays 0.
        for (int i = 0; i < 300; i++) {
            db.execSQL("INSERT INTO frazy (fraza, cat, selected) VALUES (?, ?, 1)", new Object[]{"extra " + i, "title_9"});
        }
        openTopic(1).getChildAt(0).findViewById(5000).performClick();
        assertEquals(0, selected(1));
        assertEquals(activity.getString(R.string.max_300_fraz), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void learnedMarkShowsFromALearnedCountOfFive() {
        // Phrase 1 gets a learned count of 5 and phrase 2 a count of 4, so only the first row
        // shows the learned mark.
        db.execSQL("UPDATE frazy SET learned = ? WHERE _id = ?", new Object[]{5, 1});
        db.execSQL("UPDATE frazy SET learned = ? WHERE _id = ?", new Object[]{4, 2});
        ViewGroup phrases = openTopic(1);
        assertNotNull(((ImageView) phrases.getChildAt(0).findViewById(R.id.imgLearned1)).getDrawable());
        assertNull(((ImageView) phrases.getChildAt(1).findViewById(R.id.imgLearned1)).getDrawable());
    }
}
