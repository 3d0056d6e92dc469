/*
 * Shows a month grid in a paged view and switches to a CalendarDayView for a chosen day.
 * onFinishInflate finds the pager, day view and progress bar, wires the day view's header, and
 * reads theme colours and sizes into fields. populateGrid builds a grid's rows and bindGrid fills
 * them with dates; both pick cell classes from whether an event source is set, so setEventSource
 * rebuilds the pager adapter when that changes. showDay fills the day view with the day's events
 * and swaps visibility with the pager, and showMonthView swaps back.
 */
package com.cynevex.inputmethod.core.module.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.cynevex.inputmethod.core.AnimRes;
import com.cynevex.inputmethod.core.ColorResources;
import com.cynevex.inputmethod.core.AttrRes;
import com.cynevex.inputmethod.core.IdRes;
import com.cynevex.inputmethod.core.StyleRes;
import com.cynevex.inputmethod.core.StyleableRes;
import com.cynevex.inputmethod.core.ui.ButtonTouchListener;
import com.cynevex.inputmethod.core.ui.MoreOptionsProvider;
import com.cynevex.inputmethod.core.ui.TouchHelper;
import com.cynevex.inputmethod.core.ui.viewpager.OrientedViewPager;
import com.cynevex.inputmethod.core.utils.DisplayUtils;
import com.cynevex.inputmethod.core.utils.concurrent.LooperThread;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarEvent;
import com.cynevex.inputmethod.core.module.calendar.model.EventSource;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * View that renders a calendar month view.
 */

public class CalendarView extends FrameLayout {

	/**
	 * Used as the column count of every grid row; with the Gregorian calendar it is 7 - 1 + 1 = 7.
	 */
	public static final int daysPerWeek;

	static {
		// Number of days in a week as reported by the default calendar.
		Calendar instance = Calendar.getInstance();
		daysPerWeek = instance.getActualMaximum(Calendar.DAY_OF_WEEK) - instance.getActualMinimum(Calendar.DAY_OF_WEEK) + 1;
	}

	LooperThread workerHandler = new LooperThread("ClassicCalendar handler");

	Locale locale;
	MainViewPager mainPager;
	CalendarDayView dayView;
	ProgressBar eventsProgressBar;
	EventSource eventSource;
	CalendarEvent selectedEvent;

	/**
	 * Refreshed by showMonth from DateFormatter.today().
	 */
	Calendar today;

	int buttonColor;
	int buttonPressedColor;
	int buttonSelectedColor;
	int buttonDisabledColor;

	int dayNumberColor;
	/**
	 * These initial values are replaced by theme colours in onFinishInflate.
	 */
	int weekendColor = 0x20ffffff;
	int todayColor = 0xffa6a6a6;

	int labelPaddingX;
	int labelPaddingY;
	int labelTextSize;

	int weekLabelColor;
	int weekLabelSize;

	int dayLabelColor;
	int dayLabelSize;

	int dayNumberSize;

	int gridLineAltColor;
	int gridLineColor;
	int dividerColor;
	int unusedSpacing;
	int pendingEventColor;

	float lineWidth;
	float boldLineWidth;

	private TouchHelper touchHelper;
	private ButtonTouchListener dragListener;

	Paint labelPaint;
	DashPathEffect dashEffect;

	final Rect tempRect = new Rect();
	final RectF tempRectF = new RectF();

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		dayView.setLocale(locale);
	}

	/**
	 * The rebuild matters because a grid built under one setting does not match the cell casts
	 * bindGrid makes under the other. selectedEvent is stored for showDay, which adds it to the
	 * day view.
	 */
	public void setEventSource(EventSource eventSource, CalendarEvent selectedEvent) {
		boolean wasNull = this.eventSource == null;
		boolean nowNull = eventSource == null;
		this.eventSource = eventSource;

		// Recreate the adapter only when the source switches between null and non-null,
		// or when there is no adapter yet.
		if (wasNull != nowNull || mainPager.getAdapter() == null) {
			mainPager.setAdapter(new MonthPagerAdapter(this));
		}

		this.selectedEvent = selectedEvent;
	}

	public void setMoreOptionsProvider(MoreOptionsProvider provider) {
		dragListener.setMoreOptionsProvider(provider);
	}

	/**
	 * Needs onFinishInflate to have run, since dragListener is created there. The grid and date
	 * label get the listener through OutputForwarder, while the day view receives it directly.
	 */
	public void setOutputListener(OutputListener listener) {
		dragListener.setOutputHandler(new OutputForwarder(this, listener));
		if (dayView != null) {
			dayView.setOutputListener(listener);
		}
	}

	@Override
	public void onFinishInflate() {
		mainPager = findViewById(IdRes.calendarMainView);
		dayView = findViewById(IdRes.calendarDayView);
		eventsProgressBar = findViewById(IdRes.eventsProgressBar);
		// Tints the spinner by multiplying its drawable with opaque red.
		eventsProgressBar.getIndeterminateDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
		touchHelper = new TouchHelper(getContext());
		dragListener = new ButtonTouchListener(touchHelper);
		// Relies on the day view having already added its overlay, which holds the back button and
		// date label.
		View backALabel = dayView.findViewById(IdRes.backToCalendarButton);
		backALabel.setOnClickListener(new BackToCalendarClickListener(this));
		View dateLabelView = dayView.findViewById(IdRes.dateLabel);
		dateLabelView.setClickable(true);
		dateLabelView.setOnTouchListener(dragListener);

		Context context = getContext();
		labelPaint = new Paint();
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		labelPaint.setAntiAlias(true);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
		labelPaddingX = DisplayUtils.dpToPx(context, 4);
		labelPaddingY = DisplayUtils.dpToPx(context, 4);

		TypedArray buttonA = context.obtainStyledAttributes(null, StyleableRes.CynevexProgrammaticButton,
				AttrRes.cynevexProgrammaticButtonStyle, StyleRes.CynevexProgrammaticButtonStyle);
		// Raw indexes into the same styleable CalendarDayView reads, so both depend on its
		// attribute order.
		buttonColor = buttonA.getColor(17, 0x0);
		buttonPressedColor = buttonA.getColor(21, 0x0);
		buttonSelectedColor = buttonA.getColor(33, 0x0);
		buttonDisabledColor = buttonA.getColor(6, 0x0);
		buttonA.recycle();

		TypedArray calendarA = context.obtainStyledAttributes(null, StyleableRes.CynevexCalendar,
				AttrRes.cynevexCalendarStyle, StyleRes.CynevexCalendarStyle);
		dayNumberColor = calendarA.getColor(7, 0x0);
		dayLabelColor = calendarA.getColor(8, 0x0);
		weekLabelColor = calendarA.getColor(9, 0x0);
		gridLineAltColor = calendarA.getColor(1, 0x0);
		gridLineColor = calendarA.getColor(2, 0x0);
		dividerColor = calendarA.getColor(0, 0x0);
		pendingEventColor = context.getResources().getColor(ColorResources.calendar_event_pending_background);
		weekendColor = calendarA.getColor(10, 0x0);
		todayColor = calendarA.getColor(11, 0x0);
		calendarA.recycle();

		labelTextSize = DisplayUtils.dpToPx(context, 18);
		weekLabelSize = DisplayUtils.dpToPx(context, 11);
		dayLabelSize = DisplayUtils.dpToPx(context, 10);
		dayNumberSize = DisplayUtils.dpToPx(context, 14);

		lineWidth = DisplayUtils.dpToPx(getContext(), 1);
		boldLineWidth = DisplayUtils.dpToPx(getContext(), 2);
		float dashInterval = DisplayUtils.dpToPx(getContext(), 1);
		// Dash pattern of 1 dp drawn and 1 dp gap, giving a dotted line.
		dashEffect = new DashPathEffect(new float[]{dashInterval, dashInterval}, 0);
	}

	/**
	 * Lays out four rows of daysPerWeek cells with equal weights (-1 is MATCH_PARENT). With an
	 * event source, odd rows are EventsCellView rows with the day click and long-click listeners,
	 * each under a row of DateCellView. Without a source, all four rows are date cells using the
	 * drag listener.
	 */
	private void populateGrid(View grid) {
		TableLayout gridLayout = (TableLayout) grid;
		DayClickListener onClickListener = new DayClickListener(this);
		DayLongClickListener onLongClickListener = new DayLongClickListener(this);
		for (int i = 0; i < 4; i++) {
			TableRow row = new TableRow(getContext());
			for (int j = 0; j < daysPerWeek; j++) {
				View cell;
				if ((i & 0x1) != 0 && eventSource != null) {
					cell = new EventsCellView(this, getContext());
					cell.setOnClickListener(onClickListener);
					cell.setOnLongClickListener(onLongClickListener);
				} else {
					cell = new DateCellView(this, getContext());
					cell.setOnTouchListener(dragListener);
				}

				row.addView(cell, new TableRow.LayoutParams(0, -1, 1f));
			}
			gridLayout.addView(row, new TableLayout.LayoutParams(-1, 0, 1f));
		}
	}

	/**
	 * Walks one day per cell from a clone of the given calendar. When events are shown, the walk
	 * steps back daysPerWeek after each date row, so the events row beneath it covers the same
	 * days. From March 1 the rows then cover 1–7, 1–7, 8–14, 8–14; without a source they cover
	 * 1–7, 8–14, 15–21, 22–28. The branch must match populateGrid's, or the casts fail.
	 */
	private void bindGrid(View v, Calendar month) {
		TableLayout tableLayout = (TableLayout) v;
		Calendar date = (Calendar) month.clone();
		for (int j = 0; j < 4; j++) {
			TableRow row = (TableRow) tableLayout.getChildAt(j);
			for (int k = 0; k < daysPerWeek; k++) {
				View cell = row.getChildAt(k);
				if ((j & 1) != 0 && eventSource != null) {
					((EventsCellView) cell).bind(date);
				} else {
					((DateCellView) cell).bind(date);
				}
				date.add(Calendar.DATE, 1);
			}
			if ((j & 1) == 0 && eventSource != null) {
				date.add(Calendar.DATE, -daysPerWeek);
			}
		}
	}

	/**
	 * Refreshes today, then shows the pager at page 0 with the day view hidden.
	 */
	public void showMonth() {
		today = DateFormatter.today();
		dayView.setVisibility(View.GONE);
		mainPager.setVisibility(View.VISIBLE);
		mainPager.setCurrentPage(0);
	}

	/**
	 * This and closeDayView send minute 0 to the listener if the overlay is open;
	 * dismissDayViewInstant closes it without output.
	 */
	public void dismissDayView() {
		dayView.hideOverlay(true);
	}

	public void closeDayView() {
		dayView.hideOverlay(true);
	}

	public void dismissDayViewInstant() {
		dayView.hideOverlay(false);
	}

	/**
	 * setDate comes first because addEventView formats times against the day bounds it sets.
	 * selectedEvent is added after the source's events, even when no source is set, and the
	 * runnable is posted to run after this call returns.
	 */
	public void showDay(Calendar date) {
		dayView.setDate(date);
		dayView.clearEventViews();
		Calendar end = (Calendar) date.clone();
		end.add(Calendar.DATE, 1);

		if (eventSource != null) {
			List<CalendarEvent> events = eventSource.getEventsForDay(date);
			if (events != null) {
				for (CalendarEvent event : events) {
					dayView.addEventView(event);
				}
			}
		}

		dayView.addEventView(selectedEvent);

		dayView.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.zoom_in));
		mainPager.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.zoom_still));
		dayView.setVisibility(View.VISIBLE);
		mainPager.setVisibility(View.GONE);

		post(new DayViewShownRunnable(this));
	}

	public void showMonthView() {
		mainPager.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.zoom_still));
		dayView.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.zoom_out));
		dayView.setVisibility(View.GONE);
		mainPager.setVisibility(View.VISIBLE);
	}

	public boolean isDayViewShowing() {
		return dayView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Redraws this view, and lays out the day view again only while it is visible.
	 */
	public void refresh() {
		invalidate();
		if (dayView != null && isDayViewShowing()) {
			dayView.requestLayout();
		}
	}

	/**
	 * Pager for the month pages; sets its orientation and a 3 dp page margin once inflated.
	 */
	public static class MainViewPager extends OrientedViewPager {
		public MainViewPager(Context context) {
			this(context, null);
		}

		public MainViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void onFinishInflate() {
			setOrientation(1);
			setPageMargin(DisplayUtils.dpToPx(getContext(), 3));
		}
	}
}
