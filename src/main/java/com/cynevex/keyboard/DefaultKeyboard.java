/*
 * A keyboard laid out as a vertical stack of rows inside a top-padded container; the row list and
 * the container's children are kept in the same order. When both the developer config flag and the
 * touch-debug flag are on, the container is wrapped in a gesture overlay that draws touch strokes,
 * and getView returns that wrapper instead. The key action listener is stored here and fetched by
 * keys when they are pressed.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynevex.ime.Config;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.modules.KeyboardModule;
import com.cynevex.modules.ViewModule;

import java.util.ArrayList;
import java.util.List;

import znq.android.utils.Utils;

public class DefaultKeyboard implements Keyboard
{
    private static boolean SHOW_TOUCH_DEBUG = false;
    
    /**
     * Computed once at class load from the running service, so the service must exist before this
     * class is first used. It is 8 dip converted and rounded to pixels, and is applied to the top
     * only.
     */
    public static final int TOP_BOTTOM_PADDING_IN_PX = Math.round(Utils.getPixelsFromDip(CynevexInputMethodService.getInstance(), 8.0f));
    
    /*
     * Id 
     */
    private int id = -1;
    
    private List<KeyboardRow> mKeyboardRows;
    
    private KeyboardModule mModule;
    
    private LinearLayout mViewContainer;
    
    private ViewGroup mKeyboardContainer;
    
    private OnKeyboardActionListener mKeyboardActionListener;
    
    public DefaultKeyboard(KeyboardModule module)
    {
    	super();
    	
        mModule = module;
        
        mKeyboardRows = new ArrayList<KeyboardRow>();
        
        Context context = CynevexInputMethodService.getInstance();
        // Given the row list instance that addRow and removeRow change.
        mViewContainer = new KeyboardView(context, mKeyboardRows);
        
        mViewContainer.setOrientation(LinearLayout.VERTICAL);
        mViewContainer.setBackgroundResource(R.drawable.cm_main_background);
        
        mViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mViewContainer.setPadding(0, TOP_BOTTOM_PADDING_IN_PX, 0, 0);
        
        // Rows always go into mViewContainer; mKeyboardContainer is the outermost view, and the
        // two differ only when the debug overlay wraps the container.
        mKeyboardContainer = mViewContainer;
        
        if(Config.DEVELOPING && SHOW_TOUCH_DEBUG)
		{
        	GestureOverlayView gestureOverlayView = new GestureOverlayView(context);
        	gestureOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gestureOverlayView.addView(mViewContainer);
			// Drawn strokes fade after 1000 ms, and multiple-stroke mode keeps several traces at
			// once.
			gestureOverlayView.setFadeOffset(1000);
			gestureOverlayView.setGestureVisible(true);
			gestureOverlayView.setGestureColor(0x22e3e6e9);
			gestureOverlayView.setUncertainGestureColor(0x11e3e6e9);
			gestureOverlayView.setGestureStrokeWidth(Utils.getPixelsFromDip(context, 5));
			gestureOverlayView.setGestureStrokeLengthThreshold(1f);
			gestureOverlayView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
			mKeyboardContainer = gestureOverlayView;
		}
    }
    
    public DefaultKeyboard(int id, KeyboardModule module)
    {
    	this(module);
    	
        this.id = id;
    }
    
    @Override
    public int getId()
    {
        return id;
    }
    
    @Override
    public View getView()
    {
        return mKeyboardContainer;
    }
    
    @Override
    public void addRow(KeyboardRow newKeyboardRow)
    {
        // List order and view order stay in step because both appends happen together.
        mKeyboardRows.add(newKeyboardRow);
        
        mViewContainer.addView(newKeyboardRow.getView());
    }
    
    @Override
    public void removeRow(KeyboardRow theRow)
    {
        // Removing a row that is not present changes neither the list nor the view.
        mKeyboardRows.remove(theRow);
        
        mViewContainer.removeView(theRow.getView());
    }
    
    @Override
    public KeyboardRow getRowAt(int idx)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to the row count minus one.
        return mKeyboardRows.get(idx);
    }
    
    @Override
    public ViewModule getModule()
    {
        return mModule;
    }
    
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener theListener)
    {
    	mKeyboardActionListener = theListener;
    }
    
    @Override
    public OnKeyboardActionListener getOnKeyboardActionListener()
    {
    	return mKeyboardActionListener;
    }
    
    @Override
    public void setBackgroundResource(int res)
    {
    	// Changes only the inner container, not the debug overlay.
    	mViewContainer.setBackgroundResource(res);
    }
}
