/*
 * Builds a module view with a syntax bar pinned to the top and a tracks area below it, driven by
 * the module object passed to the constructor. The constructor runs initLayout, which also loads
 * the syntax bar's track, and then loadModuleRules, which fills one static Properties set shared
 * by every instance. getView fills the tracks area from the object store the first time it finds
 * it empty, and refresh empties it to force a rebuild. onCynevexClicked maps a clicked track name
 * through the rules to a slot replacement, and a touch delegate sends touches in a strip at the
 * top of the tracks area to the syntax bar.
 */
package com.cynevex.modules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.DomainColours;
import com.cynevex.track.CynevexBarWidget;
import com.cynevex.track.Track;
import com.cynevex.track.TracksContainer;
import com.cynevex.track.syntax.SyntaxBarWidget;
import com.cynevex.ui.views.OffsetTouchDelegate;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

public final class TrackModule implements ViewModule {

    /* ------------------------------- Constants ------------------------------- */
    public static final String NAME_GREETING_MODULE = "Greeting";
    public static final String NAME_DAY_MODULE = "DayMod";
    public static final String NAME_PRESSURE_MODULE = "Pressure";
    public static final String NAME_EMOTICON_MODULE = "Emoticons";

    /* ------------------------------- Objects ------------------------------- */
    private com.cynevex.module.Module module;
    /**
     * Static, so it is loaded only by the first instance that finds it null; it is assigned before
     * load runs, so a failed read leaves an empty set that is never reloaded and every lookup
     * returns null.
     */
    private static Properties moduleRules;
    
    private RelativeLayout moduleView;
    private LinearLayout tracksView;
    
    private SyntaxBarWidget syntaxView;

    /* ------------------------------- Initialisation ------------------------------- */

    /* Constructor */
    public TrackModule(com.cynevex.module.Module module) {
        final long tStart = System.currentTimeMillis();
        
    	// Must be set before initLayout, which reads the module's domain and syntax track.
    	this.module = module;
    	
        initLayout();
        loadModuleRules();
        
        final long tTime = System.currentTimeMillis() - tStart;
        DebugLog.i("new TrackModule("+module.getName()+"): " + (tTime));
    }
    
    private void initLayout () {
    	CynevexInputMethodService inputMethodService = CynevexInputMethodService.getInstance();
    	
    	moduleView = new RelativeLayout(inputMethodService);
    	RelativeLayout.LayoutParams moduleViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	moduleView.setLayoutParams(moduleViewLayoutParams);
    	
    	syntaxView = new SyntaxBarWidget(inputMethodService);
    	syntaxView.setId(R.id.syntax_view);
    	
    	tracksView = new LinearLayout(inputMethodService){
			@Override
			public boolean dispatchTouchEvent (MotionEvent ev) {
				// The delegate sees each event before the children and, when it consumes one, the
				// children never receive it.
				return (getTouchDelegate()!=null && getTouchDelegate().onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
			}
    	};
    	tracksView.setId(R.id.track_view);
    	tracksView.setBackgroundResource(R.drawable.tr_general_background);
    	RelativeLayout.LayoutParams trackParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	// Define how to place the tracksView relative to the syntax bar
    	trackParams.addRule(RelativeLayout.BELOW, R.id.syntax_view);
    	tracksView.setLayoutParams(trackParams);
    	
    	// Runs before the bar is added to moduleView, so the bar already has its RelativeLayout
    	// params with the top rule.
    	initSyntaxView();
    	
    	// The tracks area is added first, so the syntax bar is drawn over it where they overlap.
    	moduleView.addView(tracksView);
    	moduleView.addView(syntaxView);
    	// Uses the module's domain colour, with black as the default.
    	moduleView.setBackgroundColor(DomainColours.get(module.getDomain(), Color.BLACK));
    }
    
    /* Retrieves and accumulates this module's views from each track. */
    @Override
    public final View getView () {
    	RelativeLayout result;
    	
        // A non-empty tracks area means the view was already built, so it is returned without
        // touching storage.
        if (tracksView.getChildCount() > 0) {
            result = moduleView;
        } else {
            try {
                Context context = CynevexInputMethodService.getInstance();
                ObjectStore store = ObjectStore.getInstance(context);
                
                // Add tracks to the container
                List<Track> moduleTracks = store.getTracks(module.getName());
                
                DebugLog.logMethodVerbose(moduleTracks.size());
                
                // First incarnation
                TracksContainer tmpTracksContainer = new TracksContainer(context, getName(), moduleTracks,
                    DomainColours.get(module.getDomain(), Color.BLACK));
                tracksView.addView(tmpTracksContainer.getView());
                
            } catch (Exception e) {
                // Any failure is only logged, and the same view is returned with an empty tracks
                // area, so the next getView call tries again.
                DebugLog.e("Could not build module view", e);
            }
            
            // Make sure they are on top
            syntaxView.scrollTo(0, 0);
            
            result = moduleView;
        }
        
        return result;
    }

    public final void refresh () {
    	// Emptying the tracks area is what makes getView build it again from storage.
    	tracksView.removeAllViews();
    	getView();
    }
    
    private void initSyntaxView () {
        // Have to set-up the syntax bar for this track
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
        ObjectStore objectStore = ObjectStore.getInstance(sims);
        try {
	        // Only the module's first syntax track, index 0, is shown.
	        long syntaxID = module.getSyntaxTrack(0);
	        Track t = objectStore.getTrack(syntaxID); // Retrieve the data from storage
	        
	        //      Set layout parms to define where syntax view is to be placed
	        ViewGroup.LayoutParams layoutParams = syntaxView.getLayoutParams();
	        int viewWidth = layoutParams.width;
	        int viewHeight = layoutParams.height;
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
	        // Pins the bar to the top of moduleView, above the tracks area that is laid out BELOW
	        // it.
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        syntaxView.setLayoutParams(params);
	        syntaxView.setTrack(t);
        } catch (RuntimeException e) {
        	// On a runtime failure the bar keeps its earlier layout params and gets no track.
        	DebugLog.e("Could not load syntax bar for "+(module==null?"null":module.getName()));
        }
    }

    private void loadModuleRules () {
        InputStream inputStream = null;
        if (moduleRules==null) {
            try {
                // Prepare streams for reading from file
                inputStream = getClass().getResourceAsStream("module_rules.properties");
                
                // Bind prepared streams to input streams
                moduleRules = new Properties();
                // A relative resource name resolves against this class's package.
                moduleRules.load(inputStream);
    
            } catch (IOException e) {
                DebugLog.e("Could not read module rules",e);
            } finally {
            	if (inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        DebugLog.e("Could not close module rules file", e);
                    }
                }
            }
        }
    }

    /* ------------------------------- Getters & Setters ------------------------------- */
    
    @Override
    public final String getName () { return this.module.getName(); }
    
    /**
     * Only the touch strip is rebuilt on rotation, because the syntax bar's hit rect may change.
     */
    @Override public final void onOrientationChanged (PropertyChangeEvent propertyChangeEvent) {
    	updateTopBarsTouchDelegate();
    }
    
    @Override
    public final void onHide () {
    }
    
    @Override
    public final void onShow () {
    	updateTopBarsTouchDelegate();
    	
        // Reset the tracks container
        if (tracksView.getChildCount() > 0) {
			// The cast relies on the first child being the TracksContainer view that getView
			// added.
			TracksContainer tracksContainer = ((TracksContainer)tracksView.getChildAt(0));
            tracksContainer.reset();
        }
    }
    
    private void updateTopBarsTouchDelegate () {
    	
    	// When the bar is gone the delegate is cleared on moduleView, and nothing is posted to the
    	// tracks area.
    	if (syntaxView.getVisibility()==View.GONE) {
    		// No bars displayed so reset the touch delegate
    		moduleView.setTouchDelegate(null);
    	} else {
	    	// Guard against keyboard view being off or near edge of screen
	    	tracksView.post(new Runnable() {
				@Override public void run () {
			    	// get keyboard view down near the bottom edge of the bottom-most widget
			    	int extraScrollHeightInPx = Utils.getPixelsFromDip(CynevexInputMethodService.getInstance(), CynevexBarWidget.EXTRA_SCROLL_HEIGHT_IN_DIP);
				    
				    final Rect r = new Rect();
				    syntaxView.getHitRect(r);
				    // Extend the touch delegate down a little
				    r.top = 0;
				    // The strip runs from the top of the tracks area down to the extra scroll
				    // height, across the syntax bar's hit-rect width.
				    r.bottom = extraScrollHeightInPx;
				    
				    // Passes zero offsets, unlike the keyboard module's negative left offset, so
				    // forwarded events keep their x position.
				    tracksView.setTouchDelegate(new OffsetTouchDelegate(r, syntaxView, 0, 0));
				}}
	    	);
    	}
    }    	      

    /* ------------------------------- Action Flow Control ------------------------------- */
    public final void onCynevexClicked (TracksContainer container, String track, String cynevex) {
        // Only tracks named in the rules file trigger a replacement; any other track name does
        // nothing.
        String tmpTargetTrack = moduleRules.getProperty(track);
        if (tmpTargetTrack != null) {
        	container.replaceTrackSlot(tmpTargetTrack);
        }
    }
}
