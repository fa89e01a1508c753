/*
 * Binds a list of AudioFiles to list rows. Each row shows the icon, name, play count and duration,
 * shows mengban only on the row of the track the music service is playing, and shows either the
 * download button or the text view depending on the song's downed flag. markDownedSongs sets that
 * flag by matching mp3 file names in the AppConfig.getAfterUnZip() directory. Broadcasts keep rows
 * current: a music change moves songIndex, a finished download triggers a rescan, and both redraw
 * through tongzhi.
 */
package net.melvelia.acbfhb10460.mobilesougou.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.framework.util.UrlUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.a.ItemDetailInfoDialog;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.SecondFormat;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

public class SongListAdapter extends BaseAdapter {
	private Context context;
	private List<AudioFiles> list;
	private String baseUrl;
	/**
	 * Row position of the playing track, or -1 when the playing track is not in this list, so that
	 * no row shows mengban.
	 */
	private int songIndex = -1;

	public SongListAdapter(Context context, List<AudioFiles> list) {
		this.context = context;
		this.list = list;
		// Read once here, so later changes to the stored base URL do not reach this adapter's icon
		// URLs.
		baseUrl = context.getSharedPreferences("sound_sp", Context.MODE_PRIVATE).getString("baseurl", "");
		// The receiver is registered in the constructor, so whoever creates the adapter must call
		// unregisterReceiver() when done with it.
		registerBroadcastReceiver();
		// Runs before the first getView so rows for songs already on disk show the text view
		// instead of the download button from the start.
		markDownedSongs();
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
		ViewHolder holder = null;
		final AudioFiles info = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.songlist_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.songlist_item_iv);
			holder.mengban = (ImageView) convertView.findViewById(R.id.songlist_item_mengban);
			holder.title = (TextView) convertView.findViewById(R.id.songlist_item_songtitle);
			holder.count = (TextView) convertView.findViewById(R.id.songlist_item_palycount);

			holder.duration = (TextView) convertView.findViewById(R.id.songlist_item_songduration);
			holder.text = (TextView) convertView.findViewById(R.id.songlist_item_text);
			holder.down = (Button) convertView.findViewById(R.id.songlist_item_down);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each branch below sets visibility both ways because a recycled row may still carry the
		// state of the song it showed before.
		if (position == songIndex) {
			holder.mengban.setVisibility(View.VISIBLE);
		} else {
			holder.mengban.setVisibility(View.GONE);
		}
		if (info.isDowned()) {
			holder.down.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
		} else {
			holder.down.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(UrlUtil.getAbsoluteUrl(baseUrl, info.getIcon()), holder.iv);
		holder.title.setText(info.getName());
		holder.count.setText(info.getPlayNum());
		// A new listener is set on every bind so it captures this position's info; a listener left
		// from a recycled row would act on the wrong song.
		holder.down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> songIdList = new ArrayList<String>();
				// getCoin must hold a decimal integer string, or parseInt throws
				// NumberFormatException inside the click.
				int needScore = Integer.parseInt(info.getCoin());
				songIdList.add(info.getId());
				// Read from file on each click; when it returns null an empty list is used, so no
				// song counts as already listened.
				List<String> alreadyListenIdList = (List<String>) OfferAppConfig.getObjectFromFile(context.getPackageName(),
						OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME);
				if (alreadyListenIdList == null) {
					alreadyListenIdList = new ArrayList<String>();
				}
				// Example: with isActiveOpen 1, coin "5" and an id not yet listened, the dialog
				// opens with "5" and a one-id list; coin "0", isActiveOpen 0 or an already
				// listened id each go straight to StartDownload.
				if (ServerConfig.isActiveOpen != 0 && needScore != 0 && !alreadyListenIdList.contains(info.getId()))
					// 积分模式开启、歌曲需要积分且尚未听过时弹出积分对话框
					new ItemDetailInfoDialog(context, needScore + "", songIdList, null).show();
				else
					StartDownload.start(context, info);
			}
		});
		// getDuration is parsed as an int before SecondFormat.secToTime, so a non-numeric value
		// throws NumberFormatException during getView.
		holder.duration.setText(SecondFormat.secToTime(Integer.parseInt(info.getDuration())));
		return convertView;
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread, where
	 * notifyDataSetChanged is called.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.acbfhb10460.receiver.action.changeMusic")) {
				// song_index counts in the service's list, which SongListAct fills with every
				// category, so the row is found by the playing track's id.
				AudioFiles playing = ((SoundApplication) context.getApplicationContext()).getMusicService().getInfo();
				// The loop does not break, so if two entries share the playing id the later one
				// gets the marker.
				songIndex = -1;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getId().equals(playing.getId())) {
						songIndex = i;
					}
				}
				tongzhi();
			}
			if (action.equals("com.acbfhb10460.receiver.action.theSongDowned")) {
				markDownedSongs();
				tongzhi();
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.acbfhb10460.receiver.action.changeMusic");
		myIntentFilter.addAction("com.acbfhb10460.receiver.action.theSongDowned");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, as on a second call.
	 */
	public void unregisterReceiver() {
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Only ever sets downed to true, so entries whose file has left the directory keep the flag; a
	 * null listFiles result, as for a missing directory, leaves every flag unchanged.
	 */
	private void markDownedSongs() {
		File dir = new File(AppConfig.getAfterUnZip());
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				AudioFiles info = list.get(j);
				// Example: file "Rain.mp3" gives "Rain" and marks the entry named "Rain";
				// "a.mp3.mp3" cuts at the last ".mp3" and gives "a.mp3"; names not ending in .mp3
				// are skipped.
				if (files[i].getName().endsWith(".mp3")
						&& info.getName().equals(files[i].getName().substring(0, files[i].getName().lastIndexOf(".mp3")))) {
					info.setDowned(true);
					// Each file marks at most the first entry with its name, so a later entry of
					// the same name stays unmarked.
					break;
				}

			}
		}
	}

	public void tongzhi() {
		SongListAdapter.this.notifyDataSetChanged();
	}

	public class ViewHolder {
		private ImageView iv, mengban;
		private TextView title;
		private TextView count;
		private TextView duration;
		private TextView text;
		private Button down;

	}

}
