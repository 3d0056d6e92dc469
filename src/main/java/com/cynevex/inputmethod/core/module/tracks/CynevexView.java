/*
 * Draws one item as a title centred along the bottom edge, with an optional square bitmap centred
 * above it. The title is cut from the end until it fits the width, and the result is cached until
 * the width changes or new data arrives. Text metrics are measured once in the constructor from
 * the styled paint. setCynevexData must be called before the first draw, since drawing reads the
 * title.
 */
package com.cynevex.inputmethod.core.module.tracks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.common.base.Optional;
import com.cynevex.inputmethod.core.AttrRes;
import com.cynevex.inputmethod.core.StringRes;
import com.cynevex.inputmethod.core.StyleRes;
import com.cynevex.inputmethod.core.StyleableRes;
import com.cynevex.inputmethod.core.module.tracks.data.CynevexItem;
import com.cynevex.inputmethod.core.utils.DisplayUtils;

public class CynevexView extends View
{
public CynevexView( final Context context )
{
	this( context, null );
}

public CynevexView( final Context context, final AttributeSet attrs )
{
	this( context, attrs, 0 );
}

public CynevexView( final Context context, final AttributeSet attrs, final int defaultStyle )
{
	super( context, attrs, defaultStyle );

	// With a null attribute set, only the default style attribute and default style supply values,
	// not any XML attributes.
	final TypedArray array = getContext().obtainStyledAttributes( (AttributeSet)null, StyleableRes.CynevexProgrammaticButton, AttrRes.cynevexProgrammaticButtonStyle, StyleRes.CynevexProgrammaticButtonStyle );

	bitmapMargin = DisplayUtils.toPixels( context, 5 );

	final int defaultColor = array.getColor( 32, 0 );

	//get the scaled text size in pixels
	textSize = DisplayUtils.toPixels( context, 14 );
	bottomPadding = DisplayUtils.toPixels( context, 4 );

	array.recycle();

	setContentDescription( context.getString( StringRes.cynevex_edit_icon_description ) );

	textPaint = new Paint();
	textPaint.setColor( defaultColor );
	textPaint.setTextSize( textSize );
	textPaint.setTextAlign( Paint.Align.CENTER );
	textPaint.setAntiAlias( true );

	//setup image drawing
	bitmapPaint = new Paint();
	bitmapPaint.setAntiAlias( true );
	bitmapPaint.setDither( true );
	bitmapPaint.setFilterBitmap( true );

	//establish measurements for text case
	textPaint.getTextBounds( "Wp", 0, 2, measureRect );
	// "Wp" spans both ascender and descender, so bottom gives the descent below the baseline and
	// height gives the full text height.
	baselineOffset = measureRect.bottom;
	textHeight = measureRect.height();
}

@Override
protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
{
	// Takes the sizes offered by the parent regardless of the measure mode.
	setMeasuredDimension( MeasureSpec.getSize( widthMeasureSpec ), MeasureSpec.getSize( heightMeasureSpec ) );
}

@Override
protected void onDraw( final Canvas canvas )
{
	super.onDraw( canvas );

	final int width = getWidth();
	final int height = getHeight();
	final int middle = width / 2;

	//this section caches the truncated title of this view.
	if( width != lastWidth )
	{
		final String title = cynevexData.getTitle();

		//trim text at the end so it fits the view
		int textLength = title.length();

		while( textPaint.measureText( title, 0, textLength ) > width && textLength >= 0 )
			--textLength;

		displayText = title.substring( 0, textLength );

		lastWidth = width;
	}

	// Placing the baseline one descent above the bottom keeps descenders inside the view. The
	// bitmap area ends above the text line and the bottom padding.
	final int baseLineY = height - baselineOffset;
	final int maxH = height - textHeight - bottomPadding;

	canvas.drawText( displayText, middle, baseLineY, textPaint );

	if( bitmap.isPresent() )
	{
		final Bitmap bitmap = this.bitmap.get();
		// The square side is capped by the width and by the space left after the margin. With
		// width 100, height 120, text height 20, padding 4 and margin 5, maxH is 96 and side is
		// 91. The rect then spans 5 to 96 both horizontally and vertically.
		final int side = Math.min( width, maxH - bitmapMargin );
		measureRect.bottom = maxH;
		measureRect.top = measureRect.bottom - side;
		measureRect.left = middle - side / 2;
		measureRect.right = measureRect.left + side;

		//draw the resulting bitmap
		canvas.drawBitmap( bitmap, null, measureRect, bitmapPaint );
	}
}

public void setCynevexData( final CynevexItem cynevex )
{
	cynevexData = cynevex;
	// -1 never equals a real width, so the next draw truncates the new title again.
	lastWidth = -1;
	invalidate();
}

/**
 * Sets whether or not this Cynevex is selected in the Output Display
 */
public void setOutputSelected( final boolean outputSelected )
{
	textPaint.setTypeface( Typeface.defaultFromStyle( outputSelected ? Typeface.BOLD : Typeface.NORMAL ) );
	invalidate();
}

public void setBitmap( final Bitmap bitmap )
{
	// Optional.of rejects null, so a bitmap must be passed.
	this.bitmap = Optional.of( bitmap );
	invalidate();
}

public Optional<Bitmap> getBitmap() { return bitmap; }
public String getCynevexImageId() { return cynevexData.getImageId(); }

/**
 * Cached cynevexData title
 */
private String displayText;

/**
 * Last known width of this view
 */
private int lastWidth;

private final int textSize;
private final Paint textPaint;
private int baselineOffset;
private int textHeight;

private Paint bitmapPaint;

private Optional<Bitmap> bitmap = Optional.absent();
private final int bitmapMargin;
private int bottomPadding;

private CynevexItem cynevexData;

/**
 * Scratch rectangle shared by every instance. The constructor reuses it for text bounds and onDraw
 * reuses it for the bitmap destination.
 */
private final static Rect measureRect = new Rect();
}// com.cynevex.inputmethod.core.module.tracks.CynevexView
