/*
 * Sizes a ListView to the total height of all its rows plus the dividers between them.
 */
package net.melvelia.acbfhb10460.mobilesougou.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a ListView inside a ScrollView the full height of its rows.
 */
public class ListViewTool {
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView and measured with specs 0, which
			// means UNSPECIFIED, so it takes the height of its content.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers, e.g. three 100 px rows with 2 px dividers give 300 + 2*2 =
		// 304.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
