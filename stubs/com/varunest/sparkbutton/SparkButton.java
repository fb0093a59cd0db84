// Stand-in for the SparkButton library (com.varunest.sparkbutton), which no registry here serves:
// a star that a tap checks or unchecks, telling its listener the new state. No animation is drawn.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {

    private boolean checked;
    private SparkEventListener eventListener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (eventListener != null) {
                eventListener.onEvent(this, checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public void setEventListener(SparkEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
