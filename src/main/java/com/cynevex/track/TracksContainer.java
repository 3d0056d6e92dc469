/*
 * Shows a list of TrackWidgets two at a time. It stacks a top and a bottom ViewFlipper in a
 * vertical LinearLayout inside a PassiveScrollView, all hosted in this gesture overlay. The
 * constructor builds the layout, wires up gestures, then wraps one TrackWidget per Track in a
 * DefaultTrackMovementPolicy, whose positions 0 and 1 decide what each slot shows. A fling makes
 * the policy shift, then animates one slot and, once that slot's out-animation ends, the other. To
 * swap a single slot, updateReplaceableSlotInfo must run first to pick the slot opposite the
 * clicked widget, and replaceTrackSlot then fills it.
 */
package com.cynevex.track;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.cynevex.ime.R;
import com.cynevex.ui.FlingGestureListener;
import com.cynevex.ui.views.PassiveScrollView;

import java.util.ArrayList;
import java.util.List;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

/**
 * Container of TrackWidgets shown in two slots: the first one at the top and
 * the second one at the bottom. A slot can be replaced by the user (by
 * clicking on the title).
 * 
 */
public class TracksContainer extends GestureOverlayView implements GestureOverlayView.OnGestureListener {

    // {{ Constants
    private static final int TRACK_SLOT_TOP_INDEX = 0;
    private static final int TRACK_SLOT_BOTTOM_INDEX = 1;

    // }}

    // {{ Variables Declaration
    private LinearLayout mContainer;
    private PassiveScrollView mScrollView;
    private GestureDetector mGestureDetector;

    /**
     * Passed to setFadeOffset, so a drawn stroke stays this many milliseconds before it starts to
     * fade.
     */
    private long gestureFadeOffset = 400; // milliseconds;

    // View Flipper to replace it later.
    private ViewFlipper trackSlotTop;
    private ViewFlipper trackSlotBottom;

    /**
     * Holds the ordering of all TrackWidgets; the widgets at its positions 0 and 1 are what the
     * top and bottom slots should show after each move.
     */
    private DefaultTrackMovementPolicy<TrackWidget> trackMovementPolicy;

    /**
     * Both fields are set only by updateReplaceableSlotInfo and read by replaceTrackSlot, so they
     * stay unset until a widget has been clicked.
     */
    private ViewFlipper mReplaceableTrackSlot; // which is the one to replace
    private int mReplaceableTrackSlotIndex; // 0 for top; 1 for Bottom.

    // }}

    // {{ Constructors
    public TracksContainer(Context context, String moduleName, List<Track> tracks,
            int backgroundColour) {
        super(context);
        initLayout(context);
        initGestureDetector(context);
        setTrackList(moduleName, tracks, backgroundColour);
    }

    // }}

    // {{ Initializers
    private void initLayout(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mScrollView = new PassiveScrollView(context);
        mScrollView.setVerticalFadingEdgeEnabled(false);
        mScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Auto-start is off, so a flipper changes its child only on an explicit showNext; each
        // flipper holds one widget at rest and two for a moment while swapping.
        trackSlotTop = new ViewFlipper(context);
        trackSlotBottom = new ViewFlipper(context);
        trackSlotTop.setAutoStart(false);
        trackSlotBottom.setAutoStart(false);
        trackSlotTop.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        trackSlotBottom.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mContainer.addView(trackSlotTop);
        mContainer.addView(trackSlotBottom);

        mScrollView.addView(mContainer);
        addView(mScrollView);
    }

    /**
     * Flings need at least 60dp of travel, and the overlay only treats a stroke as a gesture once
     * it reaches that same length; the stroke is drawn 25dp wide.
     */
    private void initGestureDetector(Context context) {

        FlingGestureListener flingListener = new FlingGestureListener();
        flingListener.setMinGestureLength(Utils.getPixelsFromDip(context, 60));
        flingListener.setMaxOppositeGestureLength(Utils.getPixelsFromDip(context, 150));
        // A fling left or up scrolls the track list one way and a fling right or down the other,
        // so both directions along an axis give the same move.
        flingListener.setOnFlingMovement(new FlingGestureListener.OnFlingMovement() {

            @Override
            public void onFlingLeftOrUp() {
                onFlingUpGesture();

            }

            @Override
            public void onFlingRightOrDown() {
                onFlingDownGesture();
            }
        });

        mGestureDetector = new GestureDetector(context, flingListener);

        setOrientation(GestureOverlayView.ORIENTATION_HORIZONTAL);
        setFadeOffset(gestureFadeOffset);
        setGestureVisible(true);
        setGestureColor(0x22e3e6e9); // gesture color
        setUncertainGestureColor(0x11e3e6e9); // uncertain color
        setGestureStrokeWidth(Utils.getPixelsFromDip(context, 25));
        setGestureStrokeLengthThreshold(flingListener.getMinGestureLength());
        setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);

        addOnGestureListener(this);
        addOnGesturePerformedListener(new OnGesturePerformedListener() {

            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // do nothing yet.
            }
        });

    }

    // }}

    public void replaceTrackSlot(String theTrackName) {

        // Only a name that the policy knows and that neither slot already shows causes a swap;
        // null and empty names count as visible and are ignored.
        if (trackMovementPolicy.existTrackWidget(theTrackName)) {
            if (!isTrackAlreadyVisible(theTrackName)) {
                // The policy puts the named widget at the chosen slot's position, then the flipper
                // appends it, slides it in and drops the old child at index 0, leaving the new
                // widget as the only child.
                trackMovementPolicy.moveTo(mReplaceableTrackSlotIndex, theTrackName);
                mReplaceableTrackSlot.addView(trackMovementPolicy
                        .get(mReplaceableTrackSlotIndex));
                mReplaceableTrackSlot.setOutAnimation(getContext(), R.anim.slide_out_from_bottom);
                mReplaceableTrackSlot.setInAnimation(getContext(), R.anim.slide_in_from_bottom);
                mReplaceableTrackSlot.showNext();
                mReplaceableTrackSlot.removeViewAt(0);
            }
        }
    }

    /**
     * Returns true for a null or empty name, and otherwise true when the current view of either
     * slot shows a track with that name; both slots must already hold a TrackWidget.
     */
    private boolean isTrackAlreadyVisible(String theTrackName) {

        boolean isVisible = true;
        if (theTrackName != null && !theTrackName.equals("")) {
            // Check if it is already visible.
            TrackWidget tmpCurrentView = (TrackWidget) trackSlotTop.getCurrentView();
            isVisible = tmpCurrentView.getTrack().getName().equals(theTrackName);
            tmpCurrentView = (TrackWidget) trackSlotBottom.getCurrentView();
            isVisible = isVisible || tmpCurrentView.getTrack().getName().equals(theTrackName);
        }
        return isVisible;
    }

    private void setTrackList(String moduleName, List<Track> tracks, int backgroundColour) {
        DebugLog.logMethodVerbose(moduleName, tracks.size());

        // One widget is made per Track, in list order, and the reset below then fills both slots
        // from the policy.
        List<TrackWidget> tmpTracksWidgets = new ArrayList<TrackWidget>();
        TrackWidget w = null;
        for (Track t : tracks) {
            w = new TrackWidget(getContext(), this, moduleName, t);
            tmpTracksWidgets.add(w);
        }

        trackMovementPolicy = new DefaultTrackMovementPolicy<TrackWidget>(tmpTracksWidgets);

        resetTrackSlots();
    }

    // {{ Convenience Methods
    public View getView() {
        return this;
    }

    // }}

    // {{ OnGestureListener
    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        DebugLog.v("onGestureEnded: " + event);
        // Start and end events are forwarded as well as moves, because the detector needs the down
        // and up of a stroke to recognise a fling.
        mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

        DebugLog.v("onGestureStarted: " + event);
        mGestureDetector.onTouchEvent(event);

    }

    // }}

    // {{ Helper Methods

    private void resetTrackSlots() {
        // Does nothing before setTrackList has created the policy. For each slot, the policy's
        // widget is reset and, unless it is already in that slot, the slot is cleared and the
        // widget is detached from any other parent, since Android will not add a view that still
        // has a parent.
        if (trackMovementPolicy != null) {
            trackMovementPolicy.reset();

            // Set the first Track Widget
            TrackWidget topTrackWidget = trackMovementPolicy.get(TRACK_SLOT_TOP_INDEX);

            topTrackWidget.reset();
            if (topTrackWidget.getParent() != trackSlotTop) {
                trackSlotTop.removeAllViews();
                if (topTrackWidget.getParent() != null) {
                    ((ViewGroup) topTrackWidget.getParent()).removeView(topTrackWidget);
                }
                trackSlotTop.addView(topTrackWidget);
            }

            // Set the second Track Widget
            TrackWidget bottomTrackWidget = trackMovementPolicy.get(TRACK_SLOT_BOTTOM_INDEX);

            bottomTrackWidget.reset();
            if (bottomTrackWidget.getParent() != trackSlotBottom) {
                trackSlotBottom.removeAllViews();
                if (bottomTrackWidget.getParent() != null) {
                    ((ViewGroup) bottomTrackWidget.getParent()).removeView(bottomTrackWidget);
                }
                trackSlotBottom.addView(bottomTrackWidget);
            }

        }
    }

    /**
     * Fling up: after the policy moves down, the bottom slot animates first and the top slot
     * follows; fling down below mirrors this, top first.
     */
    private void onFlingUpGesture() {
        trackMovementPolicy.moveDown();
        onFlingUpDownGesture(TRACK_SLOT_BOTTOM_INDEX, TRACK_SLOT_TOP_INDEX, trackSlotBottom,
                trackSlotTop, R.anim.slide_out_from_bottom, R.anim.slide_in_from_bottom);
    }

    private void onFlingDownGesture() {
        trackMovementPolicy.moveUp();
        onFlingUpDownGesture(TRACK_SLOT_TOP_INDEX, TRACK_SLOT_BOTTOM_INDEX, trackSlotTop,
                trackSlotBottom, R.anim.slide_out_from_top, R.anim.slide_in_from_top);
    }

    /**
     * @param theSlotIndex1
     *            Index of the Slot to be replaced; 0 is TOP and 1 is
     *            BOTTOM.
     * @param theSlotIndex2
     *            Index of the 2nd Slot to be replaced; Updates the second one
     *            after the animation of theViewFlipper1 is finished.
     * @param theViewFlipper1
     *            Slot to do the animation.
     * @param theViewFlipper2
     *            Second slot to be updated.
     * @param theSlideOutAnimation
     *            Animation to switch the views of the flipper.
     * @param theSlideInAnimation
     *            Animation to show the next view.
     */
    private void onFlingUpDownGesture(final int theSlotIndex1, final int theSlotIndex2,
            final ViewFlipper theViewFlipper1, final ViewFlipper theViewFlipper2,
            final int theSlideOutAnimation, final int theSlideInAnimation) {

        // If the policy's widget for the first slot already has a parent, it is already on screen,
        // so that slot gets no animation and the second slot is updated straight away.
        TrackWidget tmpNewTrackWidget = trackMovementPolicy.get(theSlotIndex1);
        if (tmpNewTrackWidget.getParent() == null) {
            final View tmpCurrentView = theViewFlipper1.getCurrentView();
            theViewFlipper1.addView(tmpNewTrackWidget, 1); // slot index 0 is
                                                           // allocated to the
                                                           // current view
            theViewFlipper1.setOutAnimation(getContext(), theSlideOutAnimation);
            theViewFlipper1.setInAnimation(getContext(), theSlideInAnimation);

            // Animates the transition only for this view flipper
            final Runnable tmpRunnable = new Runnable() {

                @Override
                public void run() {
                    changeSecondTrack(theSlotIndex2, theViewFlipper2, theSlideOutAnimation,
                            theSlideInAnimation);
                }
            };

            // setOutAnimation has just loaded a new Animation, so this listener belongs to this
            // transition only. Posting the runnable runs the second slot's change on a later pass
            // of the UI message queue, after the first slide has ended, rather than inside the
            // animation callback.
            theViewFlipper1.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(tmpRunnable);
                }
            });

            // Removing the old child right after showNext leaves the new widget as the only child,
            // at index 0, ready for the next move.
            theViewFlipper1.showNext();
            theViewFlipper1.removeView(tmpCurrentView);
        } else {
            changeSecondTrack(theSlotIndex2, theViewFlipper2, theSlideOutAnimation,
                    theSlideInAnimation);
        }
    }

    private void changeSecondTrack(int theSlotIndex, ViewFlipper theSlotFlipper,
            int theSlideOutAnim, int theSlideInAnim) {
        // Same swap as for the first slot, with nothing chained after it: a widget that already
        // has a parent is left alone; otherwise it is appended and shown with the given slides,
        // and the previous child is removed.
        TrackWidget tmpNewTrackWidget = trackMovementPolicy.get(theSlotIndex);
        if (tmpNewTrackWidget.getParent() == null) {
            View tmpCurrentView = theSlotFlipper.getCurrentView();
            theSlotFlipper.addView(tmpNewTrackWidget);
            theSlotFlipper.setOutAnimation(getContext(), theSlideOutAnim);
            theSlotFlipper.setInAnimation(getContext(), theSlideInAnim);
            theSlotFlipper.showNext();
            theSlotFlipper.removeView(tmpCurrentView);
        }
    }

    /**
     * Compares against the top flipper's child at index 0, its only child at rest. A click on the
     * top widget targets the bottom slot, and a click on anything else targets the top slot.
     */
    public void updateReplaceableSlotInfo(TrackWidget theLastClickedTrackWidget) {

        TrackWidget tmpCurrentTw = (TrackWidget) trackSlotTop.getChildAt(0);
        if (tmpCurrentTw == theLastClickedTrackWidget) {
            mReplaceableTrackSlot = trackSlotBottom;
            mReplaceableTrackSlotIndex = TRACK_SLOT_BOTTOM_INDEX;
        } else {
            mReplaceableTrackSlot = trackSlotTop;
            mReplaceableTrackSlotIndex = TRACK_SLOT_TOP_INDEX;
        }
    }

    // }}

    public void reset() {
        resetTrackSlots();
    }

    /**
     * Returns the current view of the slot that does not hold sourceView: the top one when
     * sourceView is shown at the bottom, and the bottom one in every other case, including a view
     * found in neither slot.
     */
    public View getSymetricSlotView(View sourceView) {
        View currentBottomView = trackSlotBottom.getCurrentView();
        if(currentBottomView==sourceView){
            currentBottomView=trackSlotTop.getCurrentView();
        }
        return currentBottomView;
    }
}
