/*
 * Hosts the calendar widget as a slider module: the constructor inflates module_calendar as a
 * CalendarView, centres it horizontally, connects it to the module's text composer, adds two
 * syntax bars and applies the TIME domain colour. Each time the module is shown, the view returns
 * to the current month.
 */
package com.cynevex.modules.calendar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.cynevex.DomainColours;
import com.cynevex.ui.views.SliderModule;

public final class Calendar extends SliderModule {

    private CalendarView mCalendarView;

    public Calendar() {
        onCreateView();
    }

    private void onCreateView() {
        mCalendarView = (CalendarView) ((LayoutInflater) CynevexInputMethodService.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.module_calendar, null);
        setContentView(mCalendarView, Gravity.CENTER_HORIZONTAL);
        mCalendarView.setTextComposer(getTextComposer());

        addSyntaxBar("syntax_calendar_1");
        addSyntaxBar("syntax_calendar_2", true);

        setBackgroundColour(DomainColours.get("TIME"));
    }

	@Override /* SliderModule */
	public final void onShow() {
		super.onShow();
		// The order matters: reset clears format cycling, preset moves back to the current month
		// and date, and updateCalendar redraws the grid and header from that state.
		if (mCalendarView != null) {
			mCalendarView.reset();
			mCalendarView.preset();
			mCalendarView.updateCalendar();
		}
	}
}
