/*
 * Draws a touchable clock face with three parts: an outer ring of twelve hour segments, an inner
 * ring of twelve minute segments of five minutes each, and a centre circle split into AM and PM
 * halves. It also turns the chosen segments into a phrase. Touches inside the face pass from
 * onTouchEvent to handleTouchEvent, which picks a part by distance from the centre and a segment
 * by angle. It stores the choice, redraws and notifies the text composer, which reads the phrase
 * through getText. Hit testing uses the centre and radius set by the last onDraw and the ring
 * radii set by resize.
 */
package com.cynevex.modules.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.cynevex.ime.R;
import com.cynevex.ime.CynevexConfiguration;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.textmanager.CynevexConnection;
import com.cynevex.textmanager.composer.TextComposer;

import znq.android.utils.Utils;
import znq.android.utils.logging.DebugLog;

public class ClockView extends View implements CynevexConnection
{
	// "AABBCCDD": AA is the value for alpha, BB is for Red, CC for Green, DD for Blue.
	private static final int COLOR_BACKGROUND_DEFAULT = 0xFFFFFFFF;
	private static final int COLOR_BACKGROUND_HIGHLIGHTED = 0xFF0B9DFF;

	// SL size ratio
	private static final float SIZE_HOUR_RING_RATIO = 0.175f;

	/**
	 * These are fractions of the widget size. resize multiplies each by widgetSizeDip, so a 266.67
	 * dip widget gets an hour-ring radius of about 126.7 dip.
	 */
	private static final float SIZE_MINUTE_RING_RATIO = 0.175f;
	private static float RADIUS_DAYTIME_CIRCLE_RATIO = 0.175f;
	private static float RADIUS_MINUTE_RING_RATIO = 0.330f;
	private static float RADIUS_HOUR_RING_RATIO = 0.475f;
	// SL size ratio end

	// SL dip size value
	public float widgetSizeDip = 266.66666f;

	/**
	 * These pixel values come only from resize and stay zero until it runs, so before then the
	 * inner rings have no size for drawing or hit testing.
	 */
	private float SIZE_HOUR_RING;
	private float SIZE_MINUTE_RING;
	private float RADIUS_DAYTIME_CIRCLE;
	private float RADIUS_HOUR_RING;
	private float RADIUS_MINUTE_RING;

	// SL dip size value end

	private float centerX;
	private float centerY;
	/**
	 * Set to half the smaller side of the view on each onDraw. It bounds touches in contains and
	 * sizes the hour highlight.
	 */
	private float max_radius;

	/**
	 * getSelectedHourOrMinute yields 1 to 12, so any stored choice is positive and the drawing
	 * code tests for > 0.
	 */
	private int hourSelected = -1; // 0 ~ 12, corresponding value to the
									// hour-hand, "-1" means no selection
	private int minuteSelected = -1; // 0 ~ 12, -1 means no selection
	private static int AM = -1;
	private static int PM = 1;
	private int daytimeSelected = 0; // AM: -1, PM: 1, none: 0
	private TextComposer mTextComposer;

	public ClockView(Context context)
	{
		super( context );

		this.init();
	}

	public ClockView(Context context, AttributeSet attrs)
	{
		super( context, attrs );

		this.init();
	}

	public ClockView(Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle );

		this.init();
	}
	
	private void init()
	{
		this.setDrawingCacheEnabled( true );
	}
	
	public void setTextComposer( final TextComposer textComposer )
	{
		this.mTextComposer = textComposer;
	}

	/**
	 * Recomputes ring sizes and radii for a widget size given in pixels.
	 */
	public final void resize(int widgetSize)
	{
		Context context = this.getContext();
		// Each size is the widget size in dip times its ratio, converted back to pixels. onMeasure
		// reports the same widgetSizeDip, so the view is measured as a square of this size.
		this.widgetSizeDip = Utils.getDipFromPixels(context, 1.0f * widgetSize);
		this.SIZE_HOUR_RING = Utils.getPixelsFromDip(context, (widgetSizeDip * SIZE_HOUR_RING_RATIO));
		this.SIZE_MINUTE_RING = Utils.getPixelsFromDip(context, (widgetSizeDip * SIZE_MINUTE_RING_RATIO));

		this.RADIUS_DAYTIME_CIRCLE = Utils.getPixelsFromDip(context, (RADIUS_DAYTIME_CIRCLE_RATIO * widgetSizeDip));
		this.RADIUS_MINUTE_RING = Utils.getPixelsFromDip(context, (RADIUS_MINUTE_RING_RATIO * widgetSizeDip));
		this.RADIUS_HOUR_RING = Utils.getPixelsFromDip(context, (RADIUS_HOUR_RING_RATIO * widgetSizeDip));

		this.invalidate();
	}

	// Convert touch coordinates into selected area: 1 ~ 12 hours
	private int getSelectedHourOrMinute(double polarX, double polarY)
	{
		// The shifted angle falls within 0 to 360, so dividing by 30 gives 0 to 11. For example, 3
		// o'clock maps to 75 degrees, 75 / 30 = 2, plus 1 gives 3.
		double alphaTouch = getShiftedClockAngle( polarX, polarY );

		//select should be at least 1
		return (int)(alphaTouch / 30) + 1;
	}

	/**
	 * Returns the clockwise angle of the touch measured from the 12 o'clock
	 * direction, less half a segment (15 degrees), kept within 0 ~ 360.
	 */
	private double getShiftedClockAngle(double polarX, double polarY)
	{
		// With the arguments swapped, the angle is measured from straight down (screen y grows
		// downward) and is positive to the right. 12 o'clock gives 180 and 3 o'clock gives 90.
		double alphaTouch = Math.toDegrees( Math.atan2( polarX, polarY ) );
		// Angles above 165 lie within 15 degrees to the right of 12 o'clock, so they are mapped to
		// 345 to 360 and stay in segment 12. For example, 170 becomes 355, and 355 / 30 = 11, plus
		// 1 gives 12.
		if( alphaTouch > 165 && alphaTouch <= 180 )
		{
			// interpret as positive (passing origin), negative rotation
			alphaTouch = ( 525 - alphaTouch );
		}
		else
		{
			// This mirrors the angle to run clockwise from 12 and subtracts half a segment. For
			// example, 9 o'clock gives atan2 = -90, which becomes 255 and then segment 9.
			alphaTouch = -( alphaTouch - 180 + 15 );
		}
		DebugLog.v( "polarX: " + polarX + " polarY:" + polarY );
		DebugLog.v( "alphaTouch:  " + alphaTouch );
		return alphaTouch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		// The measure specs are ignored: the view always reports a square of widgetSizeDip
		// converted to pixels.
		this.setMeasuredDimension(	(int)Utils.getPixelsFromDip( this.getContext(), this.widgetSizeDip ),
									(int)Utils.getPixelsFromDip( this.getContext(), this.widgetSizeDip )
								 );
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		DebugLog.logMethodVerbose();
		super.onDraw( canvas );

		// The centre is recomputed on every draw, so touch handling always uses the current view
		// size.
		this.centerY = ( this.getHeight() / 2 );
		this.centerX = ( this.getWidth() / 2 );
		// get the desired radius
		this.max_radius = (this.centerX > this.centerY) ? this.centerY: this.centerX;

		Paint paint = new Paint();
		paint.setStyle( Paint.Style.FILL );
		
		//fill will alpha 0x00
		paint.setColor( 0x00000000 );
		canvas.drawPaint( paint );
		paint.setColor( COLOR_BACKGROUND_DEFAULT );
		// A white disc of the hour-ring radius sits under the highlights.
		canvas.drawCircle(	this.centerX,
							this.centerY, 
							this.RADIUS_HOUR_RING,
							paint
						 );
		// Highlight selected area
		highlightSelectedAreas( canvas );

        // The texture is decoded on each draw and stretched over the whole view after the
        // highlights, so it lies on top of them. Any exception is logged, and the frame is left
        // without texture.
        try
        {
		    //clock texture
		    Bitmap mBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.sl_clock_texture );
		    paint.setAntiAlias( true );
		    paint.setFilterBitmap( true );
		    canvas.drawBitmap( mBitmap, null, new RectF( 0F, 0F, getWidth(), getHeight() ), paint );
        }
        catch( Exception e )
        {
        	DebugLog.logMethodVerbose( e );
        	DebugLog.printStackTrace();
        	
        }

	}

	private void highlightSelectedAreas(Canvas canvas)
	{
		// Highlights go to an off-screen buffer so the CLEAR cut-outs punch holes only in that
		// layer, not in the white disc already on the canvas.
		Bitmap offBitmap = Bitmap.createBitmap( this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas offCanvas = new Canvas( offBitmap );
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setColor( COLOR_BACKGROUND_HIGHLIGHTED );
		Paint pClear = new Paint( Paint.ANTI_ALIAS_FLAG );
		pClear.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
		//Draw Hour selection
		if( this.hourSelected > 0 )
		{
			// The hour wedge stops 10 px inside the outer radius.
			float radius = ( this.max_radius - 10 );
			RectF oval = new RectF(	( this.centerX - radius ), 
									( this.centerY - radius ), 
									( this.centerX + radius ),
									( this.centerY + radius ) 
								  );
			//Segment 1 starts half a segment past 12 o'clock (285' == -75')
			int arcStart = ( ( this.hourSelected - 1 ) * 30 ) + 285;
			// drawArc measures clockwise from 3 o'clock, so 285 is 15 degrees past 12. Hour 1
			// covers 285 to 315, matching the touch mapping, and hour 12 starts at 615, which is
			// 255, spanning 12 o'clock.
			offCanvas.drawArc( oval, 
							   arcStart,
							   30,
							   true, 
							   paint
							 );

		}
		//Cut out minute circle.
		RectF oval = new RectF(	( this.centerX - this.RADIUS_MINUTE_RING ),
								( this.centerY - this.RADIUS_MINUTE_RING ),
								( this.centerX + this.RADIUS_MINUTE_RING ),
								( this.centerY + this.RADIUS_MINUTE_RING )
							  );
		// Clearing the minute disc removes the inner part of the hour wedge, leaving the hour
		// highlight as a ring.
		offCanvas.drawArc( oval,
						   0,
						   360,
						   true,
						   pClear
						 );
		//Minute Selection Draw
		if( this.minuteSelected > 0 )
		{
			// Minutes use the same 30-degree segment layout as hours, inside the minute oval.
			int arcStart = ( ( this.minuteSelected - 1 ) * 30 ) + 285;
			offCanvas.drawArc( oval, 
							   arcStart,
							   30,
							   true, 
							   paint
							 );
		}
		
		//Cut out AM/PM circle
		RectF daytimeBox = new RectF(	( this.centerX - ( this.max_radius - this.SIZE_HOUR_RING -  this.SIZE_MINUTE_RING ) ), 
										( this.centerY - ( this.max_radius - this.SIZE_HOUR_RING - this.SIZE_MINUTE_RING ) ), 
										( this.centerX + this.max_radius - this.SIZE_HOUR_RING -  this.SIZE_MINUTE_RING ),
										( this.centerY + this.max_radius - this.SIZE_HOUR_RING - this.SIZE_MINUTE_RING )
							  		 );
		// Clearing this box opens a hole in the buffer where the AM/PM half drawn below can show
		// through.
		offCanvas.drawArc( daytimeBox, 
						   0, 
						   360, 
						   true, 
						   pClear
						 );
		
		//Draw daytime selection
		if( this.daytimeSelected == PM )
		{
			// PM is drawn on the canvas itself, below the buffer, as the right half from 12
			// o'clock clockwise to 6. This matches touches with polarX >= 0.
			canvas.drawArc( daytimeBox, 270, 180, true, paint );
		}
		if( this.daytimeSelected == AM )
		{
			// AM is the left half, from 6 o'clock round to 12.
			canvas.drawArc( daytimeBox, 90, 180, true, paint );
		}
		
		//Draw onto canvas from buffer
		canvas.drawBitmap( offBitmap, 0, 0, null );
	}

	public final void resetSelection()
	{
		DebugLog.logMethodVerbose();
		// These values match the "no selection" checks in renderOutput and highlightSelectedAreas.
		this.hourSelected = -1;
		this.minuteSelected = -1;
		this.daytimeSelected = 0;
		this.invalidate();
	}

	// Check if selection is inside the radius of current clock
	private boolean contains(float x, float y)
	{
		// This uses the centre and max_radius from the last onDraw, so it assumes the view has
		// been drawn at least once.
		double polarX = x - this.centerX;
		double polarY = y - this.centerY;
		double rTouchSqr = ( polarX * polarX + polarY * polarY );
		return ( rTouchSqr <= this.max_radius * this.max_radius );
	}

	// Process touch event
	// Return true if processing is 'exclusive' for others, return 'false' if
	// some other elements are allowed to respond to this even as well.
	private boolean handleTouchEvent(MotionEvent event)
	{
		boolean retreVal = true;
		int action = event.getAction();
		// The mask strips the pointer index so only the action code is compared.
		action = action & MotionEvent.ACTION_MASK;
		DebugLog.v( "onTouchEvent(): MotionEvent=" + action );
		DebugLog.v( "Touch: x=" + event.getX() + " y=" + event.getY() );
		double polarX = ( event.getX() - this.centerX );
		double polarY = ( event.getY() - this.centerY );
		double rTouchSqr = ( polarX * polarX + polarY * polarY );

		// Feedback is requested for every event, including up and cancel, before the action is
		// checked.
		this.performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY );
		if( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE )
		{
			// The inner circle is tested first, then the minute ring; anything else inside the
			// face counts as the hour ring.
			if( rTouchSqr < this.RADIUS_DAYTIME_CIRCLE * this.RADIUS_DAYTIME_CIRCLE )
			{
				this.daytimeSelected = ( polarX >= 0 ) ? PM : AM;
			}
			else if( rTouchSqr < this.RADIUS_MINUTE_RING * this.RADIUS_MINUTE_RING )
			{
				this.minuteSelected = this.getSelectedHourOrMinute( polarX, polarY );
			}
			else
			{
				this.hourSelected = this.getSelectedHourOrMinute( polarX, polarY );
			}
			this.invalidate();
			// The composer is notified on every down and move, so setTextComposer must have been
			// called before any touch arrives.
			this.mTextComposer.onClick( this );
		}
		else
		{
			// Other actions are not consumed here, so onTouchEvent hands them to the View default.
			retreVal = false;
		}
		return retreVal;
	}

	private String renderOutput()
	{
		int hour = this.hourSelected;
		// A choice of 12 gives 0 minutes and 3 gives 15. No choice (-1) gives -1 % 12 * 5 = -5,
		// which stays negative, so the "no minute" tests below still hold.
		int minute = this.minuteSelected % 12 * 5;
		String output = "";
		Resources res = this.getContext().getResources();
		// With nothing chosen the phrase is empty. A daytime choice alone falls through to the
		// last branch.
		if( hour < 0 && minute < 0 )
		{
			output = "";
		}
		else if( hour == 12 && minute < 0 && this.daytimeSelected != 0 )
		{
			// Hour 12 with a daytime choice but no minute uses one of two fixed strings, chosen by
			// AM or PM, and ignores the format strings.
			output = res.getString( ( this.daytimeSelected == AM ) ? R.string.clock_midday: R.string.clock_midnight );
		}
		else
		{
			// Am pm
			String dayTimeString;
			if( this.daytimeSelected == 0 )
			{
				dayTimeString = "";
			}
			else if( this.daytimeSelected == AM )
			{
				dayTimeString = res.getString( R.string.clock_modifier_morning );
			}
			else if( this.daytimeSelected == PM && hour < 8 )
			{
				// PM hours below 8 get one modifier; PM hours 8 to 12, or PM with no hour (-1 is
				// below 8, so this takes the first case), follow these tests in order.
				dayTimeString = res.getString( R.string.clock_modifier_afternoon );
			}
			else
			{
				dayTimeString = res.getString( R.string.clock_modifier_afternoon_after_8 );
			}
			
			int format;
			// Singular or plural follows whether the hour is 1, and each form has a with-minutes
			// and an hour-only variant. With no hour chosen, the minute-only format is used.
			if( hour == 1 && minute >= 0 )
			{
				format = R.string.clock_hourminute_singular_format;
			}
			else if( hour > 1 && minute >= 0 )
			{
				format = R.string.clock_hourminute_plural_format;
			}
			else if( hour == 1 )
			{
				format = R.string.clock_houronly_singular_format;
			}
			else if( hour > 1 )
			{
				format = R.string.clock_houronly_plural_format;
			}
			else
			{
				format = R.string.clock_minuteonly_plural_format;
			}
			// Every format receives hour, minute and modifier in that order. In the minute-only
			// case the hour argument is -1.
			output = String.format( res.getString( format ), hour, minute, dayTimeString  );

		}
		return output;
	}

	@Override
	public final void reset()
	{
		this.resetSelection();
	}

	@Override
	public String getText()
	{
		return this.renderOutput();
	}

	@Override
	public void incrementIndex()
	{
		// Not required
	}
	
	/**
	 * When haptic feedback is disabled in the configuration, this reports true without vibrating.
	 */
	@Override public boolean performHapticFeedback( int feedbackConstant )
	{
		CynevexInputMethodService sims = CynevexInputMethodService.getInstance();
		CynevexConfiguration config = sims.getConfiguration();
		boolean retVal = true;
		if( config.isHapticFeedbackEnabled() == true )
		{
			retVal = super.performHapticFeedback( feedbackConstant );
		}
		
		return retVal;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		boolean retVal = true;
		DebugLog.logMethodVerbose( x, y );
		// Touches outside the face return false and are not consumed.
		if( this.contains( x, y ) )
		{
			if( this.handleTouchEvent( event ) == false )
			{
				// The View default runs only when handleTouchEvent declines the event.
				retVal = super.onTouchEvent( event );
			}
		}
		else
		{
			retVal = false;
		}

		return retVal;
	}

}
