/*
 * One clickable entry of the syntax bar, inflated from a layout and bound to a Cynevex. Its label
 * and text come from the cynevex. Each click goes first to the listener and then to the
 * WerdLearner's incrementWerdAsync for that cynevex.
 */
package com.cynevex.track.syntax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.CynevexListener;
import com.cynevex.textmanager.WerdLearner;

import java.util.List;

public final class SyntaxCynevexWidget extends CynevexWidget implements View.OnClickListener,
	CynevexConnection {

    /**
     * Fetched from the service's singleton when the class loads, so that instance must already
     * exist before the first widget is built.
     */
    private static LayoutInflater inflater = (LayoutInflater) CynevexInputMethodService.getInstance()
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    private CynevexListener mCynevexListener;

    private WerdLearner learner;

    private String mText;

    public static SyntaxCynevexWidget build(Cynevex cynevex, CynevexListener cynevexListener,
	    WerdLearner werdLearner) {
	// The layout root must be a SyntaxCynevexWidget, or the cast fails; the listener and learner are
	// set here rather than through the constructor.
	SyntaxCynevexWidget result = (SyntaxCynevexWidget) inflater.inflate(R.layout.syntax_widget, null);

	result.setLearner(werdLearner);
	result.setCynevex(cynevex);
	result.mCynevexListener = cynevexListener;

	return result;
    }

    public SyntaxCynevexWidget(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public SyntaxCynevexWidget(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	// The widget handles its own clicks, so build must set the listener and learner before any
	// click arrives.
	setOnClickListener(this);
    }

    @Override
    public void setCynevex(Cynevex cynevex) {
	super.setCynevex(cynevex);
	List<Cynevex.Text> texts = cynevex.getTexts();

	if (texts != null && texts.size() > 0) {
	    // The label is the first text when there is one, and the cynevex's name otherwise.
	    mText = texts.get(0).text;
	} else {
	    mText = cynevex.getName();
	}
	overrideLabel(mText);
    }

    @Override
    public void onClick(View v) {
	mCynevexListener.onClick(this);
	Cynevex werd = getCynevex();
	learner.incrementWerdAsync(werd);
    }

    private void setLearner(WerdLearner learner) {
	this.learner = learner;
    }

    /**
     * No need for reset.
     */
    @Override
    public void reset() {
    }

    @Override
    public void incrementIndex() {
    }

    @Override
    public String getText() {
	// Returns the same string that setCynevex passed to overrideLabel.
	return mText;
    }

}
