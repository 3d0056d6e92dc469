package com.cynevex.track;

/**
 * Interface that must be implemented by all  policies to
 * handle movement in a row selector. This interface
 * does not do any assumption about the context where the row
 * selector is used; in fact this interface provides all
 * the necessary methods to handle movement in rows.
 *
 * This interface can be used in all kind of rows. For example
 * in keyboards, movement on rows can be used with buttons (like
 * key up or down) or with swipe gestures (like swipe up or down).
 *
 * All implementations of this interface must provide the same behavior
 * when the margin of the row is crossed. For example it must behave like
 *
 * <code>
 *            ____________
 *           /            \
 * Row ---------- ...  ------------
 *
 * </code> 
 *
 */

interface IMovementPolicy<T>
{
	/**
	 * Restore the original pointers for the movement.
	 *
	 */
	public void reset();

	/**
	 * Move up the two pointers. The general effect is that
	 * the pointers are much closer because a whole set of
	 * items cannot be shown for lack of some ui property
	 */
	public void moveUp();

	/**
	 * Move down the two pointers. The general effect is that
	 * more items will be shown because there is space to include
	 * more items.
	 */
	public void moveDown();

	/**
	 * Move up the selected pointer. The effect is that probably
	 * more items will be shown. However it depends on which pointer
	 * was selected.
	 */
	public void moveUp(int aSinglePointer);

	/**
	 * Move down the selected pointer. The effect is that probably
	 * more items will be shown. However it depends on which pointer
	 * was selected.
	 */
	public void moveDown(int aSinglePointer);
	
	/**
	 * Move the selected pointer to the given item in the list
	 */
	public void moveTo(int aSinglePointer, T selectedItemInList);

	/**
	 * Get the corresponding item of the selected pointer.
	 */
	public T get(int aSinglePointer);

}
