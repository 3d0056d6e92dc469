package com.cynevex.track;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.inputmethod.core.module.tracks.edit.GalleryActivity;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.textmanager.TextManager;
import com.cynevex.ui.activities.ProxyActivity;
import com.cynevex.ui.activities.CynevexEditorActivity;

import syrabex.servlet.http.NotFoundException;

import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Compound control that shows Siines in direct manipulation format.
 */
public class TrackWidget extends CynevexBarWidget {

	/*
	 * The parent container for this widget.
	 */
	private final TracksContainer mParentContainer;

	/*
	 * The listener for Siines.
	 */
	private final TrackCynevexListener mCynevexListener;
	private final Track track;
	private final String moduleName;

	public TrackWidget(Context context, TracksContainer parent, String moduleName, Track track){
		
		super(context);
		
		this.mParentContainer = parent;

		this.moduleName = moduleName;
		/*
		 * Set up the listener wrapping the text manager
		 */
		TextManager textManager = CynevexInputMethodService.getInstance().getTextManager();
		// The listener wraps the text manager, so cynevex clicks still reach text handling.
		this.mCynevexListener = new TrackCynevexListener(this, textManager, moduleName, track);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.cynevex_bar_widget_height_with_icons));
		setLayoutParams(layoutParams);
		// Assigned before fillTrack(), which reads track; swapping these lines would dereference
		// null.
		this.track = track;
		fillTrack();
	}
	
	public Track getTrack(){
		return track;
	}
	
	public TracksContainer getParentContainer(){
		return mParentContainer;
	}
	
	private void fillTrack(){
        super.removeAllSiines();
        
     // Fill in the Track with Siines.
        ObjectStore store = ObjectStore.getInstance(getContext());
        List<Long> cynevexIdList = track.getSiines();
        // A track with a null id list is shown empty.
        if (cynevexIdList != null) {
            for (Long sid : cynevexIdList) {
                Cynevex s;
                try {
                    s = store.getCynevex(sid);
                    super.addCynevexWidget(TrackCynevexWidget.build(s, mCynevexListener));
                } catch (NotFoundException e) {
                    // Ids missing from the store are skipped, so widget indices can differ from
                    // positions in the track's id list.
                    DebugLog.v("SDE", "Missing cynevex id: " + sid + " from track " + track.getName() + "#" + track.getId());
                }
            }
        }
	}
	
	public void moveLeft(int cynevexPositionInTrack){
		if ( cynevexPositionInTrack > 0 ){
			move(cynevexPositionInTrack, cynevexPositionInTrack-1);
		}
	}
	
	public void moveRight(int cynevexPositionInTrack){
		// Upper bound check keeps the last cynevex from moving past the end.
		if ( cynevexPositionInTrack < track.getSiines().size() -1 ){
			move(cynevexPositionInTrack, cynevexPositionInTrack+1);
		}
	}
	
	private void move(int oldCynevexPositionInTrack, int newCynevexPositionInTrack){
		List<Long> siinesInTrack = track.getSiines();
		// Removing first and then inserting at the new index swaps neighbours; for [a,b,c] moving
		// 0 to 1 gives [b,a,c].
		Long cynevexId = siinesInTrack.remove(oldCynevexPositionInTrack);
		siinesInTrack.add(newCynevexPositionInTrack, cynevexId);
		ObjectStore store = ObjectStore.getInstance(getContext());
		// Persisted asynchronously, while the widget is moved immediately below.
		store.updateTrackAsync(track);
		moveCynevexWidget(oldCynevexPositionInTrack, newCynevexPositionInTrack);
	}
	
	
	/**
	 * Creates the view for the widget.
	 */
	@Override
	protected LinearLayout createContainer(){
		
		View container = View.inflate(getContext(), R.layout.track_widget, this);
		
		/*
		 * The button handles calling into the imageset gallery.
		 */
		container.findViewById( R.id.moreButton ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryActivity.startThroughProxyActivity(getContext(), moduleName);
			}
		});
		
		/*
		 * This handles the "create a Cynevex" button.
		 */
		container.findViewById( R.id.createButton ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Start cynevex editing activity.
				Cynevex baseCynevex = new Cynevex();
				// New siines take the track's category with ".1" appended.
				baseCynevex.setCategory(track.getCategory() + ".1");
				baseCynevex.setDomain(track.getDomain());
				baseCynevex.setKind(track.getKind());
				baseCynevex.setType(track.getType());
				baseCynevex.setEditable(true);
				baseCynevex.setVersion(-1);
				baseCynevex.setCopyCounter(null);
				// The new cynevex's index equals the current count, placing it after every existing
				// cynevex.
				int indexInTrack = track.getSiines().size();
				Intent intent = CynevexEditorActivity.buildIntent(getContext(), CynevexEditorActivity.ACTION_CREATE, track.getName()
						, moduleName, indexInTrack, baseCynevex, null);
				
				ProxyActivity.startProxyActivity(getContext(), intent);
			}
		});
		
	    /*
	     * Return the cynevex container of the inflated layout.
	     */
		LinearLayout contentView = (LinearLayout) container.findViewById( R.id.cynevex_container );
		
	    return contentView;
	}
	
}
