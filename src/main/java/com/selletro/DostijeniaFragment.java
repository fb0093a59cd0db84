/*
 * Builds the achievements screen from two reads of the app database: the lemons column of settings
 * row 1 and the number of phrases whose learned count is at least 5. Both numbers go into
 * formatted string resources. The database is opened and closed inside onCreateView, so the
 * figures are as current as the last time the view was created.
 */
package com.selletro;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Achievements: the lemons of settings row 1 and the phrases learned, those with a learned count
 * of 5 or more (the mark that FrazyViewFragment shows).
 */
public class DostijeniaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(getString(R.string.achievements));
        View rootView = inflater.inflate(R.layout.fragment_dostijenia, container, false);
        // Getting the database runs DbHelper.onCreate on first use, so settings row 1 exists even
        // on a fresh install.
        SQLiteDatabase nDb = new DbHelper(requireContext()).getWritableDatabase();
        // longForQuery returns the first column of the first row and throws if no row matches,
        // rather than returning 0.
        long lemons = DatabaseUtils.longForQuery(nDb,
                "SELECT lemons FROM settings WHERE _id = ?", new String[]{"1"});
        // For example, learned 5 on phrase 3 and below 5 on every other phrase gives 1.
        long learned = DatabaseUtils.queryNumEntries(nDb, "frazy", "learned >= ?", new String[]{"5"});
        nDb.close();
        TextView lemonsView = rootView.findViewById(R.id.lemonsView);
        TextView learnedView = rootView.findViewById(R.id.learnedView);
        lemonsView.setText(getString(R.string.achievement_lemons, lemons));
        learnedView.setText(getString(R.string.achievement_learned, learned));
        return rootView;
    }
}
