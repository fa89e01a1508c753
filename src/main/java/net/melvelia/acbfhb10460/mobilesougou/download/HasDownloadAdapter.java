/*
 * Binds a list of downloaded items to a ListView and lets the user either play an item or, in edit
 * state, tick items for deletion. The constructor attaches the adapter to the given ListView and
 * installs the row click listener, so building the adapter is enough to make the list live.
 * Selection is stored on each DownloadGameInfo, not in the adapter, so allSelect, invertSelection
 * and the row checkbox all change the list objects that the owning fragment later reads. Every row
 * bind and every checkbox click rewrites the caller's delete-count TextView with the number of
 * selected items.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.content.Context;
import android.content.Intent;
import android.framework.util.UrlUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.SecondFormat;

/**
 * 已下载音乐的适配器
 *
 */
public class HasDownloadAdapter extends MyBaseAdapter{

	private Context mContext;
	private List<DownloadGameInfo> movies;
	/**
	 * Changed only by setEditState; getView reads it to show or hide the row checkbox, and the
	 * click listener reads it to choose between toggling selection and starting playback.
	 */
	private boolean isEditState;//是否为编辑状态
	/**
	 * Owned by the caller; rewritten as "(n)" whenever a row binds or a checkbox is clicked.
	 */
	private TextView tv_delete_count;
	private SoundApplication app;
	
	/**
	 * 
	 * @param mContext     上下文对象
	 * @param downloadListView   listview对象 
	 * @param movies      数据源
	 * @param tv_delete_count    底层显示删除数量TextView
	 */
	public HasDownloadAdapter(Context mContext,ListView downloadListView,List<DownloadGameInfo> movies,TextView tv_delete_count
			) {
		super();
		this.mContext = mContext;
		this.downloadListView = downloadListView;
		this.movies = movies;
		// downloadListView is assigned before this and before itemclick, which both use it.
		this.downloadListView.setAdapter(this);
		this.tv_delete_count = tv_delete_count;
		itemclick();
		// The cast requires the application object to be a SoundApplication; app is read only
		// inside the click listener, so assigning it after itemclick is enough.
		app =(SoundApplication) mContext.getApplicationContext();
	}
	/**
	 * 列表点击
	 */
	private void itemclick() {
		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("***********我再点击***********");
				// In edit state a tap flips the tapped item's selected flag and redraws; otherwise
				// the item is looked up in the application's sound list for playback.
				if(isEditState ==true){
					//如果是编辑状态
					if(movies.get(position).isSelected() ){
						movies.get(position).setSelected(false);
					}else{
						movies.get(position).setSelected(true);
					}
					notifyDataSetChanged();
				}else{
					//不是编辑状态,则播放
					List<AudioFiles> tempList =app.getSoundList();
					
					// Matches the item's movie id against each AudioFiles id; each match starts
					// the service with that index, so a match at index 3 sends musicindex 3. With
					// no match nothing starts.
					for (int i = 0; i < tempList.size(); i++) {
						if(movies.get(position).getMovieId().equals(tempList.get(i).getId())){
							Intent intent = new Intent(mContext,
									MusicControlService.class);
							intent.putExtra("musicindex", i);
							intent.putExtra("control", 520);
							mContext.startService(intent);
						}
					}
					
				}
			
			}
			

			
		});
	}
	/**
	 * 获取列表项个数
	 * 
	 * @return
	 */
	public int getCount() {
		return movies.size();
	}

	/**
	 * Neither redraws nor updates the delete count; callers follow with notifyDataSetChanged, and
	 * the count is refreshed when getView rebinds rows.
	 */
	public void allSelect(){
		for (int i = 0; i < movies.size(); i++) {
			movies.get(i).setSelected(true);
		}
	}
	/**
	 * Flips each flag, so [true, false, false] becomes [false, true, true]; the redraw is left to
	 * the caller.
	 */
	public void invertSelection(){
		for (int i = 0; i < movies.size(); i++) {
			if(movies.get(i).isSelected()){
				movies.get(i).setSelected(false);
			}else{
				movies.get(i).setSelected(true);
			}
		}
	}
	
	/** 见 {@link Adapter#getView(int, View, ViewGroup)}. **/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadGameInfo d = movies.get(position);
		ViewHolder holder = null;

		// Reuses the ViewHolder kept in a recycled row's tag, otherwise inflates a row and caches
		// its child views, so findViewById runs once per row view.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.layout_hasdownload, null);
			holder.movie_name_item = (TextView) convertView.findViewById(R.id.tv_hasDownload_musicname);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_hasdownload);
			holder.tv_count = (TextView)convertView.findViewById(R.id.tv_hasDownload_count);
			holder.tv_size = (TextView)convertView.findViewById(R.id.tv_hasDownload_lenth);
			holder.movie_headimage = (ImageView) convertView.findViewById(R.id.iv_hasdownload_music_icon);
			convertView.setTag(holder);
		}

		holder.cb.setChecked(d.isSelected());
		holder.cb.setButtonDrawable(R.drawable.download_check_selector);
		// A new listener is set on every bind because a recycled row may now show a different
		// item; the captured d ties the click to the item currently shown.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckBox)v).setChecked(!d.isSelected());
				// The checkbox was set to the negated old value, and the flag is flipped here, so
				// both end equal; the count is then recomputed over the whole list.
				d.setSelected(!d.isSelected());
				tv_delete_count.setText("("+getSelectedCount()+")");
			}
		});
		// Recomputed on each bind so the count catches up after allSelect, invertSelection or a
		// new list, which only show through a redraw.
		tv_delete_count.setText("("+getSelectedCount()+")");
		
		if (isEditState) {
			holder.cb.setVisibility(View.VISIBLE);
		} else {
			holder.cb.setVisibility(View.GONE);
		}
		
		holder.movie_name_item.setText(d.getMovieName());
		// Passes the "baseurl" string from the "sound_sp" preferences (empty if unset) and the
		// item's head image path to UrlUtil.getAbsoluteUrl.
		ImageLoader.getInstance().displayImage(
				UrlUtil.getAbsoluteUrl(mContext.getSharedPreferences("sound_sp", Context.MODE_PRIVATE).getString("baseurl", ""), d.getMovieHeadImagePath()),
				holder.movie_headimage);
		System.out.println(d.getFileSize()+"++++++++++++++++++++++++++");
		// getFileSize must hold an integer string; a non-numeric value makes parseInt throw
		// NumberFormatException during binding.
		holder.tv_size.setText(SecondFormat.secToTime(Integer.parseInt(d.getFileSize())));
		System.out.println(d.getSetCount()+"********"+d.getMovieHeadImagePath());
		holder.tv_count.setText(d.getPakcageName());
		
		return convertView;
	}

	static class ViewHolder {

		// 歌曲名
		TextView movie_name_item;
		//文件大小
		TextView tv_size;
		// 选择
		CheckBox cb;
		//专辑信息
		TextView tv_count;
		// 头像
		ImageView movie_headimage;

	}

	private ListView downloadListView;
	/**
	 * 获取底层删除Count
	 * @return
	 */
	private int getSelectedCount() {
		// Walks the whole current list; an empty list gives 0, shown as "(0)".
		int count = 0;
		for (int i = 0; i < movies.size(); i++) {
			if(movies.get(i).isSelected()){
			   count++;
			}
		}
		return count;
	}
	
	/**
	 * 获取数据集合
	 * @return
	 */
	public List<DownloadGameInfo> getMovies() {
		return movies;
	}
	/**
	 * 重置数据集合
	 * @param movies
	 */
	public void setMovies(List<DownloadGameInfo> movies) {
		// Replaces the list reference without redrawing; callers follow with notifyDataSetChanged.
		this.movies = movies;
	}
	/**
	 * 拿到编辑状态
	 * @return
	 */
	public boolean isEditState() {
		return isEditState;
	}
	/**
	 * 设置编辑状态
	 * @param isEditState
	 */
	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}


	public  String formatTime(int d){
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return d >=10 ? ""+d:"0"+d;
	}
	
	
}
