/*
 * Flattens the categories of a SoundInfo into one list of audio files for a popup list, tags each
 * file with its category name, and marks the current song. The marked index starts from saved
 * preferences. It is then updated by a broadcast receiver registered in the constructor, which
 * saves the new index and refreshes the list. onDestroy must be called to unregister that
 * receiver.
 */
package net.melvelia.acbfhb10460.mobilesougou.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;

public class AllSongListPopAdapter extends BaseAdapter {

    private SoundInfo soundInfo;
    private List<AudioFiles> list;
    Context context;

    /**
     * Position in the flattened list of the song to mark; -1, the broadcast default, marks no row.
     */
    private int songIndex = -1;
    SharedPreferences sp;

    String baseUrl;

    public AllSongListPopAdapter(Context context, SoundInfo soundInfo) {
        this.context = context;
        this.soundInfo = soundInfo;
        sp = context.getSharedPreferences("sound_sp", Context.MODE_PRIVATE);
        // Prefers the saved AppConfig.currentIndex. When that is -1 or absent it falls back to
        // "last_song_index", defaulting to 0, e.g. currentIndex -1 and last_song_index 5 gives 5.
        songIndex = (sp.getInt(AppConfig.currentIndex, -1) == -1) ? sp.getInt("last_song_index", 0) : (sp.getInt(
                AppConfig.currentIndex,
                -1));
        // mBroadcastReceiver is already set here because field initializers run before the
        // constructor body.
        registerBroadcastReceiver();
        list = new ArrayList<AudioFiles>();
        baseUrl = context.getSharedPreferences("sound_sp", Context.MODE_PRIVATE).getString("baseurl", "");

        List<CategoryInfo> categoryList = soundInfo.getCategoryList();
        // Files are appended category by category, so rows of one category stay together, which
        // getView relies on for its labels. setCategoryName changes the AudioFiles objects held by
        // soundInfo itself.
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryInfo category = categoryList.get(i);
            for (int j = 0; j < category.getAudioFiles().size(); j++) {
                AudioFiles info = category.getAudioFiles().get(j);
                info.setCategoryName(category.getName());
                list.add(info);
            }
        }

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

    public List<AudioFiles> getList() {
        return list;
    }

    /**
     * Call once when the adapter is discarded; Android throws IllegalArgumentException when a
     * receiver that is not registered is unregistered.
     */
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AudioFiles info = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.allsongitem, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.allsongitem_iv);
            holder.title = (TextView) convertView.findViewById(R.id.allsongitem_name);
            holder.fenlei = (TextView) convertView.findViewById(R.id.allsongitem_fenlei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(info.getName());
        holder.fenlei.setText(info.getCategoryName());
        // The label shows on row 0 and wherever the category differs from the previous row, e.g.
        // categories A, A, B show labels on rows 0 and 2.
        if (position == 0) {
            holder.fenlei.setVisibility(View.VISIBLE);
        } else {
            if (info.getCategoryName().equals(list.get(position - 1).getCategoryName())){
                holder.fenlei.setVisibility(View.GONE);
            }
            else {
                holder.fenlei.setVisibility(View.VISIBLE);
            }
        }
        if (position == songIndex) {
            holder.iv.setVisibility(View.VISIBLE);
        } else {
            holder.iv.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView iv;
        private TextView title;
        private TextView fenlei;
    }

    /**
     * 注册点击切换按钮广播
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.acbfhb10460.receiver.action.changeMusic");

        // 注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播监听
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.acbfhb10460.receiver.action.changeMusic")) {
                // Saving the index lets a newly built adapter restore the same mark.
                songIndex = intent.getIntExtra("song_index", -1);
                sp.edit().putInt(AppConfig.currentIndex, songIndex).commit();
                notifyDataSetChanged();
            }
        }
    };

}
