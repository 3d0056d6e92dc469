package com.cynevex.track;

import java.util.List;

public abstract class TrackMovementPolicy<T> implements IMovementPolicy<T> {

	/*
	 * Index of the first pointer.
	 */
	protected static final int X_POINTER = 0;

	/*
	 * Index of the second pointer.
	 */
	protected static final int Y_POINTER = 1;

	/*
	 * Number of pointers needed.
	 */
	protected static final int NUM_OF_POINTERS = 2;

	/*
	 * Direction of traveling.
	 */
	protected static final int DOWN_DIRECTION = 1;
	protected static final int UP_DIRECTION = -1;

	/*
	 * Data member keeping the x and y positions.
	 */
	protected int[] mPointers;

	/*
	 * The list itself.
	 */
	protected List<T> mList;

	protected TrackMovementPolicy(List<T> theList){
		// Each pointer must be able to rest on its own element, so a list with fewer than two
		// elements is rejected before anything is stored.
		if ( NUM_OF_POINTERS > theList.size() ){
			throw new IllegalArgumentException( "More pointers than elements in the list.\n NUM_OF_POINTERS: " + NUM_OF_POINTERS + " number of elements in list: " + theList.size());
		}
		mList = theList;
		mPointers = new int[NUM_OF_POINTERS];
		// reset() is abstract here and runs before any subclass field initialisers, so it may only
		// rely on mList and mPointers.
		reset();
	}

	/**
	 * Does the implementation have both pointers at the same position?
	 */
	protected boolean areDuplicatedPointers(){
		// True only when both pointers sit at the same index of mList.
		return mPointers[X_POINTER] == mPointers[Y_POINTER];
	}
}
