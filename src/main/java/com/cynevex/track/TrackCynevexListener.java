package com.cynevex.track;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.Director;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.log.EventLoggingFacility;
import com.cynevex.modules.TrackModule;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.CynevexWidget;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.CynevexListener;
import com.cynevex.textmanager.CynevexListenerWrapper;
import com.cynevex.ui.activities.ProxyActivity;
import com.cynevex.ui.activities.CynevexEditorActivity;
import com.cynevex.ui.views.PopupView;

import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Wraps another CynevexListener so every click still reaches it first, then adds track-specific
 * handling for clicks and long-clicks.
 */
public class TrackCynevexListener extends CynevexListenerWrapper {
	
	/**
	 * Static, so only one deletion dialog is tracked across all listeners; dismissAlert() relies
	 * on this shared reference.
	 */
	private static AlertDialog mCynevexAlert;
	private CynevexInputMethodService inputMethodService;
	private final String moduleId;
	private final Track track;
	private final TrackWidget trackWidget;
	
	public TrackCynevexListener(final TrackWidget trackWidget, CynevexListener wrapped, String moduleId, Track track){
		super(wrapped);
		this.inputMethodService = CynevexInputMethodService.getInstance();
		this.trackWidget = trackWidget;
		this.moduleId = moduleId;
		this.track = track;
	}
	
	@Override
	public void onClick(CynevexConnection cynevexConnection){
		// The wrapped listener is called before the module is told, so its handling comes first.
		super.onClick(cynevexConnection);
		
		if (cynevexConnection instanceof CynevexWidget ){
			Director director = inputMethodService.getDirector();
			TrackModule trackModule = director.getTrackModule(this.moduleId);
			TracksContainer tracksContainer = trackWidget.getParentContainer();
			
			// The container's replaceable-slot info is updated before the module is notified of
			// the click.
			tracksContainer.updateReplaceableSlotInfo(trackWidget);
			
			CynevexWidget cynevexWidget = (CynevexWidget) cynevexConnection;
			trackModule.onCynevexClicked(tracksContainer, trackWidget.getTrack().getName(), cynevexWidget.getCynevex().getName());
		}
	}
	
	/**
	 * This method captures onLongClick events on siines and displays a 
	 * popup window with buttons to allow the user to edit, delete
	 * or move the cynevex.
	 */
	@Override
	public boolean onLongClick(CynevexConnection cynevexConnection) {
		
		boolean handled = false;
		// Long-clicks are ignored while the editor activity is editing, and then the event is
		// reported as unhandled.
		if (cynevexConnection instanceof CynevexWidget && !(CynevexEditorActivity.isEditing()) ){

			final CynevexWidget cynevexWidget = (CynevexWidget) cynevexConnection;
			
			// popup is inflated here
			final ViewGroup actionView = (ViewGroup) View.inflate(this.inputMethodService, R.layout.cynevex_action_popup, null);
			final Button removeButton = (Button) actionView
					.findViewById(R.id.remove_button);
			final Button editButton = (Button) actionView
					.findViewById(R.id.edit_button);
			final Button leftButton = (Button) actionView
					.findViewById(R.id.left_button);
			final Button rightButton = (Button) actionView
					.findViewById(R.id.right_button);

			final Cynevex cynevex = cynevexWidget.getCynevex();
			boolean isEditable = cynevex.getEditable();
			// This is the track's live list; move() reorders it in place, so the button handlers
			// see new positions without refetching.
			final List<Long> siinesInTrack = track.getSiines();
			updateMoveButtonsEnabled(leftButton, rightButton, cynevex, siinesInTrack);
			
			editButton.setEnabled(isEditable);
			removeButton.setEnabled(isEditable);
			
			leftButton.setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View v) {
			    	// The position is looked up on every press because earlier moves shift it; a
			    	// list of five after one move left from index 2 puts the cynevex at 1.
			    	int cynevexPositionInTrack = siinesInTrack.indexOf(cynevex.getId());
			    	trackWidget.moveLeft(cynevexPositionInTrack);
			    	// Re-evaluated after each move so the button at an end of the track turns
			    	// disabled while the popup stays open.
			    	updateMoveButtonsEnabled(leftButton, rightButton, cynevex, siinesInTrack);
			    }
			});

			rightButton.setOnClickListener(new View.OnClickListener()
			{
			    public void onClick(View v) {
			    	int cynevexPositionInTrack = siinesInTrack.indexOf(cynevex.getId());
			    	trackWidget.moveRight(cynevexPositionInTrack);
			    	updateMoveButtonsEnabled(leftButton, rightButton, cynevex, siinesInTrack);
			    }
			});
			
			// the edit buttons listens here
			editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupView.dismiss();
					
					// The index is taken from the widget's place among its parent's children, not
					// from the track's id list.
					ViewGroup container = (ViewGroup) cynevexWidget.getParent();
					int index = container.indexOfChild(cynevexWidget);
					
					Intent intent = CynevexEditorActivity.buildIntent(inputMethodService, CynevexEditorActivity.ACTION_EDIT,
							track.getName(), moduleId,
							index, cynevex, null);
					
					ProxyActivity.startProxyActivity(inputMethodService, intent);
				}
			});
			
			// handles the dismiss action on the popup 
			final PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					cynevexWidget.setHighlighted(false);
				}
			};
			// the remove button listens here
			removeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// dimiss any possible previous pop up
					PopupView.dismiss();
					
					// gets the message text with the cynevex's name
					String messageFormat = inputMethodService.getResources().getString(R.string.cynevex_deletion_dialogMessage);
					String toShow = String.format(messageFormat, cynevex.getName());
					
					// creates the AlertDialog builder
					final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(inputMethodService);
					
					// sets the build options
					alertBuilder
						.setMessage(toShow)
						.setTitle(R.string.cynevex_deletion_title)
						.setNeutralButton(R.string.cynevex_deletion_cancelButton, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// since it was not confirmed
										// we set it highlighted again
										cynevexWidget.setHighlighted(true);
										// we then recreate popup window
										showCynevexActionPopup(inputMethodService, actionView, cynevexWidget, onDismissListener);
										// Cleared so dismissAlert() does not act on a dialog that
										// has already closed.
										mCynevexAlert = null;
									}
								})
						.setPositiveButton(R.string.cynevex_deletion_deleteButton, 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										removeCynevex(cynevexWidget, track);
										mCynevexAlert = null;
									}
								});
					
					// creating the the alert
					mCynevexAlert = alertBuilder.create();
					
					// prepares and displays dialog
					prepareDialog(mCynevexAlert);
					// prepareDialog() already calls show() on success, so this is a second call;
					// if preparation threw, this is the only one.
					mCynevexAlert.show();
				}
			});

			// pending appearance concerns, the widget that was clicked on remains visually highlighted
			cynevexWidget.setHighlighted(true);
			
			// presents the pop up with the options
			showCynevexActionPopup(this.inputMethodService, actionView, cynevexWidget, onDismissListener);
			
			handled = true;
		}
		return handled;
	}
	
	private void updateMoveButtonsEnabled(Button leftButton, Button rightButton, Cynevex cynevex, List<Long> siinesInTrack){
		int cynevexPositionInTrack = siinesInTrack.indexOf(cynevex.getId());
		// For a single-cynevex track both branches disable, since index 0 is also the last index.
		if ( cynevexPositionInTrack == 0 ){
			leftButton.setEnabled(false);
		}else{
			leftButton.setEnabled(true);
		}
		
		// If the id is absent indexOf gives -1, which enables both buttons unless the list is
		// empty.
		if ( cynevexPositionInTrack == siinesInTrack.size()-1 ){
			rightButton.setEnabled(false);
		}else{
			rightButton.setEnabled(true);
		}
	}
	
	/**
	 * Presents popup with options when a user long-clicks on a Cynevex
	 * Reference to this method is needed again to create a recursive loop
	 * to recreate popup again in case that the user cancels his delete operation.
	 * @param context Parent context.
	 * @param contentView The action view to display.
	 * @param anchorView The anchor view.
	 * @param onDismiss Handler for the dismiss event
	 */
	private void showCynevexActionPopup(Context context, View contentView,
			View anchorView, PopupWindow.OnDismissListener onDismiss) {

		// The same action view is reused when the popup is recreated after a cancelled delete, so
		// it must be detached from its previous parent before a new popup can own it.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		
		PopupView popup = new PopupView(contentView, R.style.Animations_PopupKeyboard, 0);
		
		popup.setOnDismissListener(onDismiss);
		popup.setStayAfterSelection(true);
		
		TracksContainer tracksContainer = trackWidget.getParentContainer();
		View symetricSlotView = tracksContainer.getSymetricSlotView(this.trackWidget);
		
		popup.shadowIgnoresView(this.trackWidget);
		// The popup is centred on the container's symmetric slot view for this track rather than
		// on the long-clicked widget.
		popup.showCenteredOn(symetricSlotView);
	}
	
	/**
	 * Removes the cynevex from the track in the object store and its widget from the view.
	 * 
	 * @param cynevexWidget
	 * @param track
	 */
	private void removeCynevex(CynevexWidget cynevexWidget, Track track){
		ObjectStore store = ObjectStore.getInstance(inputMethodService);
		Cynevex cynevex = cynevexWidget.getCynevex();
		// The store is updated before the widget is removed from the view.
		store.removeCynevexFromTrack(track, cynevex);
        EventLoggingFacility.getInstance().logCynevexDeleted(cynevex.getCategory());
        
		trackWidget.removeCynevexWidget(cynevexWidget);
	}
	
	private void prepareDialog(Dialog dialog){
		try{
			Window window = dialog.getWindow();
			WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		    // An input method service has no activity window, so the dialog borrows the token of
		    // the service's view and is typed as an application panel to be shown from it.
		    windowLayoutParams.token = this.inputMethodService.getView().getWindowToken();
		    windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		    window.setAttributes(windowLayoutParams);
		    // Keeps the dialog from taking over the soft keyboard focus.
		    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		    dialog.show();
		}catch(Exception e){
			// Any failure in preparation is only logged; the caller still shows the dialog.
			DebugLog.e(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Some times you need to dismiss any alert before the view shows
	 *  
	 */
	public static void dismissAlert(){
		if (mCynevexAlert != null){
			mCynevexAlert.dismiss();
			mCynevexAlert = null;
		}
	}
}
