/*
 * Binds a shared list of DownloadGameInfo to ListView rows, each with a name, an icon, a progress
 * bar, a size, the package name and an action button whose label follows the item's state code.
 * The constructor attaches the adapter to the ListView and installs a row-click listener. In edit
 * state, row taps and checkboxes toggle each item's selected flag, and two external TextViews show
 * the selected count. Button clicks go through MyOnClick. It changes the item's state code, passes
 * the item to the application object through setStopOrStartDownloadMovieItem, and starts
 * DownloadService with a "servicetype" extra.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.framework.util.UrlUtil;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.utils.SecondFormat;

public class DownloadAdapter extends MyBaseAdapter {
	/**
	 * Held by reference, not copied; selection flags live on the items themselves, so they survive
	 * rebinding.
	 */
	private List<DownloadGameInfo> movies;
	private ListView downloadListView;
	private String Time;
	private Context mContext;
	private SoundApplication myApp;
	private boolean isEditState; // 是不是编辑状态
	private TextView tv_delete_count, tv_pause_count;
	private int finishtime = 0;

	public DownloadAdapter(Context c, ListView downloadingMovie,
			List<DownloadGameInfo> list, TextView pause, TextView delete) {
		this.mContext = c;
		this.downloadListView = downloadingMovie;
		this.movies = list;
		downloadingMovie.setAdapter(this);
		this.tv_delete_count = delete;
		this.tv_pause_count = pause;
		myApp = (SoundApplication) c.getApplicationContext();
		// Installing this replaces any item click listener already set on the ListView.
		itemclick();

	}

	/**
	 * item的点击事件
	 */
	private void itemclick() {
		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("***********我再点击***********");
				// Outside edit state a row tap does nothing here.
				if (isEditState) {
					if (movies.get(position).isSelected()) {
						movies.get(position).setSelected(false);
					} else {
						movies.get(position).setSelected(true);
					}
					// Redrawing updates the checkboxes and also the two count labels, since
					// getView rewrites them on every bind.
					notifyDataSetChanged();
				}

			}
		});
	}

	@Override
	public int getCount() {
		return movies.size();
	}

	/**
	 * Only flags change; the rows update after the caller calls notifyDataSetChanged.
	 */
	public void allSelect() {
		for (int i = 0; i < movies.size(); i++) {
			movies.get(i).setSelected(true);
		}
	}

	/**
	 * Flags [true, false, false] become [false, true, true]; as with allSelect, no redraw happens
	 * here.
	 */
	public void invertSelection() {
		for (int i = 0; i < movies.size(); i++) {
			if (movies.get(i).isSelected()) {
				movies.get(i).setSelected(false);
			} else {
				movies.get(i).setSelected(true);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item is read before any check, so position must be below movies.size().
		final DownloadGameInfo d = movies.get(position);

		ViewHolder holder;
		if (convertView != null) {
			// Recycled rows keep earlier text and visibility; states not listed keep whatever the
			// recycled row showed. The button color is reset below before case 5 changes it.
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflating with a null parent gives a fresh row, whose child views are cached in a
			// ViewHolder stored as the row's tag.
			convertView = View.inflate(mContext, R.layout.layout_downloading,
					null);
			holder = new ViewHolder();
			holder.download_progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar_download);
			holder.movie_headimage = (ImageView) convertView
					.findViewById(R.id.iv_download_music_icon);

			holder.movie_name_item = (TextView) convertView
					.findViewById(R.id.tv_Download_musicname);

			holder.stop_download_bt = (Button) convertView
					.findViewById(R.id.bt_download);

			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_download);

			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_Download_count);
			holder.tv_size = (TextView) convertView
					.findViewById(R.id.tv_Download_lenth);

			convertView.setTag(holder);

		}

		if (d != null) {

			// State codes used here: 2 downloading, 3 paused, 5 retry, 6 done, 4 and 12 waiting.
			holder.stop_download_bt.setTextColor(Color.parseColor("#212121"));
			switch (d.getDownloadState()) {
			case 2:// 下载中
				holder.stop_download_bt.setText(" 暂 停 ");
				holder.stop_download_bt.setVisibility(View.VISIBLE);
				holder.download_progressBar.setVisibility(View.VISIBLE);
				break;

			case 3:// 暂停
				holder.stop_download_bt.setText(" 继 续 ");
				holder.stop_download_bt.setVisibility(View.VISIBLE);
				holder.download_progressBar.setVisibility(View.VISIBLE);
				break;

			case 5:// 重试
				holder.stop_download_bt.setText(" 重 试 ");
				holder.download_progressBar.setVisibility(View.VISIBLE);
				holder.stop_download_bt.setTextColor(Color.parseColor("#333333"));
				break;

			case 6:// 下载完成
				holder.stop_download_bt.setText("打开");
				holder.stop_download_bt.setVisibility(View.VISIBLE);

				holder.download_progressBar.setVisibility(View.GONE);
				break;

			case 4:
			case 12:// 等待下载
				holder.download_progressBar.setVisibility(View.VISIBLE);

				holder.stop_download_bt.setText(" 等待中 ");
				holder.stop_download_bt.setVisibility(View.VISIBLE);
				break;

			}
			if (isEditState) {
				holder.cb.setVisibility(View.VISIBLE);
				System.out.println(getSelectedCount() + "*********************");
			} else {
				holder.cb.setVisibility(View.GONE);

			}
			// The box is set from the item's flag on every bind, so a recycled row shows this
			// item's selection, not the previous one's.
			holder.cb.setChecked(d.isSelected());
			// A fresh listener is set on each bind so the click acts on this row's current item.
			// For example, an unselected item becomes checked and selected, and both counts rise
			// by one.
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CheckBox) v).setChecked(!d.isSelected());
					d.setSelected(!d.isSelected());
					tv_delete_count.setText("(" + getSelectedCount() + ")");
					tv_pause_count.setText("(" + getSelectedCount() + ")");
				}
			});
			// Both values are narrowed to int, with progressCount as the bar's maximum and
			// currentProgress as its position.
			int count = d.getProgressCount().intValue();
			System.out.println(count + "zongdaxiao");
			int currentProgress = d.getCurrentProgress().intValue();
			holder.download_progressBar.setMax(count);
			holder.download_progressBar.setProgress(currentProgress);
			DecimalFormat df = new DecimalFormat("#0.0");
			df.format((float) count / 1048576.0);

			holder.movie_name_item.setText(d.getMovieName());
			// The icon URL joins the "baseurl" value from the "sound_sp" preferences (default "")
			// with the item's head image path.
			ImageLoader.getInstance().displayImage(
					UrlUtil.getAbsoluteUrl(
							mContext.getSharedPreferences("sound_sp",
									Context.MODE_PRIVATE).getString("baseurl",
									""), d.getMovieHeadImagePath()),
					holder.movie_headimage);
			System.out.println(d.getFileSize() + "++++++++++++++++++++++++++");
			// fileSize is parsed as an int before formatting; a null or non-numeric value throws
			// NumberFormatException.
			holder.tv_size.setText(SecondFormat.secToTime(Integer.parseInt(d
					.getFileSize())));
			System.out.println(d.getSetCount() + "********"
					+ d.getMovieHeadImagePath());
			holder.tv_count.setText(d.getPakcageName());
			// isDeleteMovie is false here, so the button always takes the state-change path of
			// MyOnClick.
			holder.stop_download_bt.setOnClickListener(new MyOnClick(holder, d,
					false, position));

			if (holder.stop_download_bt.getText().equals("完成")) {
				holder.stop_download_bt.setEnabled(false);
			}
		}
		System.out.println("****************" + getSelectedCount()
				+ "*******************");
		// Rewriting the labels on each bind keeps them in step with the flags after any redraw.
		tv_delete_count.setText("(" + getSelectedCount() + ")");
		tv_pause_count.setText("(" + getSelectedCount() + ")");
		if (d.getFinishTime() != null) {
		}
		System.out.println(d.getDownloadUrl() + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

		return convertView;
	}

	/**
	 * A full scan of the list, run several times per bind.
	 */
	private int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < movies.size(); i++) {
			if (movies.get(i).isSelected()) {
				count++;
			}
		}
		return count;

	}

	static class ViewHolder {
		ProgressBar download_progressBar;
		TextView movie_name_item, tv_size, tv_count;
		ImageView movie_headimage;
		Button stop_download_bt;
		CheckBox cb;

	}

	/**
	 * Handles the action button; the item is read again at click time from position, not taken
	 * from the bind-time copy.
	 */
	class MyOnClick implements View.OnClickListener {
		private ViewHolder holder;
		private DownloadGameInfo dmi;
		private boolean isDeleteMovie;
		private int position;

		public MyOnClick(ViewHolder holder, DownloadGameInfo dmi, boolean isDeleteMovie, int position) {
			this.holder = holder;
			this.dmi = dmi;
			this.isDeleteMovie = isDeleteMovie;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// The list may have shrunk since the row was bound, so out-of-range positions are
			// ignored and the click acts on whatever item now sits at that index.
			if (position < movies.size()) {
				this.dmi = movies.get(position);
				int code;
				Intent i = new Intent(mContext, DownloadService.class);
				// On confirm, the delete path sends servicetype 8; the confirm action is attached
				// as the negative button.
				if(isDeleteMovie){
					System.out.println("删除一个下载任务");
					new AlertDialog.Builder(mContext).setTitle("要删除下载的影片吗？").setMessage("此操作将会永久删除影片")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									i.putExtra("servicetype", 8);
									myApp.setStopOrStartDownloadMovieItem(dmi);
									mContext.startService(i);
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

				}else{
					// A finished item (state 6) changes nothing here.
					if (dmi.getDownloadState() == 6) {
						if (isEditState) {

						}
					} else {
						code = dmi.getDownloadState();
						switch (code) {

						case 2:// 暂停
							// Paused items move to state 3 here; resumed ones move to 4, which
							// renders as waiting.
							dmi.setDownloadState(3);
							i.putExtra("servicetype", 3);

							break;

						// The label changes at once; the next bind with state 4 shows the waiting
						// label instead.
						case 3:// 开始
							holder.stop_download_bt.setText(" 暂 停 ");
							i.putExtra("servicetype", 7);
							dmi.setDownloadState(4);
							break;
						// Retry sends the same servicetype 7 as resume and also moves the item to
						// state 4.
						case 5:// 重试
							dmi.setDownloadState(4);
							i.putExtra("servicetype", 7);
							Toast.makeText(mContext, "重新下载：" + dmi.getMovieName(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
				// This runs after every branch, including state 6 and codes the switch does not
				// handle, so the service is started even when no servicetype extra was added.
				myApp.setStopOrStartDownloadMovieItem(dmi);
				mContext.startService(i);
			}
		}
	}

	/**
	 * Returns the live list, so changes to it show after notifyDataSetChanged.
	 */
	public List<DownloadGameInfo> getMovies() {
		return movies;
	}

	/**
	 * Swaps the backing list without redrawing.
	 */
	public void setMovies(List<DownloadGameInfo> movies) {
		this.movies = movies;
	}

	public boolean isEditState() {
		return isEditState;
	}

	/**
	 * Checkbox visibility changes only when rows are next bound.
	 */
	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	public String formatTime(int d) {
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return d >= 10 ? ("" + d) : ("0" + d);
	}

}
