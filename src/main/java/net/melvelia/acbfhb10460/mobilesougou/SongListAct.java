/*
 * Shows one category of audio files, picked from the SoundInfo passed in the starting intent, with
 * its banner, icon, song list and a bottom mini-player bar. Playback is driven by intents sent to
 * MusicControlService that carry a "control" code, the whole list allList taken from the popup
 * adapter, and an index into that list. Taps in both the category list and the popup list are
 * turned into a position in allList. The bottom bar reads the current track from the service held
 * by SoundApplication and is refreshed each time the changeMusic broadcast arrives. The receivers
 * and the static handler are set up in onCreate and released in onDestroy.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.framework.util.DimensionUtil;
import android.framework.util.Mylog;
import android.framework.util.UrlUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.a.ItemDetailInfoDialog;
import net.melvelia.acbfhb10460.mobilesougou.adapter.AllSongListPopAdapter;
import net.melvelia.acbfhb10460.mobilesougou.adapter.SongListAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.ListViewTool;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

public class SongListAct extends Activity implements View.OnClickListener {
    private Button back;
    private TextView title;
    private ImageView iv;
    private TextView fenLeiName;
    private TextView fenLeiLength;
    private LinearLayout downAll;
    private Button bt_downloadall;
    private Button down_manager;
    private ListView lv;
    private CategoryInfo info;
    private SongListAdapter adapter;
    private RelativeLayout banner;
    private RelativeLayout player;
    private ImageView bottomIv;
    private TextView bottomSongName;
    private TextView bottomSongCount;
    private Button nextSong;
    private Button control;
    private Button songList;
    private SoundApplication app;
    private MusicControlService service;
    private Intent serviceIntent;
    private SoundInfo soundInfo;
    private AudioFiles currentInfo;
    private List<AudioFiles> currentList;
    /**
     * Filled in initPop from popAdapter.getList(); every play intent sends this list, so each
     * musicindex sent refers to a position in it.
     */
    List<AudioFiles> allList;
    /**
     * Set to true by pauseState and false by startState; the control button and the notification
     * receiver both read it to choose their next step.
     */
    private boolean isPlaying;
    private PopupWindow popList;
    private ScrollView scroll;
    AllSongListPopAdapter popAdapter;
    private ButtonBroadcastReceiver bReceiver;
    private SharedPreferences sp;
    private int songIndex;
    /**
     * Public and static so it can be reached without a reference to this activity; it is null
     * before initHandler runs and after onDestroy, so anything posting to it must check for null.
     */
    public static Handler handler;
    
    SharedPreferences adPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adPreferences = getSharedPreferences("aboutad", MODE_PRIVATE);
        initHandler();
        setContentView(R.layout.songlistact);
        this.initButtonReceiver();
        app = (SoundApplication) getApplication();
        // Added to the application's activity list here and removed again in onDestroy.
        app.getActivityList().add(this);
        sp = getSharedPreferences("sound_sp", MODE_PRIVATE);
        serviceIntent = new Intent(this, MusicControlService.class);
        initView();
        // The "recommend_data" extra must be present, and pos must be a valid index into its
        // category list, or the lookup on the next lines throws; pos defaults to 0.
        int pos = getIntent().getIntExtra("recommendation_pos", 0);
        soundInfo = (SoundInfo) getIntent().getSerializableExtra(
                "recommend_data");
        info = soundInfo.getCategoryList().get(pos);
        fenLeiName.setText(info.getName());
        // For a category with 12 audio files the label reads 音频数:12.
        fenLeiLength.setText("音频数:" + info.getAudioFiles().size());
        title.setText(info.getName());

        // The banner is a RelativeLayout background, not an ImageView, so the bitmap is loaded and
        // wrapped in a BitmapDrawable on completion. Start, failure and cancel leave the banner
        // unchanged.
        ImageLoader.getInstance().loadImage(
                UrlUtil.getAbsoluteUrl(sp.getString("baseurl", ""),
                        info.getBannerFileName()),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        BitmapDrawable bd = new BitmapDrawable(loadedImage);
                        banner.setBackgroundDrawable(bd);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        ImageLoader.getInstance().displayImage(
                UrlUtil.getAbsoluteUrl(sp.getString("baseurl", ""),
                        info.getIconFileName()), iv);

        // initPop runs before the list listener is set because it fills allList, which that
        // listener reads.
        initPop();
        adapter = new SongListAdapter(SongListAct.this,
                info.getAudioFiles());
        lv.setAdapter(adapter);
        ListViewTool.setListViewHeightBasedOnChildren(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Category positions differ from allList positions, so the tapped file is matched
                // by id; if it matches allList entry 7, musicindex is 7. If no id matches, no
                // musicindex is put, and the shared serviceIntent still carries the value an
                // earlier tap left.
                serviceIntent.putExtra("song_list",
                        (Serializable) allList);
                for (int i = 0; i < allList.size(); i++) {
                    if (allList.get(i).getId()
                            .equals(info.getAudioFiles().get(position).getId())) {
                        serviceIntent.putExtra("musicindex", i);
                        break;
                    }
                }
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
                startService(serviceIntent);
            }
        });
        bottom();
        registerBroadcastReceiver();
    }
    
    /**
     * Handles only message code 0xFF. Its obj must be a List<String> of song ids, and arg2 is
     * passed as text in the same dialog argument where the download-all branch passes its coin
     * total, with no audio file list. Other codes are ignored.
     */
    public void initHandler(){
    	Mylog.d("test", "my handler init over!");
    	handler = new Handler(){
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
				case 0xFF:
					Mylog.d("test", "dialog is show!");
					List<String> songIdList = (List<String>) msg.obj;
					new ItemDetailInfoDialog(SongListAct.this, msg.arg2+"", songIdList,null).show();
					break;

				default:
					break;
				}
    		};
    	};
    }

    @SuppressLint("NewApi")
    private void initPop() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.player_pop_list, null);
        int w = (int) (DimensionUtil.getScreenWidthHeight(this)[0] * 0.6);
        int h = (int) (DimensionUtil.getScreenWidthHeight(this)[1] * 0.5);
        popList = new PopupWindow(view, w, h, true);
        popList.setOutsideTouchable(true);
        popList.setTouchable(true);
        popList.setBackgroundDrawable(new BitmapDrawable());

        // The popup adapter is built from the whole SoundInfo, not just this category, and popup
        // positions are sent unchanged as musicindex.
        popAdapter = new AllSongListPopAdapter(this, soundInfo);
        scroll = (ScrollView) findViewById(R.id.songlist_scroll);
        // setOverScrollMode needs API 9, which is why the method carries SuppressLint("NewApi").
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        allList = popAdapter.getList();
        ListView popLv = (ListView) view.findViewById(R.id.player_pop_list_lv);
        popLv.setAdapter(popAdapter);
        Button close = (Button) view.findViewById(R.id.player_pop_list_close);
        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popList.dismiss();
            }
        });

        popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                serviceIntent.putExtra("song_list",
                        (Serializable) allList);
                serviceIntent.putExtra("musicindex", position);
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
                startService(serviceIntent);
            }
        });
    }

    /**
     * Reads the current state from the service stored on the application; if there is no service
     * yet, the bar is left as laid out. When the service is playing, pauseState sets isPlaying to
     * true; when it is not, the flag and icon keep their previous values.
     */
    private void bottom() {
        service = app.getMusicService();
        if (service != null) {
            if (service.isPlaying()) {
                pauseState();
            }
            currentList = service.getList();
            currentInfo = service.getInfo();
            // This icon URL is built from soundInfo's base URL, while the banner and category icon
            // use the stored "baseurl" preference.
            ImageLoader.getInstance().displayImage(
                    UrlUtil.getAbsoluteUrl(soundInfo.getBaseUrl(),
                            currentInfo.getIcon()), bottomIv);
            bottomSongName.setText(currentInfo.getName());
            bottomSongCount.setText(currentInfo.getPlayNum());
        }
    }

    private void initView() {
        back = (Button) findViewById(R.id.songlist_back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.songlist_title);
        fenLeiName = (TextView) findViewById(R.id.songlist_fenlei_name);
        fenLeiLength = (TextView) findViewById(R.id.songlist_fenlei_length);
        downAll = (LinearLayout) findViewById(R.id.songlist_down_all);
        downAll.setOnClickListener(this);
        down_manager = (Button) findViewById(R.id.songlist_down_manager);
        down_manager.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.songlist_lv);
        iv = (ImageView) findViewById(R.id.songlistact_iv);
        banner = (RelativeLayout) findViewById(R.id.songlist_banner);
        player = (RelativeLayout) findViewById(R.id.songlist_player);
        player.setOnClickListener(this);
        bottomIv = (ImageView) findViewById(R.id.songlist_song_img);
        bottomSongName = (TextView) findViewById(R.id.songlist_song_bottom_songname);
        bottomSongCount = (TextView) findViewById(R.id.songlist_song_bottom_count);
        nextSong = (Button) findViewById(R.id.songlist_song_bottom_nextsong);
        nextSong.setOnClickListener(this);
        control = (Button) findViewById(R.id.songlist_song_bottom_control);
        control.setOnClickListener(this);
        songList = (Button) findViewById(R.id.songlist_song_bottom_songlist);
        songList.setOnClickListener(this);

        bt_downloadall = (Button) findViewById(R.id.bt_fenlei_downloadall);
        bt_downloadall.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.songlist_back:
            finish();
            break;
        case R.id.songlist_down_manager:
            Intent i_download = new Intent(this, DownloadManagerActivity.class);
            startActivity(i_download);

            break;

        case R.id.songlist_down_all:
            Mylog.d("test","SongListAct downAll广告开关状态："+ServerConfig.isActiveOpen);
			// With isActiveOpen equal to 0, every file in the category is queued directly, with no
			// coin total.
			if(ServerConfig.isActiveOpen == 0){
				for (int j = 0; j < info.getAudioFiles().size(); j++) {
	                StartDownload.start(this, info.getAudioFiles().get(j));
	            }
			}else{
	            int needScore = 0;
	            List<String> songIdList = new ArrayList<String>();
	            for (int j = 0; j < info.getAudioFiles().size(); j++) {
	                // Coins are parsed as integers, so a non-numeric coin string throws here.
	                // Coins "0", "2" and "3" give needScore 5, and the dialog opens with "5" and
	                // all three ids; if every coin is "0", the files are queued directly.
	                needScore+=Integer.parseInt(info.getAudioFiles().get(j).getCoin());
	                songIdList.add(info.getAudioFiles().get(j).getId());
	            }
	            if(needScore==0){
	            	for (int j = 0; j < info.getAudioFiles().size(); j++) {
		                StartDownload.start(this, info.getAudioFiles().get(j));
		            }
	            }else{
	                 new ItemDetailInfoDialog(SongListAct.this, needScore+"", songIdList,info.getAudioFiles()).show();
	            }
	            Mylog.d("test", "SongListAct needScore is:"+needScore);
			}
            break;
        case R.id.songlist_player:
            Intent i = new Intent(SongListAct.this, PlayerAct.class);
            // REORDER_TO_FRONT brings an existing PlayerAct instance forward instead of stacking a
            // new one.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            break;
        case R.id.songlist_song_bottom_nextsong:
            // serviceIntent is reused, so this intent also carries any song_list and musicindex
            // extras left by earlier taps.
            serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_NEXT);
            startService(serviceIntent);
            break;
        case R.id.songlist_song_bottom_control:
            // The flag flips together with the control code: CONTROL_VALUE_PAUSE is sent while
            // playing and CONTROL_VALUE_PLAY while stopped.
            if (isPlaying) {
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PAUSE);
                startState();
            } else {
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PLAY);
                pauseState();
            }
            startService(serviceIntent);
            break;
        case R.id.songlist_song_bottom_songlist:
            int[] location = new int[2];
            songList.getLocationOnScreen(location);
            // The popup's left edge sits half a screen width left of the button, and its bottom
            // sits 30 px above the button's top. With the button at (900, 1700), a 1080-wide
            // screen and a popup height of 960, it is shown at (360, 710).
            popList.showAtLocation(
                    songList,
                    Gravity.NO_GRAVITY,
                    location[0]
                            - (int) (DimensionUtil.getScreenWidthHeight(this)[0] * 0.5),
                    location[1] - popList.getHeight() - 30);
            break;
        default:
            break;
        }
    }

    /**
     * Marks playback as stopped and shows the pause_song_selector background.
     */
    private void startState() {
        isPlaying = false;
        control.setBackgroundResource(R.drawable.pause_song_selector);
    }

    /**
     * Marks playback as running and shows the play_song_selector background.
     */
    private void pauseState() {
        isPlaying = true;
        control.setBackgroundResource(R.drawable.play_song_selector);
    }

    /**
     * Listens for the changeMusic broadcast so the bottom bar follows track changes made anywhere;
     * the receiver is unregistered in onDestroy.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.acbfhb10460.receiver.action.changeMusic");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.acbfhb10460.receiver.action.changeMusic")) {
                // The index defaults to -1 when absent; bottom() then reloads the name, icon and
                // count from the service rather than using this index.
                songIndex = intent.getIntExtra("song_index", -1);
                bottom();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is released here: the activity list entry, the static
        // handler, both receivers, and the receivers held by the two adapters.
        super.onDestroy();
        app.getActivityList().remove(this);
        // Clearing the static field drops the handler, which holds a reference to this activity.
        handler = null;
        if (popAdapter != null) {
            popAdapter.onDestroy();
        }
        if (bReceiver != null) {
            unregisterReceiver(bReceiver);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (adapter != null) {
            adapter.unregisterReceiver();
        }
    }

    /**
     * Registered before the views exist; its callbacks touch the control button, and they run on
     * the main thread only after onCreate has returned.
     */
    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick");
        this.registerReceiver(bReceiver, intentFilter);
    }

    /**
     * An inner, non-static class so it can read isPlaying and call startState and pauseState on
     * this activity.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent
                    .getAction()
                    .equals("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick")) {
                // BUTTON_PLAY_ID is the one notification button code handled here; it toggles only
                // the local icon and flag, since the notification side drives the service itself.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId) {
                case AppConfig.BUTTON_PLAY_ID:
                    // This toggle follows the same rule as the control button in onClick: a
                    // playing state switches to startState, and a stopped state switches to
                    // pauseState.
                    if (isPlaying) {
                        startState();
                    } else {
                        pauseState();
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
