/*
 * A LinearLayout that catches the back key before the input method sees it and turns a full press
 * into the host activity's back action. setActivity must be called before a back release arrives,
 * because the release calls onBackPressed on that activity. Other keys, and back events that do
 * not follow the press-then-release pattern, go to the default handling.
 */
package com.android.inputmethod.research;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class FeedbackLayout extends LinearLayout {
    /**
     * The {@link Activity} that hosts this {@link ViewGroup}.
     */
    private Activity hostActivity;

    public FeedbackLayout(Context context) {
        super(context);
    }

    public FeedbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.hostActivity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Handles the back button before the input method gets to see it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Tracking the first down lets the matching up be recognized later, and
                    // returning true consumes the down so the input method does not act on it.
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    // Only an uncanceled up whose down was tracked by this view gets here, so key
                    // repeats and presses that began elsewhere fall through.
                    hostActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
