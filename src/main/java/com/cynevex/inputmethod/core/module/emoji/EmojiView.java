/*
 * Shows the emojis of one category at a time. After inflation, six category buttons are collected,
 * and each one switches the pager to the matching row of the emoji table. A button's position in
 * its array is its category number. That number indexes the table given to setEmojis and is also
 * reported to the category listener. setEmojis must run before any category is shown, because
 * showCategory reads the table.
 */
package com.cynevex.inputmethod.core.module.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynevex.ime.R;

public class EmojiView extends LinearLayout
{
public EmojiView( final Context context ) { super( context ); }
public EmojiView( final Context context, final AttributeSet attrs ) { super( context, attrs ); }

@Override
public void onFinishInflate()
{
	pager = (ViewPager)findViewById( R.id.emojiPager );
	// The array order fixes the category numbers: history is 0 and symbols is 5. The rows passed
	// to setEmojis must follow the same order.
	categoryButtons = new View[]{
		findViewById( R.id.historyButton ),
		findViewById( R.id.facesButton ),
		findViewById( R.id.natureButton ),
		findViewById( R.id.eventsButton ),
		findViewById( R.id.placesButton ),
		findViewById( R.id.symbolsButton ),
	};

	for( int i = 0; i < categoryButtons.length; ++i )
		categoryButtons[ i ].setOnClickListener( new CategoryClickListener( i ) );
}

public void setEmojis( final int[][] emojis ) { this.emojis = emojis; }
public void setOnCategorySelectedListener( final EmojiView.CategoryListener listener ) { categoryListener = listener; }
public void setEmojiOnClickListener( final OnClickListener listener ) { emojiClickListener = listener; }

public void showCategory( final int category )
{
	shownCategory = category;

	for( int i = 0; i < categoryButtons.length; ++i )
		categoryButtons[ i ].setSelected( i == category );

	// A new adapter is built on each call from that category's row, so category must lie between 0
	// and the table's last index.
	pager.setAdapter( new EmojiAdapter( this, emojis[ category ] ) );

	if( categoryListener != null )
		categoryListener.onCategorySelected( category );
}

public int getShownCategory()
{
	return shownCategory;
}

private class CategoryClickListener implements OnClickListener
{
	CategoryClickListener( final int category ) { this.category = category; }

	@Override public void onClick( final View v )
	{
		showCategory( category );
	}

	private final int category;
}

public interface CategoryListener
{
	void onCategorySelected( int category );
}

private ViewPager pager;
private View[] categoryButtons;
/**
 * Stays -1 until showCategory first runs.
 */
private int shownCategory = -1;

private EmojiView.CategoryListener categoryListener;
OnClickListener emojiClickListener;

private int[][] emojis;
}// com.cynevex.inputmethod.core.module.emoji.EmojiView
