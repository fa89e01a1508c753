/*
 * Feeds a list of timer choices to a list view, one row per DingShiInfo showing its label and, if
 * the choice is checked, a check mark. Rows are recycled through a ViewHolder kept in the view's
 * tag, so findViewById runs only when a row is first inflated.
 */
package net.melvelia.acbfhb10460.mobilesougou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.entity.DingShiInfo;

/**
 * Rows of the sleep-timer dialog; the checked choice shows its mark.
 */
public class DingShiAdapter extends BaseAdapter {

	List<DingShiInfo> list;
	Context context;

	public DingShiAdapter(Context context, List<DingShiInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DingShiInfo info = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dingshi_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.dingshi_item_time);
			holder.check = (ImageView) convertView.findViewById(R.id.dingshi_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, recycled row or not, because a reused row still shows the previous
		// item's values.
		holder.time.setText(info.getTime());
		// INVISIBLE rather than GONE keeps the mark's space reserved, so checking a choice does
		// not shift the row's layout.
		holder.check.setVisibility(info.isChecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public class ViewHolder {
		private TextView time;
		private ImageView check;
	}
}
