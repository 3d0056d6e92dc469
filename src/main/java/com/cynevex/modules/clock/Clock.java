/*
 * Hosts a ClockView as the content of a slider module: the constructor inflates the view, tints
 * the module with the TIME domain colour and gives the view the module's text composer. On each
 * show, the view's selection is cleared and its size is recomputed from the screen width and the
 * current orientation.
 */
package com.cynevex.modules.clock;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.DomainColours;
import com.cynevex.ui.views.SliderModule;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

public final class Clock extends SliderModule
{
	private ClockView mClockView;
	
	public Clock()
	{
		CynevexInputMethodService sims = CynevexInputMethodService.getInstance(); 
		Context serviceContext = sims;
		this.addSyntaxBar( "syntax_clock_1" );
		this.addSyntaxBar( "syntax_clock_2", true );

		
		this.setBackgroundColour(DomainColours.get("TIME"));
		this.mClockView = (ClockView)View.inflate( serviceContext, R.layout.module_clock, null );
		this.setContentView(this.mClockView, Gravity.CENTER_HORIZONTAL);
		
		this.mClockView.setTextComposer(this.getTextComposer());
	}
	
	/**
	 * In landscape the height fills the parent; otherwise it takes the given height. Both branches
	 * pass that height on as the clock size, and both edit the view's existing layout params
	 * object in place.
	 */
	private void resize(final int width, final int height_ignored, final boolean rotated)
	{
		DebugLog.logMethodVerbose( height_ignored );
		ViewGroup.LayoutParams viewContainerLayoutParams = this.mClockView.getLayoutParams();
		
		if( rotated == true )
		{
			viewContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT; 
			viewContainerLayoutParams.width = width; 
		}
		else
		{
			viewContainerLayoutParams.height = height_ignored; 
			viewContainerLayoutParams.width = width;
		}		

		final int clockSize = height_ignored;
		this.mClockView.resize( clockSize );
		
	}
	
	@Override
	public final void onShow()
	{
		super.onShow();
		if( this.mClockView != null )
		{	
			this.mClockView.reset();
		}
		
		CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
		CynevexConfiguration config = sims.getConfiguration();
		
		final int orientation = config.getOrientation();
		int width = Utils.getScreenWidth(sims);
		// Only portrait and landscape resize the view; any other orientation value keeps the
		// previous size.
		switch( orientation )
		{
			// portrait
			case Configuration.ORIENTATION_PORTRAIT:
			{
				this.resize( width,
							(int) (width * 0.8333333f),
							false
							);
				break;
			}
			// landscape
			case Configuration.ORIENTATION_LANDSCAPE:
			{
				// Landscape gives the clock half the screen width. A 1080 px screen yields a 540
				// px width and a clock size of about 450 px, against about 900 px in portrait.
				width = width/2;
				this.resize( width,
							(int) (width * 0.8333333f),
							true
							);
				
				break;
			}
			
				
		}
	}
	
}
