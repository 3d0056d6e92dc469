/*
 * Shows a short-lived popup above a pressed key, previewing the text the key will type or the
 * key's image. Ten popup windows and their content views sit in static arrays indexed by slot.
 * showAt picks a slot, fills and positions it, and schedules a dismiss after 500 ms. It returns
 * the slot so the caller can close that preview early with dismiss(int). The static Handler binds
 * to the looper of the thread that first loads the class.
 */
package com.cynevex.keyboard;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;

import znq.android.utils.Utils;

public class KeyFeedbackView {
	
	private static final long DISMISS_TIMEOUT = 500;
	private static final int POPUP_COUNT = 10;
	/**
	 * Returned by showAt when nothing was shown; dismiss ignores it and any lower value.
	 */
	private static final int NO_POPUP_INDEX = -1;
	
	private static PopupWindow[] popups = new PopupWindow[POPUP_COUNT];
	private static ViewGroup[] contentViews = new ViewGroup[POPUP_COUNT];
	/**
	 * One dismiss task per slot, created once and cancelled by dismiss so an old timer cannot
	 * close a later preview in that slot.
	 */
	private static Runnable[] dismissDelayedRunnables = new Runnable[POPUP_COUNT];
	private static final Handler handler = new Handler();
	/**
	 * Scratch arrays, overwritten with screen coordinates on each showAt call.
	 */
	private static final int[] imeLocs = new int[2];
	private static final int[] anchorLocations = new int[2];
	
    private KeyFeedbackView() {}
	
	public static void dismiss() {
		for (int i = 0; i < POPUP_COUNT; i++) {
			dismiss(i);
		}
	}
	
	public static void dismiss(int index) {
		if (index <= NO_POPUP_INDEX) {
    		return;
    	}
		
		if (popups[index] != null) {
			popups[index].dismiss();
		}
    	if (dismissDelayedRunnables[index] != null) {
    		handler.removeCallbacks(dismissDelayedRunnables[index]);
    	}
	}

	/**
	 * Shows nothing and returns NO_POPUP_INDEX when the key's view is in a different window from
	 * the IME view, for example a key inside another popup. content must be non-null, since
	 * hasTextContent calls equals on it.
	 */
	public static int showAt(final Key key, final String content) {
		final CynevexInputMethodService context = CynevexInputMethodService.getInstance();
		final View anchorView = key.getView();
		
		int currentIndex;
		
		if (anchorViewContainedWithinAPopup(context, anchorView)) {
			currentIndex = NO_POPUP_INDEX;
		} else {
			currentIndex = findNextIndex();
			
			final TextView textView;
			final ImageView imageView;
			int containerWidth;
			int containerHeight;
			
			// A reused slot is dismissed first so it can be shown again at the new position, and
			// its Tag returns the cached subviews and size.
			if (popupCreated(currentIndex)) {
				dismiss(currentIndex);
				final ViewGroup currentContentView = contentViews[currentIndex];
				final Tag tag = (Tag) currentContentView.getTag();
				textView = tag.textView;
				imageView = tag.imageView;
				containerWidth = tag.containerWidth;
				containerHeight = tag.containerHeight;
			} else {
				if (contentViews[currentIndex] == null) {
					contentViews[currentIndex] = (ViewGroup) View.inflate(context, R.layout.key_feedback, null);
				}
				final ViewGroup currentContentView = contentViews[currentIndex];
				popups[currentIndex] = makePopupWindow(currentContentView);
				textView = (TextView) currentContentView.findViewById(R.id.contentText);
				imageView = (ImageView) currentContentView.findViewById(R.id.contentImage);
				containerWidth = Utils.getPixelsFromDip(context, 60);
				containerHeight = context.getResources().getDimensionPixelSize(R.dimen.key_feedback_top_height);
				currentContentView.setTag(new Tag(textView, imageView, containerWidth, containerHeight));
			}
			
			
			if (hasTextContent(content)) {
				textView.setText(content.toUpperCase());
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			} else {
				// With no text, the preview borrows the drawable of the default-state label when
				// that label is an ImageView.
				final View view = key.getLabel().getView(KeyboardState.DEFAULT);
				if (view instanceof ImageView) {
					final Drawable drawable = ((ImageView) view).getDrawable();
					imageView.setImageDrawable(drawable);
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
				}
				else {
					// No image label (e.g. an empty / dummy key): show an empty text
					textView.setText("");
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
				}
			}
			
			context.getTopMostView().getLocationOnScreen(imeLocs);
			anchorView.getLocationOnScreen(anchorLocations);
			
			// Centres the popup over the key, relative to the IME root. Example: a key at x 300
			// with width 80, the IME at 0 and a popup width of 120 give 300 - 60 + 40 = 280. The
			// popup then spans 280 to 400 over a key spanning 300 to 380. posY puts the popup's
			// bottom edge at the key's top.
			int posX = anchorLocations[0] - imeLocs[0] - containerWidth / 2 + anchorView.getWidth() / 2;
			int posY = anchorLocations[1] - imeLocs[1] - containerHeight;
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			if (posX < 0) {
				//already too close to the left edge
				posX = anchorLocations[0];	
			} else if (posX + containerWidth > metrics.widthPixels) {
				//already too close to the right edge
				posX = anchorLocations[0] + anchorView.getWidth() - containerWidth;
			}
			
			final PopupWindow currentPopup = popups[currentIndex];
			
			currentPopup.setWidth(containerWidth);
			currentPopup.setHeight(containerHeight);
			currentPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, posX, posY);
			
			if (dismissDelayedRunnables[currentIndex] == null) {
				final int i = currentIndex;
				dismissDelayedRunnables[currentIndex] = new Runnable() {
					@Override
					public void run() {
						dismiss(i);
					}
				};
			}
			// Scheduled after showing; for a reused slot, the dismiss above has already removed
			// any earlier post.
			handler.postDelayed(dismissDelayedRunnables[currentIndex], DISMISS_TIMEOUT);
		}

		return currentIndex;
	}

	/**
	 * Takes the first slot that was never created or is not showing; when all ten are showing,
	 * slot 0 is taken over.
	 */
	private static int findNextIndex() {
		int i;
		for (i = 0; i < POPUP_COUNT; i++) {
			if (popups[i] == null) {
				break;
			}
			if (!popups[i].isShowing()) {
				break;
			}
		}
		if (i == POPUP_COUNT) {
			// if all popups are showing, reuse popup 0
			i = 0;
		}
		return i;
	}

	private static boolean hasTextContent(final String content) {
		return !content.equals("");
	}
	private static boolean popupCreated(int currentIndex) {
		return popups[currentIndex] != null;
	}
	private static boolean anchorViewContainedWithinAPopup(final CynevexInputMethodService context, final View anchorView) {
		return anchorView.getWindowToken() != context.getView().getWindowToken();
	}
	/**
	 * Not focusable and needing no input method, so the preview leaves focus with the IME;
	 * clipping is off so it may extend past the screen edges.
	 */
	private static PopupWindow makePopupWindow(final View contentView) {
		PopupWindow popupWindow = new PopupWindow(CynevexInputMethodService.getInstance());
		popupWindow.setContentView(contentView);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
		popupWindow.setClippingEnabled(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.Animations_KeyFeedback);
		return popupWindow;
	}

	/**
	 * Stored as the content view's tag so reused slots skip findViewById and the size lookups.
	 */
	private static class Tag {
		public final TextView textView;
		public final ImageView imageView;
		public final int containerWidth;
		public final int containerHeight;
		public Tag(final TextView textView, final ImageView imageView,
				final int containerWidth,
				final int containerHeight) {
			this.textView = textView;
			this.imageView = imageView;
			this.containerWidth = containerWidth;
			this.containerHeight = containerHeight;
		}
	}
}
