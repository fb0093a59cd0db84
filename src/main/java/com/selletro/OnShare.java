/*
 * Builds a plain-text SEND intent holding the share message followed by the app_id string, and
 * starts it through a chooser from the caller's context.
 */
package com.selletro;

import android.content.Context;
import android.content.Intent;

/**
 * Offers the app's store address through the system share sheet.
 */
public class OnShare {

    public void OnClickShare(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_text) + " " + context.getString(R.string.app_id));
        // The chooser shows the app picker on every share, even when the user has a default app
        // for it.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share)));
    }
}
