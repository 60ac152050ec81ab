/*
 * A TextView for list items with the item typeface and poem text colour, plus an optional text
 * size shared by all instances through static fields.
 */
package com.solroren.quotes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.utils.FontUtils;

public class TypeTextView extends TextView {
	
	Context c;
	private static boolean mFontSizeEnabled = false;
	private static int mFontSize;

	public TypeTextView(Context context) {
		super(context);
		init();
	}
	
	public TypeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TypeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		
		if(isInEditMode()) return;
		
		setTextColor(getResources().getColor(R.drawable.poem_text_color));
		
		// The shared size reaches only views built after setFontSize; after setFontSize(18) each
		// new view gets 18 in the default sp unit, while existing views keep their size.
		if (mFontSizeEnabled)
			setTextSize(mFontSize);
		
		if(FontUtils.requiresSetup()){
			FontUtils.setup(getContext(), !UserSettings.getInstance(getContext()).isUsingCustomFonts());
		}
		setTypeface(FontUtils.getItemTypeface());
	}
	
	public static void setFontSize(int size) {
		mFontSizeEnabled = true;
		mFontSize = size;
	}
}
