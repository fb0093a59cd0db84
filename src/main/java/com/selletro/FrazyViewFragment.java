/*
 * Shows a list of phrases from the frazy table. The list holds either one category, taken from the
 * "catt" preference, or, when that value is "title_0", every phrase marked selected. All matching
 * rows are read into parallel lists when the view is created. One row view is then inflated per
 * phrase, with play, copy and favourite controls. Toggling a favourite writes the selected flag
 * straight back to the table and updates the counter text. One MediaPlayer serves every play
 * button; onPause releases it and onResume recreates it. onPause also checks two preference ints
 * and, when both are 1, pops the back stack and clears one of them.
 */
package com.selletro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;

public class FrazyViewFragment extends Fragment {
    private MediaPlayer mediaPlayer;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private Context thisC;
    /**
     * Parallel lists filled from the same cursor, so index s in each refers to the same row.
     */
    private ArrayList<String> slovo, perevod, mp3;
    /**
     * Also parallel to the string lists. selected holds the favourite flag (1 means favourite) and
     * itsLearnd holds the learned counter.
     */
    private ArrayList<Integer> getid,selected,itsLearnd;
    /**
     * countID rises once per built row and offsets the favourite button ids. countSelecteds is
     * refilled from the table on every favourite toggle.
     */
    private int countID = 0,countSelecteds;
    private TextView allFavView;
    private DbHelper nDBHelper;
    private SQLiteDatabase nDb;
    View rootView;
    private SharedPreferences sPref;
    /**
     * Number of favourites inside the current category. The favourite listener changes it locally
     * by one instead of re-querying.
     */
    int allFavor;
    private final String SAVE_AD = "reklam";

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String catt = sPref.getString("catt", "title_1");
        String toolbarTitle = sPref.getString("tit", requireActivity().getString(
                R.string.grammar));
        requireActivity().setTitle(toolbarTitle);
        rootView = inflater.inflate(R.layout.fragment_slova_view, container, false);
        thisC = getContext();
        mediaPlayer = new MediaPlayer();
        nDBHelper = new DbHelper(this.getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        Cursor c;

        // "title_0" is the favourites view, so it lists selected rows from every category rather
        // than one category.
        if(catt.equals("title_0")){
            c = nDb.rawQuery("SELECT * FROM frazy WHERE selected = 1", null);
        }else{
            c = nDb.rawQuery("SELECT * FROM frazy WHERE cat=?", new String[]{catt});
        }

        // On an empty result isAfterLast is already true, so the loop is skipped and the lists
        // stay empty.
        c.moveToFirst();
        slovo = new ArrayList<>();
        perevod = new ArrayList<>();
        mp3 = new ArrayList<>();
        getid = new ArrayList<>();
        selected = new ArrayList<>();
        itsLearnd = new ArrayList<>();
        while (!c.isAfterLast()) {
            // Columns are read by position: 0 id, 1 phrase, 2 translation, 3 sound name, 5
            // selected flag, 6 learned counter. Column 4 is not read.
            int id = c.getInt(0);
            String slov = c.getString(1);
            String perev = c.getString(2);
            String mp = c.getString(3);
            int selects = c.getInt(5);
            int its = c.getInt(6);

            getid.add(id);
            slovo.add(slov);
            perevod.add(perev);
            mp3.add(mp);
            selected.add(selects);
            itsLearnd.add(its);

            c.moveToNext();
        }
        // Taken before close, since a closed cursor can no longer be asked for its count.
        int countSlovo = c.getCount();
        c.close();
        allFavor = 0;
        final Cursor allFavs = nDb.rawQuery("SELECT _id FROM frazy WHERE selected = 1 AND cat =?", new String[]{catt});
        allFavor = allFavs.getCount();
        allFavs.close();
        allFavView = rootView.findViewById(R.id.favoriteView);
        TextView allWordsView = rootView.findViewById(R.id.allWordsView);
        // In favourites mode every listed row is a favourite, so the favourite counter shows the
        // list size.
        if(catt.equals("title_0")){
            allFavView.setText(""+countSlovo);
        }else{
            allFavView.setText(""+allFavor);
        }

        allWordsView.setText(""+countSlovo);

        LinearLayout mainL = rootView.findViewById(R.id.mainLinerLayout);
        for (int s = 0; s <= slovo.size()-1; s++) {
            // Effectively final copy of the index, so the click lambdas can capture it.
            final int order = s;
            View cstmView = getLayoutInflater().inflate(R.layout.frazy_view, null);
            TextView tvslov = cstmView.findViewById(R.id.mFraza);
            TextView tvperev = cstmView.findViewById(R.id.mPerevod);
            ImageView speakBtn = cstmView.findViewById(R.id.speackBtn);
            ImageView copyBtn = cstmView.findViewById(R.id.copyBtn);
            ImageView imgLearn = cstmView.findViewById(R.id.imgLearned1);
            SparkButton spb = cstmView.findViewById(R.id.spark_button2);
            final LinearLayout btnLinear = cstmView.findViewById(R.id.btnsLayout);

            tvslov.setText(slovo.get(s));
            tvperev.setText(perevod.get(s));

            // A phrase counts as learned once its counter reaches 5 or more.
            if(itsLearnd.get(s)>=5){
                imgLearn.setImageResource(R.drawable.ic_learned_yellow);
            }
            speakBtn.setOnClickListener(view -> {
                btnLinear.setBackgroundResource(R.drawable.radius_two_bg_ellow_2);
                String filepath = "sounds_raz/";
                // The path is built from the row id, not from the mp3 column; for example, id 42
                // gives "sounds_raz/42.mp3".
                String mpx = filepath+getid.get(order)+".mp3";
                playSound(thisC, mpx);
                // Restores the normal background after 1000 ms. Copy does the same after 250 ms.
                new Handler().postDelayed(() -> btnLinear.setBackgroundResource(R.drawable.radius_two_bg_ellow), 1000);
            });
            clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            copyBtn.setOnClickListener(view -> {
                btnLinear.setBackgroundResource(R.drawable.radius_two_bg_ellow_3);
                clipData = ClipData.newPlainText("text", slovo.get(order));
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(thisC, "copyed", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(() -> btnLinear.setBackgroundResource(R.drawable.radius_two_bg_ellow), 250);

            });



            // countID and s rise together, so the first row's button gets id 5000 and its row view
            // gets 6000.
            spb.setId(5000+countID);
            final int _id = getid.get(s);
            if (selected.get(s) == 1){
                spb.setChecked(true);
            }
            spb.setEventListener(new SparkEventListener() {
                @Override
                public void onEvent(ImageView button, boolean buttonState) {

                    // Counts favourites across all categories before the update, which is what the
                    // 300 cap is checked against.
                    final Cursor allFavs = nDb.rawQuery("select _id from frazy WHERE selected = 1 ", null);
                    countSelecteds = allFavs.getCount();
                    allFavs.close();
                    if (buttonState) {
                        // favourites are capped across all categories
                        if (countSelecteds < 300){
                            if(catt.equals("title_0")){
                                // The fresh global count plus this row; for example, 12 selected
                                // before the tap shows 13.
                                countSelecteds = countSelecteds+1;
                                allFavView.setText(""+countSelecteds);
                            }else{
                                allFavor = allFavor+1;
                                allFavView.setText(""+allFavor);
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("selected",1);
                            nDb.update("frazy", cv, "_id = ?", new String[]{String.valueOf(_id)});
                            Toast.makeText(thisC, getString(R.string.favorites)+" +1", Toast.LENGTH_SHORT).show();

                        }else{
                            // Cap reached, so the row is not written and the button is reset to
                            // unchecked.
                            Toast.makeText(thisC, getString(R.string.max_300_fraz), Toast.LENGTH_SHORT).show();
                            spb.setChecked(false);
                        }
                    } else {
                        // The count read above still includes this row; for example, 12 selected
                        // shows 11 after unchecking.
                        if(catt.equals("title_0")){
                            countSelecteds = countSelecteds-1;
                            allFavView.setText(""+countSelecteds);
                        }else{
                            allFavor = allFavor-1;
                            allFavView.setText(""+allFavor);
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("selected",0);
                        nDb.update("frazy", cv, "_id = ?", new String[]{String.valueOf(_id)});
                        Toast.makeText(thisC, getString(R.string.favorites)+" -1", Toast.LENGTH_SHORT).show();
                        spb.setChecked(false);
                    }
                }

                @Override
                public void onEventAnimationEnd(ImageView button, boolean buttonState) {

                }

                @Override
                public void onEventAnimationStart(ImageView button, boolean buttonState) {

                }
            });


            // Row views get ids starting at 6000, separate from the 5000 range used for the
            // buttons.
            cstmView.setId(6000+s);
            countID++;
            mainL.addView(cstmView);

        }
        return rootView;
    }//end create
    /**
     * Reuses the single player by resetting it first. Assets are opened by descriptor with an
     * offset and length because they live inside the package file. A failure is only logged, and
     * then nothing is started. The player must be non-null, so this relies on onResume
     * recreating it after onPause released it.
     */
    private void playSound(Context context, String fileName) {
        // Clears any previous source so the same player can take a new file.
        mediaPlayer.reset();
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(fileName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // onPause releases and nulls the player, so it is rebuilt here before play buttons can be
        // pressed again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The player is released first, so sound stops whenever the fragment leaves the
        // foreground.
        releaseMP();
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int reklam = sPref.getInt(SAVE_AD, 0);
        int rekload = sPref.getInt("rekload", 0);
        // Acts only when both preference ints are exactly 1; any other value, including the
        // default 0 for a missing key, leaves the back stack alone.
        if(reklam ==1 && rekload ==1) {
            requireActivity().getSupportFragmentManager().popBackStack();
            // Resetting SAVE_AD to 0 means the pop happens once, until that flag is set to 1
            // again.
            SetRec();
        }

        super.onPause();

    }
    @Override
    public void onDestroyView() {
        // onCreateView opens a new helper each time the view is built, so it is closed here.
        nDBHelper.close();
        super.onDestroyView();
    }

    /**
     * Nulls the field after release so that onResume's null check creates a fresh player.
     */
    private void releaseMP() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void SetRec(){
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVE_AD, 0);
        // apply writes the preference asynchronously, while the in-memory value changes at once.
        ed.apply();
    }
}
