/*
 * Builds the feedback form view: it inflates the layout, keeps the text box and the history
 * checkbox in package-visible fields, and passes this fragment to the send and cancel button
 * listeners.
 */
package com.android.inputmethod.research;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.inputmethod.latin.R;

public class FeedbackFragment extends Fragment {

    /**
     * Set in onCreateView, so it stays null until the view has been created.
     */
    EditText feedbackContents;
    CheckBox includeHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false keeps the inflater from adding the view to container, because the
        // framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.research_feedback_fragment_layout,
                container, false);
        feedbackContents
                = (EditText) v.findViewById(R.id.research_feedback_contents);
        includeHistory
                = (CheckBox) v.findViewById(R.id.research_feedback_include_history);
        Button sendFeedback
                = (Button) v.findViewById(R.id.research_feedback_send_button);
        sendFeedback.setOnClickListener(new SendFeedbackListener(this));

        Button cancelFeedback
                = (Button) v.findViewById(R.id.research_feedback_cancel_button);
        cancelFeedback.setOnClickListener(new CancelFeedbackListener(this));

        return v;
    }
}
