/*
 * A single keyboard key. Its view is a padded, weighted container wrapping an inner layout that
 * shows the label for the current keyboard state. The key registers itself with its keyboard's
 * module as a state listener, so each state change swaps in the matching label view. A click runs
 * the optional key action and then passes the key to the keyboard's action listener. A long click
 * does the same using the action's long-click result, except on a floating keyboard, where it acts
 * as a plain click.
 */
package com.cynevex.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.keyboard.actions.KeyAction;
import com.cynevex.modules.FloatingKeyboard;
import com.cynevex.textmanager.StateOutput;
import com.cynevex.textmanager.StateOutputMap;
import com.cynevex.ui.labels.StateLabel;
import com.cynevex.ui.labels.StateLabelMap;

import znq.android.utils.Utils;

public class DefaultKey implements Key
{
    private KeyboardRow mKeyboardRow;
    
    private Key.Type mKeyType;
    
    private LinearLayout mViewContainer;
    private LinearLayout mViewContent;
    
    private StateLabel<KeyboardState> mLabel;
    
    private StateOutput<KeyboardState> mOutput;
    
    private KeyAction mKeyAction;
    
    public DefaultKey(KeyboardRow owner)
    {
        this(owner, 1.0f);
    }
    
    /**
     * Weight sets the key's share of the row width: a layout width of 0 lets LinearLayout split
     * the row, so keys weighted 1 and 2 take one third and two thirds. The keyboard's module must
     * implement KeyboardState.KeyboardStateDispatcher, because the constructor casts it to
     * register this key.
     */
    public DefaultKey(KeyboardRow owner, float weight)
    {   
        mKeyboardRow = owner;
        
        mKeyType = Key.Type.DefaultKey;
        
        // The context comes from the running service, so keys can only be built after the
        // service's onCreate.
        Context context = CynevexInputMethodService.getInstance();

        final int keyHeightInPx = context.getResources().getDimensionPixelSize(R.dimen.default_key_height);

        mViewContainer = new DefaultKeyView(context);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeightInPx);
        
        lp.weight = weight;

        // One dip of padding on every side, rounded to whole pixels.
        final int leftRight = Math.round(Utils.getPixelsFromDip(context, 1.0f));
        final int topBottom = Math.round(Utils.getPixelsFromDip(context, 1.0f));
        
        mViewContainer.setPadding(leftRight, topBottom, leftRight, topBottom);
        
        mViewContainer.setLayoutParams(lp);
        
        // inner view
        mViewContent = new LinearLayout(context);
        // The inner view mirrors the container's pressed and other states, so its background
        // drawable follows presses on the container.
        mViewContent.setDuplicateParentStateEnabled(true);
        mViewContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        mLabel = new StateLabelMap<KeyboardState>(KeyboardState.class);
        
        mOutput = new StateOutputMap<KeyboardState>(KeyboardState.class);
        
        mViewContainer.setOnClickListener(this);
        mViewContainer.setOnLongClickListener(this);
        
        mViewContainer.addView(mViewContent);
        
        ((KeyboardState.KeyboardStateDispatcher) mKeyboardRow.getKeyboard().getModule()).addKeyboardStateListener(this);
    }
    
    public void setContentDescription(final CharSequence contentDescription)
    {
    	mViewContainer.setContentDescription(contentDescription);
    }
    
    
    @Override
    public View getView()
    {
        return mViewContainer;
    }
    
    @Override
    public void onKeyboardStateChanged(KeyboardState keyboardState)
    {
        updateView(keyboardState);
    }
    
    @Override
    public StateLabel<KeyboardState> getLabel()
    {
    	return mLabel;
    }
    
    @Override
    public void updateView(KeyboardState shiftState)
    {
        // Cleared before adding because a view can have only one parent and the key shows one
        // label at a time.
        mViewContent.removeAllViews();
        mViewContent.addView(mLabel.getView(shiftState));
    }
    
    @Override
    public void setKeyAction(KeyAction keyAction)
    {
        mKeyAction = keyAction;
    }
    
    /*
     * PRESSED LOGIC 
     */
    @Override
    public void onClick(View view)
    {
        // The action runs first, then the keyboard listener; the listener is called even when no
        // action is set.
        if(mKeyAction != null)
            mKeyAction.onClick(this);
        
        propagateKeyEvent();
    }
    
    @Override
    public boolean onLongClick(View view)
    {
        // On a floating keyboard a long press acts as a single click and is always consumed.
        if(mKeyboardRow.getKeyboard().getModule() instanceof FloatingKeyboard)
        {
            onClick(view);
            return true;
        }
        
        boolean eventHandledByKey = false;
        
        if(mKeyAction != null)
            eventHandledByKey = mKeyAction.onLongClick(this);

        propagateKeyEvent();
        
        // Resets the pressed state so the key is drawn released after the long press.
        getView().setPressed(false);
        
        // When this is false, the framework still delivers a click on release, so onClick may
        // follow.
        return eventHandledByKey;
    }
    
    @Override
    public StateOutput<KeyboardState> getOutput()
    {
    	return mOutput;
    }
    
    @Override
    public void setBackgroundResource(int resId)
    {
    	// Resource id 0 leaves the current background unchanged.
    	if(resId != 0)
    		mViewContent.setBackgroundResource(resId);
    }
    
    @Override
    public KeyAction getKeyAction()
    {
    	return mKeyAction;
    }
    
    @Override
    public KeyboardRow getKeyboardRow()
    {
    	return mKeyboardRow;
    }

    @Override
    public Type getType()
    {
        return mKeyType;
    }
    
    @Override
    public void setType(Type theType)
    {
        mKeyType = theType;
    }
    
    /*
     * Private methods 
     */
    private void propagateKeyEvent()
    {
    	Keyboard tmpKeyboard = getKeyboardRow().getKeyboard();
    	
    	OnKeyboardActionListener tmpActionListener = tmpKeyboard.getOnKeyboardActionListener();
    	
    	if(tmpActionListener != null)
    		tmpActionListener.onKey(this);
    }
    
    /**
     * Lets code that holds only the view reach the key behind it.
     */
    public class DefaultKeyView extends LinearLayout
    {
        DefaultKeyView(final Context context)
        {   
            super(context);
        }
        
        public DefaultKey getKey()
        {
            return DefaultKey.this;
        }
    }
}
