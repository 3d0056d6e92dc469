/*
 * A tappable suggestion in the completion bar. build inflates it from its layout and attaches the
 * shared WerdLearner. setCynevex gives it its word and a flag saying whether the word is a
 * database completion. A click hands both to the TextManager and, for completions only, records
 * the use with the learner.
 */
package com.cynevex.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.textmanager.TextManager;
import com.cynevex.textmanager.WerdLearner;

public class CompletionWidget
       extends CynevexWidget
       implements View.OnClickListener
{
	/**
	 * Fetched from the service singleton when the class is first loaded, so that service must
	 * already exist.
	 */
	private static LayoutInflater inflater = (LayoutInflater)CynevexInputMethodService
	        .getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private final TextManager textManager;
	private boolean showingCompletionData;
	private WerdLearner werdLearner;

	public static CompletionWidget build(WerdLearner werdLearner)
	{
		final CompletionWidget completionWidget = (CompletionWidget)inflater.inflate(
									R.layout.completion_widget, null);
		completionWidget.setWerdLearner(werdLearner);

		return completionWidget;
	}

	public CompletionWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Called by layout inflation in build. The widget is its own click listener.
	 */
	public CompletionWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setIconEnabled(false);

		this.setOnClickListener(this);

		mTextView.setEllipsize(null);

		textManager = CynevexInputMethodService.getInstance().getTextManager();
	}

	public void onClick(View v)
	{
		final Cynevex werd = getCynevex();

		textManager.onCompletion(werd, showingCompletionData);

		// Track words are inserted without being counted with the learner.
		if (showingCompletionData)
		{
			werdLearner.incrementWerdAsync(werd);
		}
	}

	public void setCynevex(Cynevex cynevex, boolean showingCompletionData)
	{
		this.showingCompletionData = showingCompletionData;
		// Shows only the first text of the Cynevex.
		String text = cynevex.getTexts().get(0).text;
		setCynevexAndLabel(cynevex, text);
	}

	private void setWerdLearner(WerdLearner werdLearner)
	{
		this.werdLearner = werdLearner;
	}
}
