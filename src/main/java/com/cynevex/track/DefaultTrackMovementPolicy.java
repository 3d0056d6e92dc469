/*
 * Keeps two pointers in mPointers as indices into mList and moves them one step at a time or onto
 * a chosen item. Steps skip over the other pointer, and any target outside the list leaves a
 * pointer where it is.
 */
package com.cynevex.track;

import java.util.List;

/**
 * Policy to handle track movement for a row selector in a keyboard without extra keys.
 */

public class DefaultTrackMovementPolicy<T> extends TrackMovementPolicy<T>
{
	
	public DefaultTrackMovementPolicy(List<T> theList)
	{
		super(theList);
	}
	
	@Override
	public void reset()
	{
		mPointers[0] = 0;
		mPointers[1] = 1;
	}

	@Override
	public void moveUp()
	{
		moveUpDown(-1);
	}

	@Override
	public void moveDown()
	{
		moveUpDown(+1);
	}
	
	@Override
	public void moveUp(int aSinglePointer)
	{
		moveUpDown(aSinglePointer, -1);
	}

	@Override
	public void moveDown(int aSinglePointer)
	{
		moveUpDown(aSinglePointer, +1);
	}

	/**
	 * If the other pointer already sits on the item, the two trade places. An item not in the list
	 * gives -1, which the private moveTo rejects, so the pointer stays.
	 */
	@Override
	public void moveTo(int aSinglePointer, T selectedItemInList)
		{
		int tmpTargetPointer = mList.indexOf(selectedItemInList);
		
		if ( mPointers[(aSinglePointer+1)%2] == tmpTargetPointer)
		{
			swapPointers();
		} else
		{
			mPointers[aSinglePointer] = moveTo(mPointers[aSinglePointer],
																				 tmpTargetPointer);
		}
	}
	
	/**
	 * Every item is cast to TrackWidget while searching. An unknown name gives null, and indexOf
	 * maps that to -1 unless the list holds a null item.
	 */
	public void moveTo(int aSinglePointer, String selectedTrackName)
	{
		moveTo(aSinglePointer,findTrackWidgetByName(selectedTrackName));
	}

	@Override
	public T get(int aSinglePointer)
	{
		// There is no need to check the range of aSinglePointer
		// because this method can be public and it will be never called
		// without validation
		return mList.get(mPointers[aSinglePointer]);
	}

	public boolean existTrackWidget(String theTrackName)
	{
		return findTrackWidgetByName(theTrackName) != null;
	}

	private T findTrackWidgetByName(String theTrackName)
	{
		for (T item : mList)
		{
			if (theTrackName.equals(((TrackWidget) item).getTrack().getName()))
			{
				return item;
			}
		}
		
		return null;
	}
	
	private void swapPointers()
	{
		final int tmp = mPointers[0];
		mPointers[0] = mPointers[1];
		mPointers[1] = tmp;
	}
	
	/**
	 * The leading pointer moves first to make room. For example, with pointers [2,3] moving down,
	 * pointer 1 goes to 4 and then pointer 0 goes to 3.
	 */
	private void moveUpDown(final int theDirection)
	{
		int tmpHeader = getHeaderPointerIndex(theDirection);
		
		moveUpDown(tmpHeader, theDirection);
		moveUpDown((tmpHeader+1)%2, theDirection);
	}
	
	private void moveUpDown(final int aSinglePointer, final int theDirection)
		{
		if (aSinglePointer > 1)
		{
			return; // ERROR -> Nothing to do
		}
		
		int tmpOldPointing = mPointers[aSinglePointer];
		int tmpProposedPointing = moveTo(mPointers[aSinglePointer],
																		 mPointers[aSinglePointer]
																		 + theDirection);
		// Hops over the other pointer. With [2,3] in a five-item list, moving pointer 0 down
		// proposes 3, which is taken, then keeps 4. At a list end the clamp repeats the index and
		// the loop stops.
		while (true)
		{
			if (tmpOldPointing == tmpProposedPointing)
			{
				// Nothing to do
				break;
			}
				
			if (tmpProposedPointing != mPointers[(aSinglePointer+1)%2])
			{
				mPointers[aSinglePointer] = tmpProposedPointing;
				break;
			} else
			{
				tmpOldPointing = tmpProposedPointing;
				tmpProposedPointing = moveTo(tmpProposedPointing,
																		 tmpProposedPointing + theDirection);
			}
		}
	}
	
	private int moveTo(final int theOriginPosition,
										 final int theTargetPosition)
	{
		if (theTargetPosition >= mList.size() || theTargetPosition < 0)
				{
						return theOriginPosition;
				} else
				{
						return theTargetPosition;
				}
	}
	
	/**
	 * Picks the pointer further along the direction: the smaller index for up (-1) and the larger
	 * one for down (+1).
	 */
	private int getHeaderPointerIndex(final int theDirection)
	{
		final boolean isXYOrder = mPointers[0] < mPointers[1];
		
		return (theDirection == -1 && isXYOrder)
			|| (theDirection == +1 && !isXYOrder) ? 0 : 1;
	}

}
