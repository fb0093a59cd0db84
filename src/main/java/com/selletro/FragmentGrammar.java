/*
 * Sets the activity title to the grammar string and inflates the fixed grammar layout; there is no
 * data or state.
 */
package com.selletro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The grammar section's screen.
 */
public class FragmentGrammar extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each screen sets its own title, so the toolbar shows whichever screen's view was created
        // last.
        requireActivity().setTitle(getString(R.string.grammar));
        return inflater.inflate(R.layout.fragment_grammar, container, false);
    }
}
