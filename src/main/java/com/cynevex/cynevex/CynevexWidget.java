/*
 * A list-cell view that shows a cynevex as an optional icon with a single-line label under it.
 * Both constructors first run initLayout, which adds the image view and then the text view, and
 * the styled constructor then applies XML attributes on top of those defaults. setCynevex,
 * setCynevexAndLabel, overrideLabel and overrideIcon store state and call refreshLabelView and
 * refreshIconView to rebuild what is shown. The highlighted flag is kept apart from the content
 * and reaches drawables through onCreateDrawableState.
 */
package com.cynevex.cynevex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ui.helpers.Fonts;

import znq.android.utils.Utils;

public class CynevexWidget extends RelativeLayout {

	/**
	 * Custom drawable state that is merged into the view's state while mHighlighted is true, so
	 * backgrounds can style highlighted cells.
	 */
	private static final int[] HIGHLIGHTED_STATE_SET = {R.attr.state_highlighted};
	//--
	// Create unique Ids for the widgets
	private static final int imageId = 1;
		
	/**
	 * The label's text and style are set here directly, but its content is only replaced through
	 * refreshLabelView.
	 */
	protected TextView mTextView;
	protected ImageView mImageView;
	private Cynevex mCynevex;
	private boolean mUnderlined;
	private boolean mHighlighted;
	private String mOverridenLabel;
	private Drawable mOverridenIcon;
	View.OnClickListener mOnClickListener;

	/**
	 * Builds on the application's global context, not on the caller's, so the child views always
	 * use that context.
	 */
	public CynevexWidget() {
		super(CynevexApplication.getGlobalContext());
		initLayout();
	}
	
	@SuppressWarnings("deprecation")
	public CynevexWidget(Context c, AttributeSet attrs, int defStyle) {
		// Runs the no-argument constructor first, so the child views exist before the attribute
		// setters below touch them; the attributes themselves are still read through c.
		this();
		
		TypedArray a = c.obtainStyledAttributes(attrs,
                R.styleable.CynevexWidget, defStyle, 0);

		// The default text size comes from a dimension resource, read as raw pixels; if no color
		// is given, the text is white.
		setTextSizePixels( a.getDimension(R.styleable.CynevexWidget_android_textSize, getResources().getDimensionPixelSize(R.dimen.cynevex_widget_label_default_TextSize)) );
		setTextColor( a.getColor(R.styleable.CynevexWidget_android_textColor, Color.WHITE) );

		setTypeface( Fonts.getRobotoBold(c) );
		boolean kUnderlined = a.getBoolean(R.styleable.CynevexWidget_underlined, false);
		// This refreshes the label while no cynevex is set yet, so the label is empty and carries
		// no brackets.
		setUnderlined(kUnderlined);

		boolean kIconEnabled;
		int kIconWidth = 0;
		int kIconHeight = 0;
		kIconEnabled = a.getBoolean(R.styleable.CynevexWidget_iconEnabled, false);
		setIconEnabled(kIconEnabled);
		// When an icon width or height attribute is absent, the default size set in
		// initImageView is kept.
		final int kDefaultIconSize = getResources().getDimensionPixelSize(R.dimen.cynevex_widget_icon_size);
		kIconWidth = a.getLayoutDimension(R.styleable.CynevexWidget_iconWidth, kDefaultIconSize);
		kIconHeight = a.getLayoutDimension(R.styleable.CynevexWidget_iconHeight, kDefaultIconSize);
		setIconDimensions(kIconWidth, kIconHeight);

		/**
		 * Initialize rule
		 * As widgets are not already added to the listView nor the parent, only LayoutParams is applicable
		 */
		int kWidth=ViewGroup.LayoutParams.MATCH_PARENT, kHeight=ViewGroup.LayoutParams.WRAP_CONTENT;

		kWidth = a.getLayoutDimension(R.styleable.CynevexWidget_android_layout_width, kWidth);
		kHeight = a.getLayoutDimension(R.styleable.CynevexWidget_android_layout_height, kHeight);

		// These list-view layout params replace the RelativeLayout params set in initLayout, with
		// matching defaults of full width and wrapped height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(kWidth, kHeight);
		setLayoutParams(params);

		/**
		 * Initialize the basic behavior
		 */
		Drawable kBackground = a.getDrawable(R.styleable.CynevexWidget_android_background);
		// When no background is given, the view keeps its existing background.
		if( kBackground != null ) setBackgroundDrawable(kBackground);

		int kPaddingLeft = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_paddingLeft, 0);
		int kPaddingRight = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_paddingRight, 0);
		int kPaddingTop = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_paddingTop, 0);
		int kPaddingBottom = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_paddingBottom, 0);

		setPadding(kPaddingLeft, kPaddingTop, kPaddingRight, kPaddingBottom);

		// -1 marks a missing attribute, so the minimum width is only set when the XML provides
		// one; the same holds for the minimum height below.
		int kMinWidth = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_minWidth, -1);
		if( kMinWidth >= 0 ) setMinimumWidth(kMinWidth);

		int kMinHeight = a.getDimensionPixelOffset(R.styleable.CynevexWidget_android_minHeight, -1);
		if( kMinHeight >= 0 ) setMinimumHeight(kMinHeight);
		
		
		// Releases the typed array; it must not be read after this point.
		a.recycle();
	}

	private void initLayout() {
		/**
		 * Initialize layout.
		 * This means that in the XML, this is specified:
		 * android:layout_width="fill_parent"
		 * So, rules are used
		 */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(params);

		initImageView(getContext());
		// The image view has to be added and given its id first, because the label's layout rule
		// places it below that id.
		initLabelView(getContext());
	}

	private void initImageView(Context pContext)
	{
		mImageView = new ImageView(pContext);
		mImageView.setId(imageId);
		final int size = getResources().getDimensionPixelSize(R.dimen.cynevex_widget_icon_size);
		setIconDimensions(size, size);
		// GONE rather than INVISIBLE, so a hidden icon takes up no space above the label.
		mImageView.setVisibility(View.GONE);
		this.addView(mImageView);
	}
	
	private void initLabelView(Context pContext)
	{
		// The label gets a 3 dp margin on the left and right.
		int pLabelMargin = Utils.getPixelsFromDip(getContext(), 3);
		int pLabelNegativeTopMargin = -Utils.getPixelsFromDip(getContext(), 0);
		
		mTextView = new TextView(pContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, imageId);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.setMargins(pLabelMargin, pLabelNegativeTopMargin, pLabelMargin, 0);
		mTextView.setLayoutParams(layoutParams);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setSingleLine(true);
		mTextView.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		this.addView(mTextView);
	}
	
	private void refreshLabelView()
	{
		String kLabel = getLabel();
		
		// getLabel returns the cynevex's name, which may be null, so the null case is turned into
		// an empty string here before it is used in text.
		if( kLabel == null ) kLabel = "";
		
		// Assume an empty array of Texts as a Navigation tag
		boolean kIsNavWerd = (mCynevex != null) && (mCynevex.getTexts()==null || mCynevex.getTexts().size()==0);
		// Add brackets for Navigational widgets
		if( kIsNavWerd ) kLabel = "[" + kLabel + "]";
		
		CharSequence kLabelContent;
		if( mUnderlined ) 
		{
			// The underline span covers the whole string, brackets included.
			kLabelContent = new SpannableString(kLabel);
			((SpannableString)kLabelContent).setSpan(new UnderlineSpan(), 0, ((SpannableString)kLabelContent).length(), 0);
		}
		else
		{
			kLabelContent = kLabel;
		}

		mTextView.setText(kLabelContent);

		// The content description uses the plain label without brackets, which may be null.
		setContentDescription( getLabel() );
		requestLayout();
	}

	private void refreshIconView()
	{
		Drawable kIcon = getIcon();
		mImageView.setImageDrawable(kIcon);
	}
	
	public void setIconEnabled(boolean pIconEnabled)
	{
		// Only visibility changes here; the drawable is loaded by refreshIconView when a cynevex
		// or an icon override is set.
		mImageView.setVisibility(pIconEnabled?View.VISIBLE:View.GONE);
	}
	
	public final void setTextSizePixels( float pTextSize )
	{
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pTextSize);
	}
	
	
	public final void setTypeface( Typeface pTypeface )
	{
		mTextView.setTypeface(pTypeface);
	}
	
	public final void setTextColor( int pTextColor )
	{
		mTextView.setTextColor(pTextColor);
	}
	
	public final void setUnderlined( boolean pUnderlined )
	{
		mUnderlined = pUnderlined;
		refreshLabelView();
	}
	
	public void setIconDimensions(int pIconWidth, int pIconHeight)
	{
		// Each call builds new params and replaces the old ones, so this call sets the icon size
		// the styled constructor ends up with, overriding the size from initImageView.
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams( pIconWidth, pIconHeight );
		imgParams.setMargins(0, 
								Utils.getPixelsFromDip( getContext(), 5), 
								0, 
								0);
		
		// The icon is pinned to the top center with a 5 dp top margin, and the label sits below
		// it.
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    mImageView.setLayoutParams(imgParams);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// The extra slot is reserved so that mergeDrawableStates has room for the one highlighted
		// state.
		int[] kDrawableState = super.onCreateDrawableState(extraSpace + 1);
		
		if( isHighlighted() ) mergeDrawableStates(kDrawableState, HIGHLIGHTED_STATE_SET);
		
		return kDrawableState;
	}
	
	public void setCynevex(Cynevex pCynevex) 
	{
		// Any label set earlier with overrideLabel stays in effect; setCynevexAndLabel replaces it
		// at the same time.
		mCynevex = pCynevex;
		refreshLabelView();
		refreshIconView();
	}
	
	public void setCynevexAndLabel(Cynevex pCynevex, String pLabel) 
	{
		mCynevex = pCynevex;
		mOverridenLabel = pLabel;
		refreshLabelView();
		refreshIconView();
	}
	
	/**
	 * Passing null removes the override, and the cynevex's name is shown again.
	 */
	public final void overrideLabel( String pLabel)
	{
		mOverridenLabel = pLabel;
		refreshLabelView();
	}
	
	public void overrideIcon(Drawable pDrawable)
	{
		mOverridenIcon = pDrawable;
		refreshIconView();
	}
	
	public String getLabel()
	{
		// An overridden label wins over the cynevex's name; with neither set, the label is "".
		return (mOverridenLabel!=null) ? mOverridenLabel : (mCynevex!=null ? mCynevex.getName() : "");
	}

	public Drawable getIcon() {

		if( mOverridenIcon != null)
		{
			return mOverridenIcon;
		}

		// With no icon override and no cynevex set, there is no icon; setIconEnabled and the
		// constructor do not trigger this, but setCynevex does.
		String url = (mCynevex != null) ? mCynevex.getImageURL() : null;
		if(url == null){
			return null;
		}
		
		// The drawable is looked up in ObjectStore by the cynevex's image URL.
		ObjectStore store=ObjectStore.getInstance(getContext());
		
		return store.getBitmapDrawable(getContext(), mCynevex.getImageURL());
	}
	
	public void setHighlighted( boolean pHighlighted )
	{
		mHighlighted = pHighlighted;
		// This makes Android call onCreateDrawableState again, so drawables pick up the changed
		// highlighted state.
		refreshDrawableState();
	}
	
	public boolean isHighlighted() { return mHighlighted; }
	
	public Cynevex getCynevex() { return mCynevex; }

}
