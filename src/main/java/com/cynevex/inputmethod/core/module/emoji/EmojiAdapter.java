/*
 * Lays out one category's emoji code points as pager pages of 3 rows by 8 columns. Each page is
 * built fresh in instantiateItem and dropped in destroyItem. The page layout itself is the key
 * object, which isViewFromObject matches by identity.
 */
package com.cynevex.inputmethod.core.module.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The emojis of one category, in pages of rows. Each emoji is a TextView showing it, tagged with
 * its text, that reports a tap to the view's emoji click listener.
 */
class EmojiAdapter extends PagerAdapter {

	private static final int COLUMNS = 8;
	private static final int ROWS = 3;

	private final EmojiView view;
	private final int[] emojis;

	EmojiAdapter(EmojiView view, int[] emojis) {
		this.view = view;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		// Rounds up to whole pages: 50 emojis at 24 a page give (50 + 23) / 24 = 3 pages, and an
		// empty array gives 0.
		return (emojis.length + COLUMNS * ROWS - 1) / (COLUMNS * ROWS);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(container.getContext());
		page.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(container.getContext());
			for (int column = 0; column < COLUMNS; column++) {
				// Counts through all pages row by row: page 1, row 2, column 3 gives (1 * 3 + 2) *
				// 8 + 3 = 43.
				int index = (position * ROWS + row) * COLUMNS + column;
				TextView emoji = new TextView(container.getContext());
				emoji.setGravity(Gravity.CENTER);
				// Cells past the last emoji stay blank and take no clicks, so the last page keeps
				// its full grid.
				if (index < emojis.length) {
					String text = new String(Character.toChars(emojis[index]));
					emoji.setText(text);
					emoji.setTag(text);
					emoji.setOnClickListener(view.emojiClickListener);
				}
				// Width 0 with weight 1 splits each row evenly across its 8 cells.
				line.addView(emoji, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			page.addView(line);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page) {
		container.removeView((View) page);
	}

	@Override
	public boolean isViewFromObject(View page, Object object) {
		return page == object;
	}
}
