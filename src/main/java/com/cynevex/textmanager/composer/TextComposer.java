package com.cynevex.textmanager.composer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.CynevexListener;
import com.cynevex.textmanager.TextManager;

import java.util.LinkedList;
import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Class used to compose a text to be send to the system ime, specified by
 * interface.
 */

public final class TextComposer implements CynevexListener
{
	private static final int COLOR_BACKGROUND_HIGHLIGHTED = 0xFF0B9DFF;
	private static final Typeface composerLabelTypeface = Typeface.create("Droid Sans Regular", Typeface.BOLD);

	private final TextView mComposerView;
	
	/**
	 * Blocks updateComposerView(), it is set in case of a consecutive removal and addition of texts
	 * in order not to update the view twice.
	 */
	private boolean mBlockViewRefresh = false;
	private CynevexConnection mLastInput = null;
	private final List<String> mElements = new LinkedList<String>();
	
	public TextComposer(final Context context)
	{
		mComposerView = new TextView(context);
		ViewGroup.LayoutParams lp;
		//Weight=100000 means a VERY BIG number so that layout 
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100000);
		mComposerView.setLayoutParams(lp);
		mComposerView.setBackgroundResource(R.drawable.sl_textbox_view_background);
		
		mComposerView.setTextColor(COLOR_BACKGROUND_HIGHLIGHTED);
		mComposerView.setTextSize(18);
		mComposerView.setGravity(Gravity.CENTER_HORIZONTAL);
		mComposerView.setTypeface(composerLabelTypeface);
		mComposerView.setEllipsize(TextUtils.TruncateAt.START);
	}

	@Override
	public void onClick(CynevexConnection input)
	{
		onClick(input, false);
	}
	
	public void onClick(CynevexConnection input, boolean checkTextString) 
	{
		// The text is read before any reset, since resetLastInput() can reset the previous
		// connection and, when the same connection is tapped again, that is this one.
		final String text = input.getText();
		
		DebugLog.logMethodVerbose(text, input, mLastInput);

		/**
		 * This check just verifies whether the double clickability behaviour has to be
		 * managed or not
		 */
		if(mLastInput != input)
		{
			DebugLog.logMethodVerbose(mLastInput, input);
			resetLastInput();
		}
		
		/**
		 * Check if current text input is the last one into the composedText. If it is,
		 * this text has to be overwritten by the new one.
		 */
		if(mLastInput != null && mLastInput == input)
		{
			if(checkTextString && ((mLastInput.getText())).equals(input.getText()))
			{
				addElement(text);
			}else
			{
				updateCurrentElement(text);
			}
			
		}else
		{
			addElement(text);
		}
		
		// Set last, because removeLastElement() inside updateCurrentElement() clears mLastInput on
		// the way.
		mLastInput = input; /* An input has been explicitly added by the user so overwrite it */
	}
	
	/**
	 * Used to remove the selected input. If it is the last input to the list, it just removes right
	 * away.
	 */
	public boolean removeInput(CynevexConnection lastInput)
	{
		if(lastInput != mLastInput)
		{
			resetLastInput();
		}
		return removeLastElement();
	}
	
	private boolean addElement(String element)
	{
		boolean added = false;
		if(mElements.add(element))
		{
			updateComposerView();
			added = true;
		}
		return added;
	}
	
	/**
	 * The refresh is blocked across the remove and the add so the view is redrawn once, not with
	 * an intermediate shorter text.
	 */
	private boolean updateCurrentElement(String element)
	{
		mBlockViewRefresh = true;
		removeLastElement();
		boolean result = addElement(element);
		mBlockViewRefresh = false;
		updateComposerView();
		
		return result;
	}
	
	private boolean removeLastElement()
	{
		// Any removal ends the repeat-tap replacement, so the next tap always appends.
		mLastInput = null; /* It may because of a delete. It is not important the previous input anymore.
			*/
		boolean removed = false;
		final int size = mElements.size();
		if(size > 0)
		{
			mElements.remove(size-1);
			removed = true;
			updateComposerView();
		}
		return removed;
	}
	
	public void clear()
	{
		mElements.clear();
		updateComposerView();
	}
	
	/**
	 * Depending on the language, Gesture Keys (if any) may contain spaces or not.
	 * If language rely on white spaces, the method adds them when extremely necessary
	 */
	public String renderOutput()
	{
		final StringBuilder sb = new StringBuilder();
		final TextManager tm = (CynevexInputMethodService.getInstance()).getTextManager();
		char c;
		for (int i = 0; i < mElements.size(); i++) 
		{
			final String element = mElements.get(i);
			if(element.length() > 0)
			{
				c = element.charAt(0);
				// No space before the first element. Later ones get a space unless the text
				// manager says their first character takes none, e.g. elements "a", "b" give "a
				// b". Empty elements are skipped entirely.
				if (i > 0 && (tm.needPrecedingSpace(c) || !tm.needNoPrecedingSpace(c)))
					sb.append(" ");
				sb.append(element);
			}
		}
		return sb.toString();
	}
	
	public void updateComposerView()
	{
		if(!mBlockViewRefresh)
		{
			final String output = renderOutput();
			mComposerView.setText(output);
		}
	}
	
	public View getView()
	{
		return mComposerView;
	}

	public void onDelete()
	{
		resetLastInput();
		removeLastElement();
	}
	
	private void resetLastInput()
	{
		if(mLastInput!=null)
			mLastInput.reset();
	}
	
	@Override
	public boolean clickCausesNavigation(CynevexConnection cynevex) 
	{
		return false;
	}
	
	@Override
	public boolean onLongClick(CynevexConnection cynevex) 
	{
		return false;
	}
	
}
