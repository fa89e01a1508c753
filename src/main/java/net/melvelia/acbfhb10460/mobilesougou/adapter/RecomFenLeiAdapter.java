/*
 * Shows each CategoryInfo as a row with an icon loaded from baseUrl plus its icon file name, the
 * category name and its audio file count. The isDisplay value given at construction decides
 * whether the count is shown.
 */
package net.melvelia.acbfhb10460.mobilesougou.adapter;

import android.content.Context;
import android.framework.util.UrlUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;

public class RecomFenLeiAdapter extends BaseAdapter{

	List<CategoryInfo> list;
	Context context;
	
	String baseUrl;
	String isDisplay;
	
	public RecomFenLeiAdapter(String baseUrl,List<CategoryInfo> list,Context context,String isDisplay){
		this.list=list;
		this.context=context;
		this.baseUrl=baseUrl;
		this.isDisplay=isDisplay;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CategoryInfo info=list.get(position);
		if(convertView==null){
			convertView=View.inflate(context, R.layout.recomfenlei, null);
			holder=new ViewHolder();
			holder.iv=(ImageView) convertView.findViewById(R.id.recomfenlei_iv);
			holder.title=(TextView) convertView.findViewById(R.id.recomfenlei_title);
			holder.count=(TextView) convertView.findViewById(R.id.recomfenlei_count);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(UrlUtil.getAbsoluteUrl(baseUrl, info.getIconFileName()), holder.iv);
		System.out.println("============***============="+UrlUtil.getAbsoluteUrl(baseUrl, info.getIconFileName()));
		holder.title.setText(info.getName());
		holder.count.setText("音频数:"+info.getAudioFiles().size());
		// isDisplay must not be null; "0" hides the count and any other value shows it, e.g. a
		// category with 12 files shows "音频数:12".
		if(isDisplay.equals("0")){
			holder.count.setVisibility(View.GONE);
		}else{
			holder.count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public class ViewHolder{
		private ImageView iv;
		private TextView title;
		private TextView count;
	}

}
