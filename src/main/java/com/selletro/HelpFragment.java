/*
 * Builds the help screen and picks one of three background colours at random each time the view is
 * created. It wires three text actions: rate opens the URI held in the app_id string with a view
 * intent, while recommend and share both hand the context to OnShare.OnClickShare.
 */
package com.selletro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Random;

public class HelpFragment extends Fragment {


    public HelpFragment() {
        // Required empty public constructor
    }

    private final Random random = new Random();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        requireActivity().setTitle(getString(R.string.action_settings));

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        // nextInt(3) returns 0, 1 or 2, so exactly one of the three colour branches below runs.
        int rmm = this.random.nextInt(3);

        FrameLayout rBg = rootView.findViewById(R.id.rBg);
        if (rmm == 0) {
            rBg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red));
        }
        if (rmm == 1) {
            rBg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.violet));
        }
        if (rmm == 2) {
            rBg.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.yellow));
        }
        TextView rate = rootView.findViewById(R.id.textViewRate);
        TextView recommend = rootView.findViewById(R.id.textViewRecomend);
        TextView textViewShare = rootView.findViewById(R.id.textViewShare);

        rate.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The app_id string resource is parsed as a full URI, so it must hold a scheme for the
            // view intent to resolve.
            Uri data = Uri.parse(getString(R.string.app_id));
            intent.setData(data);
            startActivity(intent);
        });
        // Recommend and share run identical code, each creating a new OnShare per click.
        recommend.setOnClickListener(v -> {
            final OnShare onShare = new OnShare();
            onShare.OnClickShare(requireContext());

        });
        textViewShare.setOnClickListener(v -> {
            final OnShare onShare = new OnShare();
            onShare.OnClickShare(requireContext());

        });
        return rootView;
    }
}
