/*
 * Creates a WebView in code, with no layout, loads the app_id string as its address and returns it
 * as the fragment's whole view.
 */
package com.selletro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the app's store page, R.string.app_id, in the app.
 */
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh WebView is built each time the view is created, so the page loads again whenever
        // the view is rebuilt.
        WebView webView = new WebView(requireContext());
        webView.loadUrl(getString(R.string.app_id));
        return webView;
    }
}
