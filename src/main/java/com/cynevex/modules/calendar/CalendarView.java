/*
 * Draws a month grid of day cells under a header with previous and next buttons, and turns taps
 * into date text for a text composer. Inflation runs initAll, which loads the format lists, builds
 * six rows of seven cells and a header label, then calls preset and updateCalendar. viewedMonth is
 * kept on the first day of the shown month, and updateCalendar maps its weekday to a grid offset.
 * Tapping a day formats selectedDate and tapping the header formats viewedMonth; tapping the same
 * target again steps through its format list. The two format indexes and mCurrentText are shared
 * by both kinds of tap and are cleared by reset.
 */
package com.cynevex.modules.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.composer.TextComposer;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

public final class CalendarView extends LinearLayout implements CynevexConnection {

    /**
     * Source of day-tap text; preset sets it to now, and each day tap sets its year, month and
     * day.
     */
    private java.util.Calendar selectedDate;
    /**
     * Because whole-month steps keep the day at 1, DAY_OF_WEEK here is the weekday of the 1st.
     */
    private GregorianCalendar viewedMonth;
    /**
     * Set once at construction and used only to mark today's cell.
     */
    private final java.util.Calendar today;
    private TextComposer mTextComposer;

    private static final int DAYS = 7;
    /**
     * Six rows of seven give 42 cells, enough for a 31-day month whose 1st falls in the last
     * column: offset 6 plus 31 days ends at cell 36.
     */
    private static final int ROWS = 6;

    private DayTableLayout dayTableLayout;

    private View.OnClickListener dayButtonClickListener;

    private View.OnClickListener dateDisplayClickListener;

    private DateDisplay currentDateDisplay;

    private View prevMonth;
    private View nextMonth;

    private String monthFormatInViewPortrait;
    private String monthFormatInViewLandscape;

    /**
     * All 42 cells in row order, so cell i is in row i / 7, column i % 7.
     */
    private ArrayList<CalendarItem> buttonArray;
    private ArrayList<LinearLayout> buttonRows;

    private String[] fullDateFormats;
    /**
     * Position in monthOnlyFormats for header taps; advanced by DateDisplay.incrementIndex and
     * zeroed by reset.
     */
    private int monthOnlyFormatIndex = 0;

    private String[] monthOnlyFormats;
    /**
     * Position in fullDateFormats for day taps; advanced by DayTableLayout.incrementIndex and
     * zeroed by reset.
     */
    private int fullDateFormatIndex = 0;

    /**
     * View drawn as selected; updateCalendar clears it, so a newly drawn month shows no selection.
     */
    private CalendarItem selectedView;

    /**
     * Last text passed to the composer; after reset it is null, so the next tap cannot match it
     * and starts at format 0.
     */
    private String mCurrentText;

    /**
     * Day cell with two extra drawable states, current selection and today, which a state-list
     * background can style.
     */
    private static class CalendarItem extends TextView {

        private static final int[] CALENDAR_CURRENT_SELECTION_STATE = {R.attr.calendar_current_selection};
        private static final int[] CALENDAR_TODAY_STATE = {R.attr.calendar_today};

        private boolean mCurrentSelectionState;
        private boolean mTodayState;

        public CalendarItem(Context context) {
            super(context);
        }

        public CalendarItem(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CalendarItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Two extra slots make room for the two custom states merged below.
            int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
            if (isCurrentSelection()) mergeDrawableStates(drawableState, CALENDAR_CURRENT_SELECTION_STATE);
            if (isToday()) mergeDrawableStates(drawableState, CALENDAR_TODAY_STATE);
            return drawableState;
        }

        /**
         * Set whether this item is the current selection.
         */
        public void setCurrentSelection(boolean selected) {
            mCurrentSelectionState = selected;
            refreshDrawableState();
        }

        public boolean isCurrentSelection() {
            return mCurrentSelectionState;
        }

        /**
         * Set whether this item shows today's date.
         */
        public void setToday(boolean today) {
            mTodayState = today;
            refreshDrawableState();
        }

        public boolean isToday() {
            return mTodayState;
        }
    }

    /**
     * Creates the calendar view.
     *
     * @param context used for initialization.
     */
    public CalendarView(Context context) {
        super(context);
        today = new GregorianCalendar();
    }

    /**
     * Creates the calendar view from XML.
     *
     * @param context used for initialization.
     * @param attrs set up the view and supply styling information.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        today = new GregorianCalendar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because initLayout looks up the previous and next buttons and control_widget,
        // which exist only after the XML children are inflated.
        initAll(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On displays of density 1.0 or lower, the height is capped at calendar_maxHeight and
        // passed on as an AT_MOST limit; for example, a 400 px offer with a 300 px cap becomes
        // AT_MOST 300.
        if (Utils.getDisplayDensity(CynevexInputMethodService.getInstance()) <= 1.0f) {
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.calendar_maxHeight);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > maxHeight) {
                height = maxHeight;
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * initize the Calendar.
     *
     * @param context Context to use to build the layout.
     */
    private void initAll(Context context) {
        Resources res = context.getResources();

        // Formats
        this.cynevexDateFormatter = new CynevexDateFormat(context);

        fullDateFormats = res.getStringArray(R.array.calendar_date_format_list);
        monthOnlyFormats = res.getStringArray(R.array.calendar_month_format_list);

        monthFormatInViewPortrait = res.getString(R.string.calendar_month_format_view_portrait);
        monthFormatInViewLandscape = res.getString(R.string.calendar_month_format_view_landscape);

        // Initialize Layout and Controllers
        initLayout(context);
        initClickListeners();

        // preset must come first, because updateCalendar reads viewedMonth.
        preset();
        updateCalendar();
    }

    /**
     * Initizlize the layout.
     *
     * @param context The context to use to build the layout.
     */
    private void initLayout(Context context) {
        dayTableLayout = new DayTableLayout(context);
        dayTableLayout.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
        this.addView(dayTableLayout);

        prevMonth = findViewById(R.id.calendar_month_prev);
        nextMonth = findViewById(R.id.calendar_month_next);

        currentDateDisplay = new DateDisplay(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The header label sits between the previous and next buttons inside control_widget.
        rlp.addRule(RelativeLayout.RIGHT_OF, prevMonth.getId());
        rlp.addRule(RelativeLayout.LEFT_OF, nextMonth.getId());
        currentDateDisplay.setLayoutParams(rlp);
        currentDateDisplay.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.sl_calendar_key_background_month));
        currentDateDisplay.setMinHeight(getResources().getDimensionPixelSize(R.dimen.calendar_current_date_Height));
        currentDateDisplay.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        // Override the textSize if needed
        float textSize = getResources().getDimension(R.dimen.calendar_current_date_TextSize);
        // A zero dimension means no override, so the label keeps its default text size.
        if (textSize != 0.0f) {
            currentDateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        currentDateDisplay.setTextColor(getResources().getColor(R.color.white));

        ((RelativeLayout) findViewById(R.id.control_widget)).addView(currentDateDisplay);
        // Header taps insert month text; they do not change the month.
        currentDateDisplay.setOnClickListener(new CalendarMonthClickListener());

        try {
            buttonArray = new ArrayList<CalendarItem>();
            buttonRows = new ArrayList<LinearLayout>();

            CalendarItemClickListener itemClickListener = new CalendarItemClickListener();

            DayTableLayout tl = dayTableLayout;

            tl.removeAllViews();
            tl.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < ROWS; i++) {
                LinearLayout layoutRow = new LinearLayout(context);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0);
                // Zero height with weight 1 splits the table height evenly across the six rows.
                p.weight = 1;

                layoutRow.setLayoutParams(p);
                layoutRow.setOrientation(LinearLayout.HORIZONTAL);

                buttonRows.add(layoutRow);
                tl.addView(layoutRow);
                for (int j = 0; j < DAYS; j++) {
                    CalendarItem calendarItem = new CalendarItem(context);
                    // Tag -1 marks a cell with no day; updateCalendar replaces it, and the
                    // placeholder text, for cells inside the month.
                    calendarItem.setTag(Integer.valueOf(-1));

                    calendarItem.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.sl_calendar_key_background_numbers));
                    calendarItem.setClickable(true);
                    calendarItem.setOnClickListener(itemClickListener);
                    calendarItem.setTextColor(getResources().getColor(R.color.calendar_unselected));
                    calendarItem.setText(String.valueOf(j));
                    calendarItem.setGravity(Gravity.CENTER);

                    int itemSize = getResources().getDimensionPixelSize(R.dimen.calendar_item_size);

                    calendarItem.setMinHeight(itemSize);
                    calendarItem.setMinWidth(itemSize);
                    calendarItem.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.calendar_item_TextSize));
                    calendarItem.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

                    // Zero width with weight 1 gives the seven cells equal widths.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    calendarItem.setLayoutParams(lp);

                    buttonArray.add(calendarItem);
                    layoutRow.addView(calendarItem);
                }
            }
        } catch (Exception e) {
            DebugLog.logMethodVerbose(e.getLocalizedMessage());
            DebugLog.printStackTrace();
        }
    }

    private void initClickListeners() {
        // Each arrow moves viewedMonth by one month and redraws.
        prevMonth.setOnClickListener(new CalendarAddAction(java.util.Calendar.MONTH, -1));

        nextMonth.setOnClickListener(new CalendarAddAction(java.util.Calendar.MONTH, 1));

    }

    /**
     * Update the calendar.
     */
    void updateCalendar() {
        selectedView = null;

        // The portrait format is the default and is also kept when the orientation is undefined.
        String formatMonth = monthFormatInViewPortrait;
        CynevexInputMethodService sims = CynevexInputMethodService.getInstance();

        CynevexConfiguration config = sims.getConfiguration();
        int orientation = config.getOrientation();

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                formatMonth = monthFormatInViewLandscape;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                formatMonth = monthFormatInViewPortrait;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }

        currentDateDisplay.setText(cynevexDateFormatter.format(formatMonth, viewedMonth));

        // Format to fill each button
        int numberOfDaysInMonth = viewedMonth.getActualMaximum(java.util.Calendar.DATE);
        // The weekday each week row starts on
        int firstDayOfWeek = viewedMonth.getFirstDayOfWeek();

        // Offset of the 1st from the start of the week row, kept in 0..6 by adding 7 before the
        // modulo. Example: with Sunday (1) as the first day and the 1st on a Wednesday (4), (4 + 7
        // - 1) % 7 = 3, so cells 0-2 stay empty and cell 3 shows 1; with Monday (2) first, the
        // offset is 2.
        int startDay = (viewedMonth.get(java.util.Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7;

        for (int i = 0; i < DAYS * ROWS; i++) {
            CalendarItem calendarItem = buttonArray.get(i);

            // Cells outside the month are made INVISIBLE, which keeps their space, so the grid
            // shape stays the same from month to month.
            if ((i >= startDay) && (i < startDay + numberOfDaysInMonth)) {

                int day = i - startDay + 1;
                calendarItem.setTag(Integer.valueOf(day));
                calendarItem.setText(String.valueOf(day));
                calendarItem.setVisibility(View.VISIBLE);
                updateCalendarColors(calendarItem);
            } else {
                calendarItem.setTag(Integer.valueOf(-1));
                calendarItem.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Update text colors to reflect which date is selected.
     *
     * @param calendarItem the view to update.
     */
    private void updateCalendarColors(CalendarItem calendarItem) {
        Integer day = (Integer) calendarItem.getTag();

        // The selected view only gains the selection state; its today flag stays as it was last
        // set.
        if (selectedView == calendarItem) {
            calendarItem.setCurrentSelection(true);
        } else {
            // Today's cell is marked only when the viewed month and year match today's and the
            // cell's tag equals today's day number.
            if ((viewedMonth.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH))
                    && (viewedMonth.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR))
                    && (new Integer(today.get(java.util.Calendar.DATE))).equals(day)) {
                calendarItem.setToday(true);
                calendarItem.setCurrentSelection(false);
            } else {
                calendarItem.setToday(false);
                calendarItem.setCurrentSelection(false);
            }
        }
    }

    /**
     * Handles a day tap: it stores the date and marks the cell, then either moves to the next
     * full-date format or restarts at format 0, and finally hands the view to the composer.
     */
    private class CalendarItemClickListener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         */
        public void onClick(View v) {
            DebugLog.logMethodVerbose((Integer) v.getTag());

            // Year and month come from viewedMonth and the day from the tapped cell's tag.
            selectedDate.set(viewedMonth.get(java.util.Calendar.YEAR),
				viewedMonth.get(java.util.Calendar.MONTH), ((Integer) v.getTag()).intValue());
            selectNewView((CalendarItem) v);
            // perform a cycle on the current view if the date is still the same
            if (dayTableLayout.getText().equals(mCurrentText)) {
                // With three formats, tapping the same day repeatedly gives indexes 0, 1, 2, 0,
                // because each time the text built with the current index equals the text produced
                // by the previous tap.
                dayTableLayout.incrementIndex();
            } else {
                // new date resets cycling formats.
                reset();
            }

            if (dayButtonClickListener != null) {
                dayButtonClickListener.onClick(v);
            }

            // Stored before the composer is notified, so getText returns the new text during that
            // call.
            mCurrentText = dayTableLayout.getText();
            mTextComposer.onClick(CalendarView.this);
        }
    }

    /**
     * Adds value to one field of viewedMonth, then redraws. It is created with MONTH and -1 or +1,
     * and because viewedMonth sits on day 1, no month-end clamping occurs.
     */
    private class CalendarAddAction implements OnClickListener {
        int field;
        int value;

        /**
         * @param field the calendar field to change
         * @param value the amount to add to the field
         */
        public CalendarAddAction(int field, int value) {
            this.field = field;
            this.value = value;
        }

        /**
         *
         * @param v the view
         */
        public void onClick(View v) {
            viewedMonth.add(field, value);
            updateCalendar();
        }
    }

    public void setDayButtonClickListener(OnClickListener dayButtonClickListener) {
        this.dayButtonClickListener = dayButtonClickListener;
    }

    public void setDateDisplayClickListener(OnClickListener dateDisplayClickListener) {
        this.dateDisplayClickListener = dateDisplayClickListener;
    }

    public java.util.Calendar getSelectedDate() {
        return selectedDate;
    }

    public GregorianCalendar getViewedMonth() {
        return viewedMonth;
    }

    public void setTextComposer(TextComposer textComposer) {
        mTextComposer = textComposer;
    }

    /**
     * Redraws the new view first, then the old one so that it loses its selection state; the old
     * one is null after a redraw.
     */
    private void selectNewView(CalendarItem v) {
        CalendarItem oldSelection = selectedView;
        selectedView = v;

        updateCalendarColors(selectedView);
        if (oldSelection != null) {
            updateCalendarColors(oldSelection);
        }
    }

    /**
     * Header label whose getText returns viewedMonth in the current monthOnlyFormats entry, not
     * the shown label, which uses the orientation format.
     */
    private class DateDisplay extends CalendarItem {

        /**
         * @param context used for initialization.
         */
        public DateDisplay(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
        }

        public void incrementIndex() {
            monthOnlyFormatIndex++;
            // Wraps back to the first format after the last one.
            if (monthOnlyFormatIndex >= monthOnlyFormats.length) monthOnlyFormatIndex = 0;
        }

        @Override
        public String getText() {
            String format = monthOnlyFormats[monthOnlyFormatIndex];
            return cynevexDateFormatter.format(format, getViewedMonth());
        }

    }

    private class DayTableLayout extends LinearLayout {

        /**
         * Creates the table holding the day buttons.
         *
         * @param context used for initialization.
         */
        public DayTableLayout(Context context) {
            super(context);
        }

        /**
         * Text for a day tap: selectedDate in the current fullDateFormats entry.
         */
        public String getText() {
            String format = fullDateFormats[fullDateFormatIndex];
            return cynevexDateFormatter.format(format, getSelectedDate());
        }

        public void incrementIndex() {
            fullDateFormatIndex++;
            if (fullDateFormatIndex >= fullDateFormats.length) {
                fullDateFormatIndex = 0;
            }
        }
    }

    /**
     * Header tap: follows the same cycling rule as a day tap but uses month-only formats, and the
     * header becomes the selected view.
     */
    private class CalendarMonthClickListener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         */
        public void onClick(View v) {
            selectNewView((CalendarItem) v);
            if (currentDateDisplay.getText().equals(mCurrentText)) {
                currentDateDisplay.incrementIndex();
            } else {
                reset();
            }
            mCurrentText = currentDateDisplay.getText();
            mTextComposer.onClick(CalendarView.this);
        }
    }

    /**
     * Moves back to the current month, pinned to day 1, and sets selectedDate to now; callers
     * redraw afterwards.
     */
    public void preset() {
        viewedMonth = new GregorianCalendar();
        viewedMonth.set(java.util.Calendar.DATE, 1);
        selectedDate = new GregorianCalendar();
    }

    /**
     * Clears both format positions and the last text, so the next tap starts over at format 0.
     */
    @Override
    public void reset() {
        fullDateFormatIndex = 0;
        monthOnlyFormatIndex = 0;
        mCurrentText = null;
    }

    public void incrementIndex() {
        /*
         * don't do nuttin.
         */

    }

    /**
     * Last text produced by a tap, or null after reset.
     */
    public String getText() {
        return mCurrentText;
    }

    /**
     * Built in initAll; the header label and every getText that formats a date use it.
     */
    private CynevexDateFormat cynevexDateFormatter;
}
