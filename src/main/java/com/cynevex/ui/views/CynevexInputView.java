package com.cynevex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cynevex.textmanager.CynevexConnection;

/**
 * <p>
 * Acts as a connection to the actual view for gathering and delivering input.
 * </p>
 */
public class CynevexInputView extends View implements CynevexConnection {
	
	public CynevexInputView(Context context) {
		super(context);
	}
	
	public CynevexInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CynevexInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void reset() {
	}

	@Override
	public void incrementIndex() {
	}

	@Override
	public String getText() {
		return null;
	}

}
