/*
 * Shows one day as a vertically scrolling timeline of 24 hour cells and event text views, with a
 * fixed header overlay and a hidden overlay of minute cells. onFinishInflate builds the three
 * children and all cells; setLocale fills the hour labels, setDate sets the day bounds, and
 * addEventView adds entries formatted against those bounds. A vertical drag past the touch slop
 * takes touches away from the cells and moves the timeline rather than this frame. On release the
 * timeline settles to a page boundary, animated through the Scroller and computeScroll.
 * scrollState is shared by the touch methods, scrollToPosition and computeScroll to tell idle,
 * dragging and settling apart.
 */
package com.cynevex.inputmethod.core.module.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cynevex.inputmethod.core.ArrayRes;
import com.cynevex.inputmethod.core.AttrRes;
import com.cynevex.inputmethod.core.ColorResources;
import com.cynevex.inputmethod.core.IdRes;
import com.cynevex.inputmethod.core.LayoutRes;
import com.cynevex.inputmethod.core.StyleRes;
import com.cynevex.inputmethod.core.StyleableRes;
import com.cynevex.inputmethod.core.ui.ButtonLayoutCallback;
import com.cynevex.inputmethod.core.ui.ButtonTouchListener;
import com.cynevex.inputmethod.core.ui.ColorSet;
import com.cynevex.inputmethod.core.ui.DayCellView;
import com.cynevex.inputmethod.core.ui.TouchHelper;
import com.cynevex.inputmethod.core.utils.DisplayUtils;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarEvent;
import com.cynevex.inputmethod.core.module.calendar.model.EventTime;

import java.util.Calendar;
import java.util.Locale;

/**
 * View that renders a calendar day view.
 */
public class CalendarDayView extends FrameLayout {

	/**
	 * Holds the hour cells and event views; every scroll in this class moves this child, so its
	 * scrollY is the one scroll position.
	 */
	private TimelineLayout timeline;
	private View overlayView;
	MinuteOverlayLayout overlayLayout;

	boolean scrollEnabled = true;
	/**
	 * Duration in milliseconds of an animated page settle, passed to Scroller.startScroll.
	 */
	private int settleDuration = 500;
	int rowSpacing;
	int columnSpacing;
	int topInset;
	int bottomInset;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Null until the first touch, then IDLE, DRAGGING or SETTLING; SETTLING is set only by an
	 * animated scrollToPosition and cleared by computeScroll once the animation ends.
	 */
	private ScrollState scrollState;
	private int minFlingVelocity;
	private int touchSlop;
	private int lastTouchY;
	int scrollOffset;

	/**
	 * Index into hourCells of the hour whose minute overlay is open, or -1 when none is.
	 */
	int selectedHour = -1;

	/**
	 * The shown day and one day later; formatEventText adds a date prefix to event times that fall
	 * outside them.
	 */
	Calendar selectedDate;
	Calendar nextDate;

	private String[] clockSyntaxes;

	Locale locale;

	boolean use24Hour;

	int accentColor;
	int textColor;

	View hourFormatToggle;
	View dateLabelView;
	View backToCalendarButton;
	OutputListener outputListener;

	View[] hourCells;
	View[] minuteCells;

	public CalendarDayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CalendarDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarDayView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		timeline = new TimelineLayout(this, getContext());
		overlayLayout = new MinuteOverlayLayout(this, getContext());
		overlayLayout.setVisibility(View.GONE);
		overlayView = View.inflate(getContext(), LayoutRes.calendar_events_overlay_view, null);
		addView(timeline);
		addView(overlayView);
		addView(overlayLayout);
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// A release counts as a fling only above four times the platform minimum fling velocity,
		// so slower releases just round to the nearest page.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		touchSlop = configuration.getScaledTouchSlop();
		TypedArray a = getContext().obtainStyledAttributes(null, StyleableRes.CynevexProgrammaticButton,
				AttrRes.cynevexProgrammaticButtonStyle, StyleRes.CynevexProgrammaticButtonStyle);
		// Styleable indexes are used as raw numbers, so they must match the order of the
		// CynevexProgrammaticButton attributes.
		accentColor = a.getColor(32, 0x0);
		textColor = a.getColor(5, 0x0);
		clockSyntaxes = getResources().getStringArray(ArrayRes.clock_syntaxes);
		hourFormatToggle = overlayView.findViewById(IdRes.hourFormatToggle);
		hourFormatToggle.setOnClickListener(new HourFormatToggleListener(this));
		dateLabelView = overlayView.findViewById(IdRes.dateLabel);
		backToCalendarButton = overlayView.findViewById(IdRes.backToCalendarButton);
		TouchHelper touchHelper = new TouchHelper(getContext());

		// Hour cells report through one listener that combines an options provider built from the
		// clock syntaxes with the hour selection handler.
		HourOptionsProvider hourOutputDispatcher = new HourOptionsProvider(this, clockSyntaxes);
		HourSelectionHandler hourPickedListener = new HourSelectionHandler(this);
		ButtonTouchListener hourListener = new ButtonTouchListener(touchHelper, hourOutputDispatcher, hourPickedListener);

		final int hourSize = DisplayUtils.dpToPx(getContext(), 16);
		final int hourPadding = DisplayUtils.dpToPx(getContext(), 5);
		final float hourRadius = DisplayUtils.dpToPx(getContext(), 4);
		int normalFill = a.getColor(17, 0x0);
		int normalBorder = a.getColor(18, 0x0);
		int selectedFill = a.getColor(21, 0x0);
		int selectedBorder = a.getColor(22, 0x0);
		int normalText = a.getColor(16, 0x0);
		int selectedText = a.getColor(20, 0x0);
		// Reads the same index 32 as accentColor.
		int normalAccent = a.getColor(32, 0x0);
		int selectedAccent = a.getColor(33, 0x0);
		a.recycle();

		ColorSet normalColors = new ColorSet(normalAccent, normalText, normalFill, normalBorder);
		ColorSet selectColors = new ColorSet(selectedAccent, selectedText, selectedFill, selectedBorder);
		// Hour cells get no text here; refreshLabels writes it from each cell's tag, so they stay
		// blank until setLocale or refreshLabels runs.
		hourCells = new View[24];

		for (int i = 0; i < 24; i++) {
			DayCellView cell = new DayCellView(getContext());
			cell.setTextSize(hourSize);
			cell.setPadding(hourPadding, hourPadding, hourPadding, hourPadding);
			cell.setCornerRadius(hourRadius);
			cell.setTextTypeface(Typeface.DEFAULT);
			cell.setColors(normalColors);
			cell.setSelectedColors(selectColors);
			cell.setPressedColors(selectColors);
			cell.setTextAlign(Paint.Align.CENTER);
			// The tag is the hour 0 to 23, which refreshLabels reads back to format the label.
			cell.setTag(i);
			cell.setOnTouchListener(hourListener);
			timeline.addView(cell);
			hourCells[i] = cell;
		}

		MinuteSelectionHandler minuteOutputDispatcher = new MinuteSelectionHandler(this);

		ButtonLayoutCallback layoutCallback = new ButtonLayoutCallback();

		ButtonTouchListener minuteListener = new ButtonTouchListener(touchHelper, layoutCallback, minuteOutputDispatcher);
		// The minute cells go into the overlay layout rather than the timeline, so they do not
		// move when the hours scroll.
		minuteCells = new View[12];
		for (int i = 0; i < minuteCells.length; i++) {
			DayCellView cell = new DayCellView(getContext());
			cell.setTextSize(hourSize);
			cell.setCornerRadius(-1.0F);
			cell.setTextTypeface(Typeface.DEFAULT);
			cell.setColors(normalColors);
			cell.setSelectedColors(selectColors);
			cell.setPressedColors(selectColors);
			// Tag and label are the minute value, e.g. i = 7 gives tag 35 and text "35".
			cell.setTag(i * 5);
			cell.setText(String.format("%02d", i * 5));
			cell.setOnTouchListener(minuteListener);
			overlayLayout.addView(cell);
			minuteCells[i] = cell;
		}
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		refreshLabels();
	}

	/**
	 * The date is cloned so later changes by the caller cannot move the day bounds; locale must
	 * already be set, because toUpperCase(locale) throws on null.
	 */
	public void setDate(Calendar date) {
		selectedDate = (Calendar) date.clone();
		nextDate = (Calendar) date.clone();
		nextDate.add(Calendar.DAY_OF_MONTH, 1);
		// The label's children are read by position: 0 is the weekday, 1 the day of month, 2 the
		// month. Its tag keeps the caller's own Calendar, not the clone.
		ViewGroup label = (ViewGroup) overlayView.findViewById(IdRes.dateLabel);
		TextView weekLabel = (TextView) label.getChildAt(0);
		TextView dayLabel = (TextView) label.getChildAt(1);
		TextView monthLabel = (TextView) label.getChildAt(2);
		DateFormatter formatter = DateFormatter.getInstance(locale);
		dayLabel.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		weekLabel.setText(formatter.formatDayOfWeek(date.getTime()).toUpperCase(locale));
		monthLabel.setText(formatter.formatMonth(date.getTime()).toUpperCase(locale));
		label.setTag(date);
	}

	/**
	 * Reformats every hour cell and every event view with the current locale and use24Hour, so it
	 * must run after either changes; event views are found by their CalendarEvent tag.
	 */
	final void refreshLabels() {
		ClockLocalizer localizer = new ClockLocalizer(locale);
		for (int i = 0; i < hourCells.length; i++) {
			DayCellView cell = (DayCellView) hourCells[i];
			int hour = (Integer) cell.getTag();
			cell.setText(localizer.formatHour(hour, use24Hour));
		}

		for (int i = 0; i < timeline.getChildCount(); i++) {
			View view = timeline.getChildAt(i);
			Object tag = view.getTag();
			if (tag instanceof CalendarEvent) {
				CalendarEvent event = (CalendarEvent) tag;
				((TextView) view).setText(formatEventText(event));
			}
		}
	}

	public void setOutputListener(OutputListener listener) {
		this.outputListener = listener;
	}

	/**
	 * Does nothing unless the overlay is visible. With notify, minute 0 is sent for the selected
	 * hour before selectedHour is cleared, because notifyHourSelected reads it; outputListener
	 * must then be set.
	 */
	public void hideOverlay(boolean notify) {
		if (overlayLayout.getVisibility() == View.VISIBLE) {
			if (notify) notifyHourSelected(0);
			overlayLayout.setVisibility(View.GONE);
			if (selectedHour != -1) {
				hourCells[selectedHour].setSelected(false);
				selectedHour = -1;
			}
			hourFormatToggle.setEnabled(true);
			dateLabelView.setEnabled(true);
			backToCalendarButton.setEnabled(true);
		}
	}

	/**
	 * In 24-hour mode the text is the two-digit minutes followed by a suffix from ClockLocalizer
	 * for the selected hour; otherwise it is only the minutes, e.g. 5 becomes "05".
	 */
	private void notifyHourSelected(int minutes) {
		String output;
		if (use24Hour) {
			ClockLocalizer localizer = new ClockLocalizer(locale);
			String syntax = localizer.formatSuffix(selectedHour, minutes);
			output = String.format(locale, "%02d %s", minutes, syntax);
		} else {
			output = String.format(locale, "%02d", minutes);
		}
		outputListener.onOutput(minutes, output);
	}

	/**
	 * Centres the hour's offset in the view, then snaps to the nearest page without animation.
	 * With a 600 px view and 50 px insets (page 500), an offset of 1100 scrolls to 800, round(1.6)
	 * picks page 2, and the result is 1000, capped at the timeline height minus the view height.
	 */
	public void scrollToHour(int hour) {
		int minutes = timeline.getHourOffset(hour);
		timeline.scrollTo(0, minutes - (getHeight() / 2));
		settleToPage(0, false);
	}

	/**
	 * Moves the timeline instead of this frame, clamping y between 0 and the timeline height minus
	 * this view's height, and stops any running settle first.
	 */
	@Override
	public void scrollTo(int x, int y) {
		stopScroller();
		int max = timeline.getHeight() - getHeight();
		int n = Math.min(Math.max(y, 0), max);
		timeline.scrollTo(0, n);
	}

	/**
	 * Unlike scrollTo, passes the delta on without clamping; clamping is left to the settle in
	 * scrollToPosition.
	 */
	@Override
	public void scrollBy(int x, int y) {
		stopScroller();
		timeline.scrollBy(x, y);
	}

	public void clearEventViews() {
		for (int i = 0; i < timeline.getChildCount(); i++) {
			View v = timeline.getChildAt(i);
			if (v.getTag() instanceof CalendarEvent) {
				// i-- re-reads the same index after a removal, because the next child shifts down
				// into it.
				timeline.removeViewAt(i--);
			}
		}
	}

	/**
	 * Pending events get a highlighted background and a click listener; the CalendarEvent tag is
	 * how refreshLabels and clearEventViews find this view.
	 */
	public void addEventView(CalendarEvent event) {
		TextView textView = (TextView) View.inflate(getContext(), LayoutRes.calendar_events_item, null);
		textView.setText(formatEventText(event));
		textView.setTag(event);
		if (event.pending) {
			textView.setBackgroundColor(getContext().getResources().getColor(ColorResources.calendar_event_pending_background));
			textView.setOnClickListener(new PendingEventClickListener(this, event));
		}
		timeline.addView(textView);
	}

	/**
	 * Minutes since midnight, e.g. 13:45 gives 825.
	 */
	private int toMinutes(EventTime time) {
		return time.getHour() * 60 + time.getMinute();
	}

	/**
	 * Builds "start - end" and prefixes "(month day)" to a time before selectedDate or after
	 * nextDate; when both are prefixed the halves go on two lines as "start -\n- end". A title
	 * goes on its own line above the times only for events longer than 30 minutes (1800000 ms)
	 * that are not all-day. Otherwise the title replaces the times, so a titled 20-minute event
	 * shows only its title.
	 */
	private String formatEventText(CalendarEvent event) {
		ClockLocalizer localizer = new ClockLocalizer(locale);
		DateFormatter formatter = DateFormatter.getInstance(locale);
		String start = localizer.formatTime(event.start.getHour(), event.start.getMinute(), use24Hour);
		int lines = 0;
		if (event.start.before(selectedDate)) {
			start = String.format(locale, "(%s %d) %s", formatter.formatMonth(event.start.getTime()), event.start.getDayOfMonth(), start);
			lines++;
		}
		String end = localizer.formatTime(event.end.getHour(), event.end.getMinute(), use24Hour);
		if (event.end.after(nextDate)) {
			end = String.format(locale, "(%s %d) %s", formatter.formatMonth(event.end.getTime()), event.end.getDayOfMonth(), end);
			lines++;
		}

		String text;
		if (lines < 2) {
			text = String.format("%s - %s", start, end);
		} else {
			text = String.format("%s -\n- %s", start, end);
		}

		if (event.title != null) {
			if (event.end.getTimeInMillis() - event.start.getTimeInMillis() > 1800000L && !event.allDay) {
				text = event.title + '\n' + text;
			} else {
				text = event.title;
			}
		}

		return text;
	}

	/**
	 * Takes the gesture from the child cells once it becomes a vertical drag. A down during a
	 * settle counts as a drag at once, so the moving timeline can be caught; otherwise a move must
	 * go past touchSlop from the down position.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getY();

		ensureVelocityTracker();
		velocityTracker.addMovement(ev);

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				if (scrollEnabled) {
					if (Math.abs(y - lastTouchY) > touchSlop) {
						scrollState = ScrollState.DRAGGING;
						lastTouchY = y;
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				if (scrollEnabled) {
					if (scrollState == ScrollState.SETTLING) {
						scrollState = ScrollState.DRAGGING;
					} else {
						scrollState = ScrollState.IDLE;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (scrollEnabled) {
					scrollState = ScrollState.IDLE;
				}
				break;
		}

		return scrollState == ScrollState.DRAGGING;
	}

	/**
	 * Scrolls the timeline under the finger while dragging and picks the settle page on release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Ignore multi-touch events.
		if (ev.getPointerCount() > 1) {
			return false;
		}

		int action = ev.getAction();
		int y = (int) ev.getY();

		ensureVelocityTracker();
		velocityTracker.addMovement(ev);

		switch (action) {
			// Returning true on down keeps the following events coming here; a running settle is
			// stopped so the finger holds the timeline.
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) scroller.abortAnimation();
				return true;

			case MotionEvent.ACTION_MOVE:
				if (scrollEnabled) {
					// Hide the overlay while scrolling the day view.
					hideOverlay(true);
					// Repeats the slop check for gestures the intercept did not already mark as a
					// drag.
					if (scrollState != ScrollState.DRAGGING) {
						if (Math.abs(y - lastTouchY) > touchSlop) {
							scrollState = ScrollState.DRAGGING;
							lastTouchY = y;
						}
					}
					if (scrollState == ScrollState.DRAGGING) {
						// lastTouchY - y is positive when the finger moves up; moving from 400 to
						// 370 scrolls the timeline by +30.
						scrollBy(0, lastTouchY - y);
						lastTouchY = y;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (scrollEnabled) {
					if (scrollState == ScrollState.DRAGGING) {
						scrollState = ScrollState.IDLE;
					}
				}
				releaseVelocityTracker();
				break;

			case MotionEvent.ACTION_UP:
				if (scrollEnabled) {
					if (scrollState == ScrollState.DRAGGING) {
						VelocityTracker vt = velocityTracker;
						// Velocity is in pixels per second. Its sign is flipped for settleToPage,
						// so an upward fling (negative yVelocity) advances to the next page.
						vt.computeCurrentVelocity(1000);
						float yVelocity = vt.getYVelocity();
						if (Math.abs(yVelocity) > minFlingVelocity) {
							settleToPage(-yVelocity, true);
						} else {
							settleToPage(0, true);
						}
					}
				}
				releaseVelocityTracker();
				break;

			default:
				return super.onTouchEvent(ev);
		}

		return true;
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * The tracker is obtained lazily and recycled on up or cancel, so each gesture is measured by
	 * a fresh one.
	 */
	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Turns the offset into minutes at 6 per pixel after subtracting the top inset; for example with
	 * insets of 10 and y = 30 the result is 120.
	 */
	final int pixelsToMinutes(int y) {
		int spacing = topInset;
		return Math.round(6 * (y - spacing));
	}

	/**
	 * One settle page is the view height without the top and bottom insets.
	 */
	private int getPageSize() {
		return getHeight() - (topInset + bottomInset);
	}

	private void stopScroller() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	/**
	 * dy > 0 picks the page after the one holding scrollY, dy < 0 keeps that page, and 0 rounds to
	 * the nearest page. With page 500 and scrollY 720, an upward fling gives 1000, a downward
	 * fling gives 500, and no fling gives round(1.44) = 1, which is 500.
	 */
	private void settleToPage(float dy, boolean animate) {
		int pageSize = getPageSize();
		int targetPage = timeline.getScrollY() / pageSize;
		if (dy > 0) {
			targetPage++;
		} else if (dy < 0) {
			// Keep the current page.
		} else {
			// Rounding to nearest page.
			targetPage = Math.round((float) timeline.getScrollY() / pageSize);
		}
		scrollToPosition(targetPage, animate);
	}

	/**
	 * Clamps the page start between 0 and the timeline height minus the view height. Animated
	 * moves run over settleDuration and invalidate so computeScroll drives them; the state becomes
	 * SETTLING only when there is distance to cover.
	 */
	private void scrollToPosition(int page, boolean animate) {
		int newY = Math.min(Math.max(getPageSize() * page, 0), timeline.getHeight() - getHeight());
		int dy = newY - timeline.getScrollY();
		if (dy != 0) {
			if (animate) {
				scroller.startScroll(0, timeline.getScrollY(), 0, dy, settleDuration);
				invalidate();
			} else {
				timeline.scrollTo(0, newY);
			}
		}
		scrollState = (animate && dy != 0) ? ScrollState.SETTLING : ScrollState.IDLE;
	}

	/**
	 * Each frame copies the scroller's current y into the timeline and posts another invalidate
	 * until the animation is done; then SETTLING returns to IDLE, so a new down is no longer
	 * treated as catching a settle.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			timeline.scrollTo(0, scroller.getCurrY());
			postInvalidate();
		} else if (scrollState == ScrollState.SETTLING) {
			scrollState = ScrollState.IDLE;
		}
	}
}
