/*
 * Connects a paged grid adapter to click listeners and to a selection held as page, index and
 * slot. A selection change first clears the old highlight through updateSelection, then sets the
 * new one and scrolls to the page holding the index. reload rebuilds the pages and reapplies the
 * highlight to the new views.
 */
package com.cynevex.inputmethod.core.module.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cynevex.inputmethod.core.module.tracks.data.BitmapCache;
import com.cynevex.inputmethod.core.module.tracks.data.CynevexItem;
import com.cynevex.inputmethod.core.ui.viewpager.PagedViewBase;

import java.util.List;

/**
 * Paged grid of cynevex views with a selection kept as page, index and slot.
 */
public class TracksView extends PagedViewBase
{
public TracksView( final Context context )
{
	this( context, null );
}

public TracksView( final Context context, final AttributeSet attrs )
{
	super( context, attrs );

	pagerAdapter = new TracksAdapter( this );
	setAdapter( pagerAdapter );
}

public void setSiines( final List<CynevexItem>[] pages )
{
	pagerAdapter.setSiines( pages );
}

public void setOnCynevexClickListener( final CynevexClickListener listener )
{
	cynevexClickListener = listener;
}

public void setOnCynevexLongClickListener( final CynevexLongClickListener listener )
{
	longClickListener = listener;
}

public void setOnAddClickListener( final AddClickListener listener )
{
	addClickListener = listener;
}

public int getSiinesPerPage()
{
	return pagerAdapter.siinesPerPage;
}

/**
 * Marks the cynevex at the given position as selected and scrolls to its page.
 */
public void selectCynevex( final int page, final int cynevexIndex, final int slot )
{
	updateSelection( false );

	selectedPage = page;
	selectedIndex = cynevexIndex;
	selectedSlot = slot;

	//scroll to this page
	if( pagerAdapter.siinesPerPage > 0 )
	{
		// Integer division picks the page: with 12 items per page, index 25 lands on page 2. The
		// check above avoids dividing by zero before the adapter knows its page size.
		final int pageIndex = cynevexIndex / pagerAdapter.siinesPerPage;
		scrollToPage( pageIndex, false );
	}

	updateSelection( true );
}

public Bitmap getBitmapAt( final int page, final int cynevexIndex )
{
	final CynevexView view = cynevexViewAt( page, cynevexIndex );

	return view != null ? view.getBitmap().orNull() : null;
}

public CynevexView cynevexViewAt( final int page, final int cynevexIndex )
{
	if( pagerAdapter.siinesPerPage > 0 )
	{
		final int pageIndex = cynevexIndex / pagerAdapter.siinesPerPage;
		// When the adapter holds no view for this page, no item view is returned.
		final ViewGroup pageLayout = (ViewGroup)pagerAdapter.pageViews.get( pageIndex );

		if( pageLayout != null )
		{
			//the page holds rows, each row holds the cynevex views
			final ViewGroup row = (ViewGroup)pageLayout.getChildAt( page );

			// The page argument picks the row; the child is cynevexIndex modulo siinesPerPage.
			return (CynevexView)row.getChildAt( cynevexIndex % pagerAdapter.siinesPerPage );
		}
		else
			return null;
	}
	else
		return null;
}

public void clearSelection()
{
	updateSelection( false );

	// -1 in these fields means nothing is selected, which updateSelection checks before touching
	// any view.
	selectedPage = selectedIndex = selectedSlot = -1;
}

public void refreshPages()
{
	pagerAdapter.rebuildPages();
}

public View getCurrentPage()
{
	return (View)pagerAdapter.pageViews.get( getCurrentItem() );
}

private void updateSelection( final boolean selected )
{
	if( selectedPage != -1 && selectedIndex != -1 )
	{
		final CynevexView view = cynevexViewAt( selectedPage, selectedIndex );

		if( view != null )
		{
			// A slot other than -1 shows the item in bold as chosen for output; otherwise the item
			// is shown as plainly selected. Passing false resets both.
			view.setOutputSelected( selected && selectedSlot != -1 );
			view.setSelected( selected && selectedSlot == -1 );
		}
	}
}

public void reload()
{
	// Rebuilt pages carry no highlight. When a page size is known, the selection is scrolled to
	// and reapplied afterwards.
	resetPageState();
	pagerAdapter.rebuildPages();

	//preserve the scroll position
	if( selectedPage != -1 && selectedIndex != -1 && pagerAdapter.siinesPerPage != 0 )
	{
		final int pageIndex = selectedIndex / pagerAdapter.siinesPerPage;

		scrollToPage( pageIndex, false );
		updateSelection( true );
	}
}

public void restorePage()
{
	refreshCurrentPage();
}

@Override
protected void onSizeChanged( final int w, final int h, final int oldw, final int oldh )
{
	super.onSizeChanged( w, h, oldw, oldh );

	// Posting defers the page layout to a later turn of the UI thread, after this size change has
	// been handled.
	post( new PageLayoutRunnable( this ) );
}

final TracksAdapter pagerAdapter;

int selectedIndex = -1;
int selectedPage = -1;
int selectedSlot = -1;
CynevexClickListener cynevexClickListener;
CynevexLongClickListener longClickListener;
AddClickListener addClickListener;

/**
 * Field initializers run after the superclass constructor, so getContext() already returns the
 * context here.
 */
final BitmapCache bitmapCache = new BitmapCache( getContext() );

static final List<CynevexItem>[] EMPTY_PAGES = new List[ 0 ];
}// com.cynevex.inputmethod.core.module.tracks.TracksView
