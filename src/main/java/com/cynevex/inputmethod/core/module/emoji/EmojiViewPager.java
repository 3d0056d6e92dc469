/*
 * Adds no behaviour to PagedViewBase and only supplies the constructors for creating the pager in
 * code or from layout XML.
 */
package com.cynevex.inputmethod.core.module.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevex.inputmethod.core.ui.viewpager.PagedViewBase;

public class EmojiViewPager extends PagedViewBase
{
	public EmojiViewPager( final Context context ) { super( context ); }
	public EmojiViewPager( final Context context, final AttributeSet attrs ) { super( context, attrs ); }
}
