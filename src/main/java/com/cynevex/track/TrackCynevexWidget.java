/*
 * Shows one cynevex inside a track and cycles through its texts. mNextOutput indexes the text that
 * getText returns, incrementIndex advances it with wraparound, and reset returns it to the first
 * text. Clicks and long-clicks go to the listener that build attaches; the XML constructors only
 * register this widget as its own click handler.
 */
package com.cynevex.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.CynevexListener;

import java.util.List;

public class TrackCynevexWidget extends CynevexWidget	implements View.OnClickListener,
															View.OnLongClickListener,
															CynevexConnection{
	
	private int mNextOutput;
	private CynevexListener mCynevexListener;
	/**
	 * Initialised once when the class loads, so the input method service instance must already
	 * exist by then.
	 */
	private static LayoutInflater inflater = ((LayoutInflater) CynevexInputMethodService.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	
	public static TrackCynevexWidget build(Cynevex cynevex, CynevexListener cynevexListener){
		// The layout's root must be a TrackCynevexWidget or this cast fails.
		TrackCynevexWidget result = (TrackCynevexWidget) inflater.inflate(R.layout.track_cynevex_widget, null);
		
		result.setBackgroundResource(R.drawable.tr_cynevex_background);
		result.setCynevex(cynevex);
		result.mCynevexListener = cynevexListener;
		
		return result;
	}

	
	public TrackCynevexWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TrackCynevexWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnClickListener(this);
		setOnLongClickListener(this);
	}
	
	/**
	 * On click the widget notifies its listener that it has been clicked
	 */
	@Override
	public void onClick(View v) {
		mCynevexListener.onClick(this);
		// getCynevex() is dereferenced here, before the null check below.
		EventLoggingFacility.getInstance().logCynevexUsed(getCynevex().getCategory());
		Cynevex cynevex = getCynevex();
		if (cynevex != null) {
			List<Cynevex.Text> texts = cynevex.getTexts();
			// Describe the next output.
			int n = texts.size();
			// This previews the following text without changing mNextOutput; with three texts and
			// mNextOutput at 2 it describes text 0.
			int nextOutput =
					(mNextOutput + 1) % n;
			Cynevex.Text text = texts.get(nextOutput);
			setContentDescription(text.text);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		return mCynevexListener.onLongClick(this);
	}

	@Override
	public void reset() {
		mNextOutput = 0;
		// The description is reset together with the index so it names the first text again.
		setContentDescription(getText());
	}

	
	@Override
	public String getText() {
		List<Cynevex.Text> texts = getCynevex().getTexts();
		Cynevex.Text text = texts.get(mNextOutput);
		return text.text;
	}

	
	@Override
	public void incrementIndex() {
		List<Cynevex.Text> texts = getCynevex().getTexts();
		int N = texts.size();
		// With three texts the index goes 0, 1, 2, then back to 0.
		mNextOutput = (mNextOutput + 1) % N;
	}

	@Override
	public void setCynevex(Cynevex cynevex) {
		super.setCynevex(cynevex);
		// Each new cynevex updates the description to match the text at the current index.
		setContentDescription(getText());	
	}

}
