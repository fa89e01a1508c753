package net.melvelia.acbfhb10460.mobilesougou.download;

import android.widget.BaseAdapter;

/**
 * Base of the download list adapters, which write getCount and getView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		// Null for every row; subclasses read items from their own data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
