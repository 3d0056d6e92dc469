/*
 * Shows a circular dial of twelve buttons that label either hours or five-minute steps, together
 * with either an AM/PM pair or a format toggle. onFinishInflate reads the saved 12-hour preference
 * and the styled colours, builds the dial buttons and wires them and the AM/PM controls to touch
 * callbacks in this package. onMeasure places the dial buttons on a circle. dispatchTouchEvent
 * sends each gesture that starts in the ring between half and full radius to the button nearest
 * its angle. setSelectionMode switches the labels back to hours and shows the AM/PM pair in
 * 12-hour mode or the toggle in 24-hour mode.
 */
package com.cynevex.inputmethod.core.module.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynevex.inputmethod.core.ArrayRes;
import com.cynevex.inputmethod.core.AttrRes;
import com.cynevex.inputmethod.core.IdRes;
import com.cynevex.inputmethod.core.KeyboardApplication;
import com.cynevex.inputmethod.core.StringRes;
import com.cynevex.inputmethod.core.StyleRes;
import com.cynevex.inputmethod.core.StyleableRes;
import com.cynevex.inputmethod.core.module.calendar.ClockLocalizer;
import com.cynevex.inputmethod.core.ui.ButtonLayoutCallback;
import com.cynevex.inputmethod.core.ui.ButtonTouchListener;
import com.cynevex.inputmethod.core.ui.ColorSet;
import com.cynevex.inputmethod.core.ui.DayCellView;
import com.cynevex.inputmethod.core.ui.TouchHelper;
import com.cynevex.inputmethod.core.utils.DisplayUtils;
import com.cynevex.inputmethod.core.utils.LocaleUtils;

import java.util.Locale;

/**
 * Displays the clock used to enter time in the application.
 */
public class ClockView extends RelativeLayout {

    public ClockView(Context context) {
		super(context);
	}
    
    public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Package-visible so the helper callbacks in this package can reach it.
     */
    AmPmButton amButton;
    private AmPmButton pmButton;
    private DayCellView[] hourButtons;
    boolean is12HourFormat = true;
    /**
     * Affects labels only in 24-hour mode, where it shifts the dial from 0–11 to 12–23.
     */
    boolean isPm = false;
    Locale locale;
    /**
     * Must be set before setSelectionMode runs while minute labels are showing, because that path
     * calls notifyOutput.
     */
    OutputListener outputListener;
    private ViewGroup amPmToggle;
	private String[] syntaxes;
	
	/**
	 * True while the dial shows minute labels; refreshHourLabels uses it to detect a switch back
	 * to hours.
	 */
	boolean minutesShown = false;

	public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    @Override
    protected void onFinishInflate() {
        syntaxes = getResources().getStringArray(ArrayRes.clock_syntaxes);
        locale = LocaleUtils.getLocale(this.getResources());
        SharedPreferences prefs = KeyboardApplication.getInstance().getSharedPreferences("ClockView", Context.MODE_PRIVATE);
        // When the key has never been saved, the dial defaults to 12-hour mode.
        is12HourFormat = prefs.getBoolean("is12HourFormat", true);
        TouchHelper touchHelper = new TouchHelper(getContext());

        SyntaxSelector selector = new SyntaxSelector(this, syntaxes);
        HourTouchCallback typeCallback = new HourTouchCallback(this);
        ButtonTouchListener listener = new ButtonTouchListener(touchHelper, selector, typeCallback);

        TypedArray a = getContext().obtainStyledAttributes(null,
                StyleableRes.CynevexProgrammaticButton,
                AttrRes.cynevexProgrammaticButtonStyle,
                StyleRes.CynevexProgrammaticButtonStyle);

        int textSize = DisplayUtils.dpToPx(getContext(), 16);
        // Colors are read by fixed styleable index; these must follow the order of
        // CynevexProgrammaticButton.
        int normalTextColor = a.getColor(17, 0);
        int normalPopupTextColor = a.getColor(18, 0);
        int pressedTextColor = a.getColor(21, 0);
        int pressedPopupTextColor = a.getColor(22, 0);
        int normalStrokeColor = a.getColor(16, 0);
        int pressedStrokeColor = a.getColor(20, 0);
        int normalFillColor = a.getColor(32, 0);
        int pressedFillColor = a.getColor(33, 0);

        a.recycle();

        ColorSet colors = new ColorSet(normalFillColor, normalStrokeColor, normalTextColor, normalPopupTextColor);
        ColorSet pressedColors = new ColorSet(pressedFillColor, pressedStrokeColor, pressedTextColor, pressedPopupTextColor);
        // The disabled set reuses the normal colours with alpha value 32.
        ColorSet disabledColors = new ColorSet(DisplayUtils.withAlpha(normalFillColor, 32),DisplayUtils.withAlpha(normalStrokeColor, 32),DisplayUtils.withAlpha(normalTextColor, 32),DisplayUtils.withAlpha(normalPopupTextColor, 32));

        hourButtons = new DayCellView[12];
        for(int i = 0; i < 12; i++) {
            DayCellView cellButton = new DayCellView(getContext());
            cellButton.setTextSize(textSize);
            cellButton.setCornerRadius(-1);
            cellButton.setTextTypeface(Typeface.DEFAULT);
            cellButton.setColors(colors);
            cellButton.setSelectedColors(pressedColors);
            cellButton.setPressedColors(pressedColors);
            // The tag stores the dial position 0–11, with 0 at the top.
            cellButton.setTag(i);
            cellButton.setText(hourLabel(i));
            cellButton.setOnTouchListener(listener);
            addView(cellButton);
            hourButtons[i] = cellButton;
        }

        // Set here so that onMeasure, which runs after inflation, can use it.
        buttonPadding = DisplayUtils.dpToPx(getContext(), 12);
        findViewById(IdRes.hourFormatToggle).setOnClickListener(new HourFormatToggleListener(this));

        amPmToggle = (ViewGroup)findViewById(IdRes.ampmToggle);
        amPmToggle.setOnClickListener(new AmPmToggleListener(this));

        ViewGroup amPmButtons = (ViewGroup)findViewById(IdRes.ampmButtons);

        // This expects the first two children of the ampmButtons group to be AmPmButtons, AM first
        // and PM second.
        amButton = (AmPmButton)amPmButtons.getChildAt(0);
        pmButton = (AmPmButton)amPmButtons.getChildAt(1);

        // AM's flat side faces right and PM's faces left, so they face each other if AM sits to
        // the left of PM.
        amButton.setOrientation(Orientation.Right);
        amButton.setColors(colors);
        amButton.setPressedColors(pressedColors);
        amButton.setSelectedColors(pressedColors);
        amButton.setDisabledColors(disabledColors);
        amButton.setTextSize(textSize);
        amButton.setTextTypeface(Typeface.DEFAULT);

        pmButton.setOrientation(Orientation.Left);
        pmButton.setColors(colors);
        pmButton.setPressedColors(pressedColors);
        pmButton.setSelectedColors(pressedColors);
        pmButton.setDisabledColors(disabledColors);
        pmButton.setTextSize(textSize);
        pmButton.setTextTypeface(Typeface.DEFAULT);

        ClockLocalizer localizer = new ClockLocalizer(locale);
        localizer.initialize();

        amButton.setText(getResources().getString(StringRes.calendar_am));
        pmButton.setText(getResources().getString(StringRes.calendar_pm));

        ButtonLayoutCallback amPmSelector = new ButtonLayoutCallback();
        AmPmTouchCallback amPmTypeChooser = new AmPmTouchCallback(this);
        // AM and PM share one listener and one callback, unlike the dial buttons.
        ButtonTouchListener amPmButtonTouchListener = new ButtonTouchListener(touchHelper, amPmSelector, amPmTypeChooser);
        amButton.setOnTouchListener(amPmButtonTouchListener);
        pmButton.setOnTouchListener(amPmButtonTouchListener);
    }

    private int buttonPadding;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int horizontalPadding = buttonPadding * 2;

        // The same padding is taken from the height as well. For example, with a 500×500 spec and
        // a padding of 36, each side has 428, the button size is 85, the layout radius is 171 and
        // each dial button is 68 px.
        int availableWidth = width - horizontalPadding;
        int availableHeight = height - horizontalPadding;
        int buttonSize = Math.min(availableWidth, availableHeight) / 5;
        int actualWidth = availableWidth - buttonSize;
        int actualHeight = availableHeight - buttonSize;

        int radius = Math.min(actualWidth, actualHeight) / 2;

        // Lay the hour buttons out on a circle, starting at the top
        for(int i = 0; i < 12; i++) {
            LayoutParams params = (RelativeLayout.LayoutParams)hourButtons[i].getLayoutParams();
            // Each step is 30°, offset by −90°; with y growing downward this puts index 0 at the
            // top and index 3 at the right, moving clockwise. In the 500×500 example, index 0
            // lands at (250, 79), giving margins of 216 and 45.
            double angle = ((Math.PI * i) / 6) - (Math.PI / 2);
            int x = width / 2 + Math.round(radius * (float)Math.cos(angle));
            int y = height / 2 + Math.round(radius * (float)Math.sin(angle));

            int hourButtonSize = Math.round(buttonSize * .8F);

            params.width =  hourButtonSize;
            params.height = hourButtonSize;
            params.leftMargin = x - hourButtonSize / 2;
            params.topMargin = y - hourButtonSize / 2;
        }
        // The margins must be set before the RelativeLayout measures its children so that they
        // take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View touchedButton;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The target is chosen only on ACTION_DOWN and kept for the rest of the gesture. Moves and
        // the final up go to the same button even after leaving it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchedButton = findButtonAt(ev.getX(), ev.getY());
        }
        if (touchedButton != null) {
            // Translating into the child's coordinates makes the event look as if it were
            // delivered to the child directly.
            ev.offsetLocation(-touchedButton.getLeft(), -touchedButton.getTop());
            return touchedButton.dispatchTouchEvent(ev);
        } else {
            // Touches outside the ring, such as on the AM/PM controls, go through normal dispatch.
            return super.dispatchTouchEvent(ev);
        }
    }

    private View findButtonAt(float x, float y) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // This hit radius is half the view's smaller side, not the smaller layout radius from
        // onMeasure. In a 500×500 view, a touch at (250, 40) has a squared distance of 44100,
        // which lies between 15625 and 62500, and its angle of 0° selects index 0.
        int radius = Math.min(getWidth(), getHeight()) / 2;
        int radiusSquared = radius * radius;
        int radiusHalfSquared = (radius / 2) * (radius / 2);
        float dx = x - centerX;
        float dy = y - centerY;

        // Only the ring between half and full radius maps to an hour button
        float distSquared = dx*dx + dy*dy;
        if (distSquared < radiusSquared && distSquared > radiusHalfSquared) {
            int i = indexOfAngle(angleOf(dx, dy));
            return hourButtons[i];
        }
        else {
            return null;
        }
    }

    private float angleOf(float x, float y) {
        // Passing (x, −y) to atan2 gives a compass angle measured clockwise from the top in screen
        // coordinates. A touch straight to the right (dx 150, dy 0) gives 90°, which matches where
        // index 3 is laid out.
        float angle = (float)Math.toDegrees(Math.atan2((double)x, -(double)y));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    private int indexOfAngle(float angle) {
        // This rounds to the nearest 30° slot. For example, 44° gives 1.47, which rounds to 1,
        // while 350° rounds to 12 and wraps to 0.
        int i = Math.round(angle / 30);
        return i == hourButtons.length? 0 : i;
    }

    final void refreshMinuteLabels() {
        for(int i = 0; i < 12; i++) {
            // The labels read "00", "05", … "55".
            hourButtons[i].setText(String.format(locale,"%02d", toMinute(i)));
        }
        minutesShown = true;
    }

    private void showAmPm() {
        amButton.setVisibility(View.VISIBLE);
        pmButton.setVisibility(View.VISIBLE);
    }

    private void hideAmPm() {
        amButton.setVisibility(View.GONE);
        pmButton.setVisibility(View.GONE);
    }

    final void enableAmPm() {
        amButton.setEnabled(true);
        pmButton.setEnabled(true);
    }

    final void disableAmPm() {
        amButton.setEnabled(false);
        pmButton.setEnabled(false);
    }

    private void showAmPmToggle() {
        amPmToggle.setVisibility(View.VISIBLE);
    }

    private void hideAmPmToggle() {
        amPmToggle.setVisibility(View.GONE);
    }

    final void enableAmPmToggle() {
        amPmToggle.setEnabled(true);
    }

    final void disableAmPmToggle() {
        amPmToggle.setEnabled(false);
    }

    /**
     * The hour argument is passed to refreshHourLabels, which always restores hour labels and
     * reports 0 only when hour is true and minutes were showing. 12-hour mode shows AM/PM as
     * disabled and hides the toggle; 24-hour mode does the reverse.
     */
    public void setSelectionMode(boolean hour) {
        refreshHourLabels(hour);
        if (is12HourFormat) {
            hideAmPmToggle();
            showAmPm();
            disableAmPm();
        }
        else {
            showAmPmToggle();
            enableAmPmToggle();
            hideAmPm();
        }
    }

    private void refreshHourLabels(boolean showHour) {
        if (minutesShown && showHour) {
            // Leaving minute mode for hour mode first reports minute 0 as (0, "00").
            notifyOutput(0);
        }
        for(int i = 0; i < 12; i++) {
            hourButtons[i].setText(hourLabel(i));
        }
        minutesShown = false;
    }

    private void notifyOutput(int i) {
        outputListener.onOutput(i, String.format(locale, "%02d", i));
    }

    final String hourLabel(int i) {
        int displayHour = toDisplayHour(i);
        // In 12-hour mode the labels are unpadded, from "12" and "1" to "11". In 24-hour mode they
        // are two digits, such as "00" or "15".
        return is12HourFormat ? String.valueOf(displayHour) : String.format(locale,"%02d", displayHour);
    }

    private int toDisplayHour(int i) {
        if (is12HourFormat) {
            // Index 0 reads as 12 on a 12-hour dial.
            if (i == 0) {
                i = 12;
            }
        }
        else {
            if (isPm) {
                // For example, index 3 in PM becomes 15.
                i += 12;
            }
        }
        return i;
    }

    final int toMinute(int i) {
        return i * 5;
    }
}
