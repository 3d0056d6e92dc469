/*
 * Turns touches on a lips picture into gestures. Each event is classified by region, vertical
 * half, quadrant, 3x3 grid cell and angle, then passed to a single listener. A down starts a
 * gesture and records the start point, time and touched region. Moves more than 20 pixels from the
 * start mark it as a slide and report Slide. The up reports Click or SlideClick with the elapsed
 * milliseconds. The region is fixed at the down and reused until the next one.
 */
package com.cynevex.inputmethod.core.module.kiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevex.ime.R;

public class KissView extends LinearLayout
{
public KissView( final Context context ) { super( context ); }
public KissView( final Context context, final AttributeSet attrs ) { super( context, attrs ); }

@Override
public void onFinishInflate()
{
	lipsImage = (ImageView)findViewById( R.id.lipsImage );
}

public void setOnGestureListener( final GestureListener listener )
{
	gestureListener = listener;
}

@Override
public boolean onTouchEvent( final MotionEvent event )
{
	final int action = event.getAction();
	final float x = event.getX();
	final float y = event.getY();
	// The angle is measured from the view centre and negated so that it grows upward on screen.
	// For example, a touch straight above the centre gives atan2(-d, 0) = -π/2, which is reported
	// as π/2.
	final float angle = angleAt( x, y );
	final GridCell gridCell = gridCellAt( x, y );
	final Quadrant quadrant = quadrantAt( x, y );
	final VerticalHalf half = halfAt( x, y );

	switch( action )
	{
	case MotionEvent.ACTION_DOWN:
		startX = x;
		startY = y;
		slid = false;
		downTime = System.currentTimeMillis();
		touchedPart = regionAt( x, y );

		// The Touch report carries zero elapsed time. With no listener, the start point, time and
		// region are still recorded for the later events.
		if( gestureListener != null )
			gestureListener.onGesture( TouchGesture.Touch, touchedPart, half, quadrant, gridCell, angle, 0L );
		break;

	case MotionEvent.ACTION_UP:
		if( gestureListener != null )
		{
			final long time = System.currentTimeMillis() - downTime;
			gestureListener.onGesture( slid ? TouchGesture.SlideClick : TouchGesture.Click, touchedPart, half, quadrant, gridCell, angle, time );
		}
		break;

	case MotionEvent.ACTION_MOVE:
		final float deltaX = x - startX, deltaY = y - startY;

		// Distance is measured from the down point, and slid stays true until the next down. A
		// slide that returns to its start therefore still ends as SlideClick.
		if( (float)Math.sqrt( deltaX * deltaX + deltaY * deltaY ) > 20.f )
			slid = true;

		if( gestureListener != null && slid )
		{
			final long time = System.currentTimeMillis() - downTime;
			gestureListener.onGesture( TouchGesture.Slide, touchedPart, half, quadrant, gridCell, angle, time );
		}
		break;};

	// Consuming every event keeps the move and up events coming to this view.
	return true;
}

private TouchRegion regionAt( final float x, final float y )
{
	// This test is centred on the view, while quadrantAt and halfAt use the image's own centre in
	// parent coordinates.
	return isInsideLips( x - (float)getWidth() * 0.5f, y - (float)getHeight() * 0.5f, lipsImage.getWidth(), lipsImage.getHeight() ) ? TouchRegion.Lips : TouchRegion.Cheeks;
}

private Quadrant quadrantAt( final float x, final float y )
{
	final float centY = (float)lipsImage.getTop() + (float)lipsImage.getHeight() * 0.5f;
	final float centX = (float)lipsImage.getLeft() + (float)lipsImage.getWidth() * 0.5f;

	if( y > centY )
		return x > centX ? Quadrant.LowerRight : Quadrant.LowerLeft;
	else
		return x > centX ? Quadrant.UpperRight : Quadrant.UpperLeft;
}

private GridCell gridCellAt( final float x, final float y )
{
	final float oneThird = (float)getWidth() / 3.f;
	final float twoThirds = (float)getWidth() / 3.f * 2.f;
	final float oneThirdY = (float)getHeight() / 3.f;
	final float twoThirdsY = (float)getHeight() / 3.f * 2.f;
	final int col = x < oneThird ? 0 : x < twoThirds ? 1 : 2;
	final int row = y < oneThirdY ? 0 : y < twoThirdsY ? 1 : 2;

	// Row-major index. A touch at half the width and nine tenths of the height gives column 1 and
	// row 2, so constant 7. GridCell needs nine constants in this order.
	return GridCell.values()[ row * 3 + col ];
}

private VerticalHalf halfAt( final float x, final float y )
{
	return y > (float)lipsImage.getTop() + 0.5f * (float)lipsImage.getHeight() ? VerticalHalf.Lower : VerticalHalf.Upper;
}

private float angleAt( final float x, final float y )
{
	return -(float)Math.atan2( y - (float)getHeight() * 0.5f, x - (float)getWidth() * 0.5f );
}

private static boolean isInsideLips( final float x, final float y, final float width, final float height )
{
	// Ellipse with semi-axes of 0.65 times half the image size. For a 200 by 100 image these are
	// 65 and 32.5. A point 50 right of centre gives about 0.77, squared about 0.59, which is
	// inside.
	final float _x = x / ( 0.5f * width * LIP_SCALE_FACTOR ), _y = y / ( 0.5f * height * LIP_SCALE_FACTOR );

	return _x * _x + _y * _y < 1.f;
}

private static final float LIP_SCALE_FACTOR = 0.65f;

private float startX;
private float startY;
private boolean slid;
private long downTime;
private ImageView lipsImage;

private GestureListener gestureListener;
private TouchRegion touchedPart;
}// com.cynevex.inputmethod.core.module.kiss.KissView
