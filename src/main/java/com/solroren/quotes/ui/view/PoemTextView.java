/*
 * A TextView for poem text that uses FontUtils' poem typeface; each constructor runs init.
 */
package com.solroren.quotes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solroren.quotes.UserSettings;
import com.solroren.quotes.utils.FontUtils;

public class PoemTextView extends TextView {
	
	Context c;

	public PoemTextView(Context context) {
		super(context);
		init();
	}
	
	public PoemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PoemTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		
		if(isInEditMode()) return;
		
		// FontUtils is set up by whichever view needs it first; the flag passed is true when the
		// user does not use custom fonts.
		if(FontUtils.requiresSetup()){
			FontUtils.setup(getContext(), !UserSettings.getInstance(getContext()).isUsingCustomFonts());
		}
		setTypeface(FontUtils.getPoemtextTypeface());
	}
}
