/*
 * A full-screen player screen that shows the song the MusicControlService is on and sends it every
 * user command as an intent whose "control" extra picks the action. The service reports back
 * through the static handler: a new song index, an absolute position, or the one-second ticks that
 * run() posts from a background thread while isPlaying is set. onCreate must register the receiver
 * and pay handler, then open the preferences before initView reads the saved play mode, then
 * install the handler before the ticker thread starts. A popup lists the songs, and the download
 * button either queues the current song or opens a pay dialog, which the static mHandler can also
 * show.
 */
package net.melvelia.acbfhb10460.mobilesougou;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.a.ItemDetailInfoDialog;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.adapter.AllSongListPopAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

/**
 * Implements Runnable so that the activity itself is the body of the ticker thread started in
 * onCreate.
 */
public class PlayerAct extends Activity implements OnClickListener,
        Runnable {

    /**
     * Root layout whose background is replaced by the image that changeMusic loads asynchronously.
     */
    private LinearLayout background;
    private TextView currentTime, totalTime, title;
    private TextView songName;
    private SeekBar seekBar;
    private ImageView songIv;
    /**
     * 播放暂停 下一首 上一首 歌曲列表 返回 模式 下载
     */
    private Button control, nextSong, lastSong, songList, back, model, down;
    /**
     * 音乐服务
     */
    MusicControlService musiceService;
    /**
     * 用来接收service传递的音乐索引进度值
     */
    public static Handler handler;
    /**
     * 用来弹出下载付费对话框
     */
    public static Handler mHandler;
    /**
     * Runs run(); it leaves its loop once onDestroy clears isRunning.
     */
    private Thread thread;

    /**
     * One intent reused for every service command; each putExtra on "control" overwrites the
     * previous code, while other extras such as "currentposition" stay on the intent once they
     * have been set.
     */
    Intent serviceIntent;

    /**
     * Volatile because onDestroy writes it on the main thread while run() reads it on the ticker
     * thread.
     */
    private volatile boolean isRunning;
    /**
     * 是否是播放状态
     */
    private volatile boolean isPlaying;
    /**
     * 每次播放索引值。
     */
    private int musicIndex = -1;

    /**
     * Application object that holds the shared activity list, the sound info and the service
     * reference this screen reads in onCreate.
     */
    SoundApplication app;

    /**
     * Supplies the base URL and background file name used in changeMusic, and is passed to the
     * popup's list adapter.
     */
    SoundInfo soundInfo;

    /**
     * Built once in initPop and shown from the song list button.
     */
    PopupWindow popList;

    /**
     * Preference key for modelIndex in "sound_sp"; stored values 0 to 2 index both modelDrawable
     * and modelText.
     */
    public static final String modelDrawableSp = "modelDrawableSp";

    SharedPreferences sp;



    /**
     * Registered in onCreate through initButtonReceiver and unregistered in onDestroy.
     */
    ButtonBroadcastReceiver bReceiver;
    /**
     * 播放模式资源
     */
    int[] modelDrawable = {R.drawable.play_model_shunxu_selector,
            R.drawable.play_model_suiji_selector,
            R.drawable.play_model_danqu_loop_selector};
    /**
     * 模式文字描述
     */
    String[] modelText = {"循环播放", "随机播放", "单曲循环"};
    /**
     * 模式图片索引
     */
    int modelIndex;

    /**
     * Stays null when no service existed at initPop time, which is why the handler checks it
     * before refreshing.
     */
    BaseAdapter popAdapter;

    /**
     * The service's song list, captured in initPop and read by PopAdapter.
     */
    List<AudioFiles> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        // Stretches the window to the full screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        initButtonReceiver();

        initPayDialogHandler();

        // Must be assigned before initView, which reads the saved play mode from these
        // preferences.
        sp = getSharedPreferences("sound_sp", MODE_PRIVATE);

        app = (SoundApplication) getApplication();

        // Added to the app's activity list here and removed again in onDestroy.
        app.getActivityList().add(this);

        soundInfo = app.getSoundInfo();

        // May be null; the later paths that use the service check for that first.
        musiceService = app.getMusicService();

        serviceIntent = new Intent(this, MusicControlService.class);

        initView();

        // Runs after initView because the handler's messages write to seekBar and the text views.
        initHandler();

        // Set before start so the loop in run() does not exit on its first check.
        isRunning = true;
        thread = new Thread(this);
        thread.start();
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeking is sent only when the finger lifts, not on every change. The position is
                // in seconds, under CONTROL_VALUE_SEEKUSER.
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_SEEKUSER);
                serviceIntent.putExtra("currentposition", seekBar.getProgress());
                startService(serviceIntent);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress counts seconds, so 125 becomes "02:05".
                String text = String.format("%02d:%02d", progress / 60, progress % 60);
                currentTime.setText(text);
            }
        });

        // SONG_CURRENT_POSITION is sent once on creation, before the play state is read from the
        // service.
        serviceIntent.putExtra("control", AppConfig.SONG_CURRENT_POSITION);
        startService(serviceIntent);

        // Sets the initial icon and ticker state from the service; with no service the screen
        // starts as not playing.
        if (musiceService != null && musiceService.isPlaying()) {
            isPlaying = true;
            control.setBackgroundResource(R.drawable.playview_play_selector);
        } else {

            isPlaying = false;
            control.setBackgroundResource(R.drawable.playview_pause_selector);
        }

        // Comes last so the popup can take the service's list when the service exists.
        initPop();

    }

    /**
     * Sizes the popup at 60% of screen width and 50% of height, so a 1080x1920 screen gives
     * 648x960, then wires close and item taps.
     */
    private void initPop() {
        View view = getLayoutInflater().inflate(R.layout.player_pop_list, null);
        int w = (int) (DimensionUtil.getScreenWidthHeight(this)[0] * 0.6);
        int h = (int) (DimensionUtil.getScreenWidthHeight(this)[1] * 0.5);
        popList = new PopupWindow(view, w, h, true);
        popList.setOutsideTouchable(true);
        popList.setTouchable(true);
        // A non-null background drawable lets the PopupWindow dismiss when touched outside.
        popList.setBackgroundDrawable(new BitmapDrawable());
        ListView popLv = (ListView) view.findViewById(R.id.player_pop_list_lv);
        Button close = (Button) view.findViewById(R.id.player_pop_list_close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                popList.dismiss();
            }
        });
        // Without a service no adapter is attached, so the popup list stays empty.
        if (musiceService != null) {
            list = musiceService.getList();
            popAdapter = new AllSongListPopAdapter(this, soundInfo);
            popLv.setAdapter(popAdapter);
            popList.setFocusable(true);

        }
        popLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A fresh intent is built here so these extras are not mixed into the shared
                // serviceIntent. It carries the tapped list position, CONTROL_VALUE_HUANGE and the
                // pop flag.
                Intent itemIntent = new Intent(PlayerAct.this, MusicControlService.class);
                itemIntent.putExtra("musicindex", position);
                itemIntent.putExtra("control", AppConfig.CONTROL_VALUE_HUANGE);
                itemIntent.putExtra("pop", 1);
                startService(itemIntent);

            }
        });

    }

    /**
     * initialize views
     */
    private void initView() {

        title = (TextView) findViewById(R.id.player_title);
        songIv = (ImageView) findViewById(R.id.player_iv);
        songName = (TextView) findViewById(R.id.player_song_title);
        back = (Button) findViewById(R.id.player_back);
        back.setOnClickListener(this);
        lastSong = (Button) findViewById(R.id.player_last_song);
        lastSong.setOnClickListener(this);
        nextSong = (Button) findViewById(R.id.player_next_song);
        nextSong.setOnClickListener(this);
        control = (Button) findViewById(R.id.player_control);
        control.setOnClickListener(this);
        songList = (Button) findViewById(R.id.player_song_list);
        songList.setOnClickListener(this);
        currentTime = (TextView) findViewById(R.id.player_currenttime);
        totalTime = (TextView) findViewById(R.id.player_totaltime);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);
        modelIndex = sp.getInt(modelDrawableSp, 0);
        model = (Button) findViewById(R.id.player_play_model);
        model.setBackgroundResource(modelDrawable[sp.getInt(modelDrawableSp, 0)]);
        model.setOnClickListener(this);

        down = (Button) findViewById(R.id.player_down);
        down.setOnClickListener(this);

        background = (LinearLayout) findViewById(R.id.player_background);

    }

    /**
     * Receive the music index and progress values passed by the Service
     * and update the views.
     */
    private void initHandler() {
        // Stored in a static field, so each new PlayerAct replaces the handler that an earlier
        // instance installed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // arg1 is the new song index; it is kept in musicIndex for row highlighting
                    // before the views and list refresh.
                    case AppConfig.WHAT_CHANGEMUSIC:
                        musicIndex = msg.arg1;
                        changeMusic();
                        if (popAdapter != null) {
                            popAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AppConfig.WHAT_CHANGEPROGRESS:
                        // arg1 is an absolute position in seconds and replaces the ticker's
                        // running count.
                        seekBar.setProgress(msg.arg1);
                        break;
                    case AppConfig.WHAT_SEEKBARCHANGE:
                        // A one-second tick from run(). WHAT_CHANGEPROGRESS instead sets an
                        // absolute position sent by the service.
                        seekBar.setProgress(seekBar.getProgress() + 1);
                        break;
                    default:
                        break;
                }

            }

        };
    }

    @Override
    public void run() {
        // While playing, each pass sleeps one second and then posts a tick; the seek bar itself is
        // only touched on the main thread through the handler.
        while (isRunning) {
            if (isPlaying) {
                try {
                    System.out.println("---------#------");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Going through the handler moves the seek bar update onto the main thread.
                handler.sendEmptyMessage(AppConfig.WHAT_SEEKBARCHANGE);
            }
        }

    }

    /**
     * Reads the current AudioFiles from the service and sets both titles, the background, the
     * icon, the play state and the seek bar range; it does nothing without a service.
     */
    private void changeMusic() {
        if (musiceService != null) {

            AudioFiles info = musiceService.getInfo();
            songName.setText(info.getName());
            title.setText(info.getName());
            // The background comes from soundInfo rather than the song, so it is the same for
            // every track; only the completion callback changes anything.
            ImageLoader.getInstance().loadImage(
                    UrlUtil.getAbsoluteUrl(soundInfo.getBaseUrl(), soundInfo.getBackgroundFileName()),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            BitmapDrawable bd = new BitmapDrawable(loadedImage);
                            background.setBackgroundDrawable(bd);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });

            // Icon URL base comes from the "baseurl" preference, defaulting to an empty string.
            ImageLoader.getInstance().displayImage(
                    UrlUtil.getAbsoluteUrl(sp.getString("baseurl", ""), info.getIcon()), songIv);
            // Syncs the button and ticker with the service's real play state.
            if (musiceService != null && musiceService.isPlaying()) {
                pauseState();
            } else {
                startState();
            }
            // Duration is a string of seconds, so "245" gives a maximum of 245 and a label of
            // "04:05"; a non-numeric value throws NumberFormatException.
            int time = Integer.parseInt(info.getDuration());
            // Progress goes back to 0 so the ticker counts the new song from its start.
            seekBar.setProgress(0);
            seekBar.setMax(time);
            String text = String.format("%02d:%02d", time / 60, time % 60);
            totalTime.setText(text);
        }
    }

    /**
     * Mark playback as stopped and show the pause selector icon.
     */
    private void startState() {
        isPlaying = false;
        control.setBackgroundResource(R.drawable.playview_pause_selector);

    }

    /**
     * Mark playback as running and show the play selector icon.
     */
    private void pauseState() {
        isPlaying = true;
        control.setBackgroundResource(R.drawable.playview_play_selector);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Cycles the mode 0, 1, 2, then back to 0; from 2 a click gives 3, which wraps to 0,
            // and the result is committed synchronously.
            case R.id.player_play_model:
                modelIndex++;
                if (modelIndex > 2) {
                    modelIndex = 0;
                }
                model.setBackgroundResource(modelDrawable[modelIndex]);
                sp.edit().putInt(modelDrawableSp, modelIndex).commit();
                Toast.makeText(this, "当前列表为" + modelText[modelIndex], Toast.LENGTH_LONG).show();
                break;
            case R.id.player_down:
                // getCoin must parse as an int; with no music service there is no song to download.
                if (musiceService == null) {
                    break;
                }
                int needScore = Integer.parseInt(musiceService.getInfo().getCoin());
                List<String> songIdList = new ArrayList<String>();
                songIdList.add(musiceService.getInfo().getId());


                // Ids of songs already listened to, read from a file; a null result is treated as
                // an empty list.
                List<String> alreadyListenIdList = (List<String>) OfferAppConfig.getObjectFromFile(this.getPackageName(), OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME);
                if (alreadyListenIdList == null) {
                    alreadyListenIdList = new ArrayList<String>();
                }

                // Any one of three conditions queues the download at once; for example with
                // isActiveOpen 1, coin "5" and an unheard id, the dialog opens with cost "5" and a
                // one-element id list.
                if (ServerConfig.isActiveOpen == 0 || needScore == 0 || alreadyListenIdList.contains(musiceService.getInfo().getId())) {//需要判断服务器设置数据、是否要钱、是否听过
                    Toast.makeText(this, "已加入到下载队列", Toast.LENGTH_LONG).show();
                    StartDownload.start(this, musiceService.getInfo());
                } else {
                    new ItemDetailInfoDialog(this, "" + needScore, songIdList, null).show();
                }


                break;
            case R.id.player_back:
                finish();
                break;
            case R.id.player_last_song:
                // Previous and next mark the screen as playing before the request goes out.
                // Previous uses CONTROL_VALUE_LAST, next uses CONTROL_VALUE_NEXT.
                pauseState();
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_LAST);
                startService(serviceIntent);

                break;
            case R.id.player_control:
                // Pause and play codes follow the local isPlaying flag. The icon and flag flip
                // right away, without waiting for the service.
                if (isPlaying) {
                    serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PAUSE);
                    startState();
                } else {
                    serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PLAY);
                    pauseState();
                }
                startService(serviceIntent);
                break;
            case R.id.player_next_song:
                pauseState();
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_NEXT);
                startService(serviceIntent);

                break;
            case R.id.player_song_list:
                if (musiceService != null) {
                    int[] location = new int[2];
                    songList.getLocationOnScreen(location);
                    // Places the popup above the button: x is the button's x minus half the screen
                    // width, so 900 on a 1080-wide screen gives 360, and y is the button's top
                    // minus the popup height minus 50 pixels.
                    popList.showAtLocation(songList, Gravity.NO_GRAVITY,
                            location[0] - (int) (DimensionUtil.getScreenWidthHeight(this)[0] * 0.5), location[1] - popList.getHeight() - 50);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 该handler主要功能: 接收歌曲id列表和所需积分，弹出下载付费对话框
     */
    public void initPayDialogHandler() {
        // Shows the pay dialog for messages with code 0xff, taking the song id list from obj and
        // the required score from arg2.
        Mylog.d("test", "my handler init over!");
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0xff:
                        Mylog.d("test", "dialog is show!");
                        List<String> songIdList = (List<String>) msg.obj;
                        // arg2 is turned into a string for the dialog's cost.
                        new ItemDetailInfoDialog(PlayerAct.this, "" + msg.arg2, songIdList, null).show();
                        break;
                    default:
                        break;
                }

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the ticker loop after its current pass; the thread is not interrupted.
        isRunning = false;
        app.getActivityList().remove(this);
        // Pairs with the registerReceiver call in initButtonReceiver.
        unregisterReceiver(bReceiver);
    }

    /**
     * from the notification bar to obtain broadcast messages
     * Loading notification listeners
     */
    public void initButtonReceiver() {
        // Called first in onCreate, so notification clicks reach this screen for its whole life.
        bReceiver = new ButtonBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ButtonBroadcastReceiver.BUTTON_BROADCAST_ACTION);
        registerReceiver(bReceiver, intentFilter);
    }

    /**
     * Notification listener.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action the filter in initButtonReceiver listens for.
         */
        public static final String BUTTON_BROADCAST_ACTION = "com.acbfhb10460.receiver.notifications.intent.action.ButtonClick";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BUTTON_BROADCAST_ACTION)) {
                // A missing "ButtonId" extra yields 0 and falls to the default branch.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId) {
                    // The notification's play/pause button only flips the screen's icon and ticker
                    // state. No intent goes to the service from here.
                    case AppConfig.BUTTON_PLAY_ID:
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

    /**
     * Row adapter over list that shows each song name and an indicator on the row at musicIndex,
     * reusing rows through ViewHolder.
     */
    class PopAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // list must be non-null here, since initPop set it from the service.
            AudioFiles info = list.get(position);
            // New rows are inflated once and tagged with their holder; recycled rows reuse the
            // tagged holder.
            if (convertView == null) {
                convertView = View.inflate(PlayerAct.this, R.layout.play_pop_item, null);
                holder = new ViewHolder();
                holder.popIv = (ImageView) convertView.findViewById(R.id.play_pop_item_isplay);
                holder.popTitle = (TextView) convertView.findViewById(R.id.play_pop_item_songname);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.popTitle.setText(info.getName());
            // Only the row equal to musicIndex shows the indicator, so the initial -1 marks none.
            if (position == musicIndex) {
                holder.popIv.setVisibility(View.VISIBLE);
            } else {
                holder.popIv.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Only triggers notifyDataSetChanged so the rows redraw with the current musicIndex.
         */
        public void changeAdapter() {
            this.notifyDataSetChanged();
        }

        /**
         * Caches a row's indicator and title views so recycled rows skip findViewById.
         */
        class ViewHolder {
            private ImageView popIv;
            private TextView popTitle;
        }

    }
}
