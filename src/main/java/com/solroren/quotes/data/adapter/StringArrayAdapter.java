/*
 * Binds each String[] of a list to TextViews in a row, putting element i into the view whose id is
 * to[i]. Rows are inflated into a new LinearLayout or reused, and the second string decides
 * whether the second view shows.
 */
package com.solroren.quotes.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String[]>{

	int resource;
	/**
	 * View ids matched by index to each item's strings. It must be at least as long as every item,
	 * and each item needs at least two elements because item[1] is read.
	 */
	int[] to;
	
	public StringArrayAdapter(Context _context, int _resource, List<String[]> _items, int[] to) {
		super(_context, _resource, _items);
		resource = _resource;
		this.to = to;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout todoView;
		String[] item = getItem(position);
		
		if (convertView == null) {
			
			todoView = new LinearLayout(getContext());
		    String inflater = Context.LAYOUT_INFLATER_SERVICE;
		    LayoutInflater vi;
		    vi = (LayoutInflater)getContext().getSystemService(inflater);
		    vi.inflate(resource, todoView, true);
		    
			
		} else {
			todoView = (LinearLayout) convertView;
		}

		// an empty second value hides its view and pads the first one; any other value shows both
		// unpadded, also in a row reused from an empty one
		if (null!=item[1] && item[1].matches("")) {
			((TextView) todoView.findViewById(to[0])).setPadding(0, 0, 40, 0);
			((TextView) todoView.findViewById(to[1])).setVisibility(View.GONE);
		} else {
			((TextView) todoView.findViewById(to[0])).setPadding(0, 0, 0, 0);
			((TextView) todoView.findViewById(to[1])).setVisibility(View.VISIBLE);
		}
		
		// A null item[1] takes the show-both branch above and then gets empty text here.
		for (int i=0;i<item.length;i++) {
			TextView tv = (TextView) todoView.findViewById(to[i]);
			tv.setText(item[i]);
		}
		
		return(todoView);
	}
	
}
