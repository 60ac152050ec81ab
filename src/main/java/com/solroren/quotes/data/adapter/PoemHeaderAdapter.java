/*
 * Builds list rows from PoemHeaderInfo items. Each row shows a title, and a second text view whose
 * handling depends on the browse type given at construction. getView inflates a new row or reuses
 * one, sets the title, then lets mType decide what happens to that second view.
 */
package com.solroren.quotes.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.info.PoemHeaderInfo;

import java.util.List;

public class PoemHeaderAdapter extends ArrayAdapter<PoemHeaderInfo> {
	
	int mResource;
	BrowserManager.BrowseType mType;
	
	public PoemHeaderAdapter(Context _context, int _resource, List<PoemHeaderInfo> _items, BrowserManager.BrowseType type) {
		super(_context, _resource, _items);
		mResource = _resource;
		mType = type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout todoView;
		PoemHeaderInfo item = getItem(position);
		
		// New rows inflate the resource into a fresh LinearLayout with attachToRoot true, so rows
		// recycled from this adapter are that wrapper and the cast below holds.
		if (convertView == null) {
			
			todoView = new LinearLayout(getContext());
		    String inflater = Context.LAYOUT_INFLATER_SERVICE;
		    LayoutInflater vi;
		    vi = (LayoutInflater)getContext().getSystemService(inflater);
		    vi.inflate(mResource, todoView, true);
			
		} else {
			todoView = (LinearLayout) convertView;
		}

		TextView poemHead = (TextView) todoView.findViewById(R.id.poemTitle);
		poemHead.setText(item.getPoemHead());
		
		TextView headName = (TextView) todoView.findViewById(R.id.poemAuthor);
		
		// CATEGROY browsing shows the header's poet in black. AUTHOR browsing sets the category
		// but hides the view, leaving only the title. Any other type leaves the view as inflated
		// or reused.
		if (BrowserManager.BrowseType.CATEGROY == mType) {
			headName.setText(item.getPoet());
			headName.setTextColor(Color.BLACK);
			
		} else if (BrowserManager.BrowseType.AUTHOR == mType) {
			headName.setText(item.getCategory());
			headName.setVisibility(View.GONE);
			
		}
		
		return(todoView);
	}
}
