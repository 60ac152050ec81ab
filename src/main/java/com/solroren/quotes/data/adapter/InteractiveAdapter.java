package com.solroren.quotes.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.quotes.R;

import java.util.List;

/**
 * Shows one checkable row per Model; checking a row's box sets its Model's selected flag.
 */
public class InteractiveAdapter extends ArrayAdapter<InteractiveAdapter.Model> {

	private Activity mContext;
	private int mResource;

	public InteractiveAdapter(Activity context, int resource, List<Model> list) {
		super(context, resource, list);
		mContext = context;
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			view = inflater.inflate(mResource, parent, false);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((Model) buttonView.getTag()).setSelected(isChecked);
				}
			});
		}
		Model model = getItem(position);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
		// The tag is set first, so the listener updates this row's model.
		checkBox.setTag(model);
		checkBox.setChecked(model.isSelected());
		((TextView) view.findViewById(R.id.label)).setText(model.getName());
		return view;
	}

	/**
	 * A named item with an id and a selected flag.
	 */
	public static class Model {

		private String mName;
		private boolean mSelected;
		private long mId;

		public Model(String name, boolean selected, long id) {
			mName = name;
			mSelected = selected;
			mId = id;
		}

		public String getName() {
			return mName;
		}

		public boolean isSelected() {
			return mSelected;
		}

		public void setSelected(boolean selected) {
			mSelected = selected;
		}

		public long getId() {
			return mId;
		}
	}
}
