/*
 * A TextView for headings that takes its colour from a resource and its typeface from FontUtils,
 * setting FontUtils up on first use from the user's custom font choice.
 */
package com.solroren.quotes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.utils.FontUtils;

public class HeadTextView extends TextView {
	
	Context c;

	public HeadTextView(Context context) {
		super(context);
		init();
	}
	
	public HeadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HeadTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		
		// In the layout editor no resources or settings are touched, so the view shows with
		// default styling.
		if(isInEditMode()) return;
		
		setTextColor(getResources().getColor(R.drawable.head_text_color));
		
		if(FontUtils.requiresSetup()){
			FontUtils.setup(getContext(), !UserSettings.getInstance(getContext()).isUsingCustomFonts());
		}
		setTypeface(FontUtils.getHeaderTypeface());
	}
}
