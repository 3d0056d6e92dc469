package com.cynevex.track;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cynevex.ime.R;
import com.cynevex.cynevex.CynevexWidget;

/**
 * Base class for a Cynevex Bar Widget
 */

public abstract class CynevexBarWidget extends HorizontalScrollView
{
	/**
	 * Extra scroll height, in dip.
	 */
	public static final int EXTRA_SCROLL_HEIGHT_IN_DIP = 13;
	
	protected LinearLayout mContentView;
	
	protected CynevexBarWidget(final Context context)
	{
		super(context);
		initLayout(context);
	}
	
	private void initLayout(final Context context)
	{
		/*Prevents scroll bars from showing up*/
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		setBackgroundResource(R.drawable.tr_single_track_background);
		final int barHeight = getResources().getDimensionPixelSize(R.dimen.cynevex_bar_widget_height_without_icons);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		mContentView = createContainer();
	}
	
	protected LinearLayout createContainer()
	{
		LinearLayout contentView = (LinearLayout) View.inflate(getContext(),
				R.layout.cynevex_bar_widget, this).findViewById(R.id.cynevex_container);

		return contentView;
	}
	
	/**
	 * Adds a Cynevex widget to the CynevexBarWidget.
	 * @param cynevex the widget to add
	 */
	public final void addCynevexWidget(final CynevexWidget cynevex)
	{
		mContentView.addView(cynevex);
	}
	
	public void removeCynevexWidget(final CynevexWidget cynevex)
	{
		mContentView.removeView(cynevex);
	}
	
	protected void moveCynevexWidget(final int oldCynevexPositionInTrack, final int newCynevexPositionInTrack)
	{
		// oldCynevexPositionInTrack must be a valid child index, otherwise getChildAt returns null
		// and getLeft throws.
		final View cynevexWidget = mContentView.getChildAt(oldCynevexPositionInTrack);
		/*
		 * Estimate new position and smooth-scroll to it.
			*/
		final int left = cynevexWidget.getLeft();
		final int width = cynevexWidget.getWidth();
		int newScrollX = 0;
		if(newCynevexPositionInTrack > oldCynevexPositionInTrack)
		{
			newScrollX = left;
			smoothScrollTo(newScrollX, 0);
		}else
		{
			// Moving left scrolls two widget widths before the old position so the widget's new
			// spot stays in view; a negative result just scrolls to the start.
			newScrollX = left-(width*2);
			smoothScrollTo(newScrollX, 0);
		}
		
		// The view is removed before being re-added because a view may have only one parent at a
		// time.
		mContentView.removeViewAt(oldCynevexPositionInTrack);
		mContentView.addView(cynevexWidget,newCynevexPositionInTrack);
	}
	
	public final void removeAllSiines()
	{
		mContentView.removeAllViews();
	}
	
	public void setContentBackground(final int resourceId)
	{
		setBackgroundResource(resourceId);
	}
	
	/**
	 * Sets the scroll position of the bar to the start position
	 */
	public void reset()
	{
		scrollTo(0, 0);
	}
}
