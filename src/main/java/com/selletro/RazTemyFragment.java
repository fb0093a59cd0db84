/*
 * Lists phrasebook topics from the razgovornik table, sorted by cat, as inflated rows with an
 * asset image, and opens a shared FrazyViewFragment when one is tapped. Before navigating, it
 * stores the chosen category under "catt", the title under "tit", and 1 under "reklam" in MyPref;
 * MainActivity's back handler reads "reklam". onResume resets that flag and refreshes the lemons
 * count.
 */
package com.selletro;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RazTemyFragment extends Fragment {

    /**
     * One instance per view creation, reused by every topic row and by the favourites button.
     */
    FrazyViewFragment frazyViewFragment;
    private DbHelper nDBHelper;
    private ArrayList<String> vocabularyTitle;
    private ArrayList<String> vocabularyCat;
    private SQLiteDatabase nDb;

    private SharedPreferences sPref;

    View v;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_raz_temy, container, false);

        frazyViewFragment = new FrazyViewFragment();

        nDBHelper = new DbHelper(getContext());
        try {
            nDb = nDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        ImageButton favoritesBtn = v.findViewById(R.id.rateAppBtn);
        // SELECT * is read by position: 0 id, 1 title, 2 order, 3 cat.
        Cursor vocabulary = nDb.rawQuery("SELECT * FROM razgovornik ORDER BY cat", null);
        vocabulary.moveToFirst();
        vocabularyTitle = new ArrayList<>();
        vocabularyCat = new ArrayList<>();
        ArrayList<Integer> vocabulary_id = new ArrayList<>();
        ArrayList<Integer> vocabulary_order = new ArrayList<>();

        while (!vocabulary.isAfterLast()) {
            int id = vocabulary.getInt(0);
            String title = vocabulary.getString(1);
            int order = vocabulary.getInt(2);
            String cat = vocabulary.getString(3);
            vocabulary_id.add(id);
            vocabularyTitle.add(title);
            vocabularyCat.add(cat);
            vocabulary_order.add(order);

            vocabulary.moveToNext();
        }
        vocabulary.close();

        // Opens the phrase view with the fixed category "title_0" and the first topic's title.
        favoritesBtn.setOnClickListener(v -> {
            SetRec(1);
            SetCat("title_0");
            SetTitle(vocabularyTitle.get(0));
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            fragmentTransaction.replace(R.id.main_conteiner, frazyViewFragment, "frazyViewFragment");
            fragmentTransaction.addToBackStack("frazyViewFragment");
            fragmentTransaction.commit();
        });

        LinearLayout lin_lay = v.findViewById(R.id.titlesLayout);

        // Runs once per loaded topic, building one row per index.
        for (int i = 0; i <= vocabularyTitle.size() - 1; i++) {
            View child = getLayoutInflater().inflate(R.layout.raz_tama_view, null);
            ImageView imageBV = child.findViewById(R.id.imageBG);
            TextView title = child.findViewById(R.id.razTitle);

            title.setText(vocabularyTitle.get(i));

            // Получим информацию из папки assets:
            String way = "/assets/slovar_tizers/" + vocabularyCat.get(i) + ".jpg";
            try (InputStream stream = getClass().getResourceAsStream(way)) {
                Drawable image = Drawable.createFromStream(stream, null);
                imageBV.setImageDrawable(image);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Offsets the index to give each row its own view id.
            child.setId(6000 + i);
            // Copies the loop index into a final local so each click lambda keeps its own
            // position.
            final int temp_pos = i;

            child.setOnClickListener(v -> {
                SetRec(1);
                SetCat(vocabularyCat.get(temp_pos));
                SetTitle(vocabularyTitle.get(temp_pos));
                FragmentManager fm = requireActivity().getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.main_conteiner, frazyViewFragment, "frazyViewFragment");
                fragmentTransaction.addToBackStack("frazyViewFragment");

                fragmentTransaction.commit();
            });

            lin_lay.addView(child);
        }

        return v;
    }

    public void onResume() {
        // Clears the ad flag whenever this list is shown again, so leaving it does not trigger the
        // interstitial.
        SetRec(0);
        TextView lemonsView = v.findViewById(R.id.allLemonsView);
        int all = 0;
        Cursor user = nDb.rawQuery("SELECT lemons FROM settings WHERE _id = 1", null);
        user.moveToFirst();
        while (!user.isAfterLast()) {
            all = user.getInt(0);
            user.moveToNext();
        }
        user.close();

        lemonsView.setText(all + "");
        super.onResume();
    }

    public void onDestroyView() {
        // onCreateView opens a new helper each time the view is built, so it is closed here.
        nDBHelper.close();
        super.onDestroyView();
    }

    /**
     * Writes the same "reklam" key that MainActivity reads through SAVE_AD.
     */
    private void SetRec(int i) {
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("reklam", i);
        ed.apply();
    }

    private void SetCat(String what) {
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("catt", what);
        ed.apply();
    }

    private void SetTitle(String what) {
        sPref = requireActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("tit", what);
        ed.apply();
    }
}
