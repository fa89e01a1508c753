/*
 * Runs the app's main screen: a three-tab TabHost, a bottom mini player bar, a song-list popup and
 * a full-screen exit popup. onCreate either reuses the sound data and music service already held
 * by SoundApplication, or loads the data on a worker thread. That load uses the bundled asset on
 * first start and the server with a cached-file fallback afterwards. Both routes end in the same
 * setup sequence: tabs, change-music receiver, bottom bar, then popups, run on the UI thread.
 * initService flattens the categories into one song list, starts MusicControlService and, on the
 * first run with the score feature on, grants a first-install score. Playback commands reach the
 * service as extras on the shared serviceIntent via startService, and the service's change-music
 * broadcast refreshes the bottom bar.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.framework.util.DimensionUtil;
import android.framework.util.FileUtil;
import android.framework.util.Mylog;
import android.framework.util.UrlUtil;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.a.BaseTools;
import net.melvelia.acbfhb10460.mobilesougou.a.ItemDetailInfoDialog;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.RequestHttpUtils;
import net.melvelia.acbfhb10460.mobilesougou.adapter.AllSongListPopAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.JsonTool;
import net.melvelia.acbfhb10460.mobilesougou.widget.ExitDialog;
import net.melvelia.acbfhb10460.mobilesougou.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener {

    private static final String tag = MainActivity.class.getSimpleName();
    /**
     * Static so setCurrentTabByTag can be called without an instance; it is assigned only in
     * setupIntent, so tab switches by tag must wait until setup has run.
     */
    public static TabHost mTabHost;
    public static String TAB_TAG_ME = "me";
    public static String TAB_TAG_TUIJIAN = "tuijian";
    public static boolean isCancel = false;
    public static String TAB_TAG_JINGXUAN = "jingxuan";
    /**
     * Static, so it always refers to the handler of the most recently created MainActivity;
     * created on the UI thread, so its messages are handled there even when sent from the loading
     * thread.
     */
    public static Handler handler;
    /**
     * Extra key under which the loaded sound data is handed to the recommendation tab's activity.
     */
    public static final String Data = "sound_data";
    static final int COLOR2 = Color.parseColor("#ffffff");
    /**
     * Music service taken from the application; re-read on each bottom call.
     */
    MusicControlService service;
    LinearLayout l1, l2, l3, l4;
    TextView mCateText1, mCateText2, mCateText3, mCateText4, mCateText5;
    ImageView mBut1, mBut2, mBut3, mBut4, mBut5;
    Intent mMeIntent, mTuiJianIntent, mJingxuanIntent;
    SharedPreferences sp;
    WaitDialog pro;
    SoundInfo info;
    /**
     * Created in initPop and released in onDestroy when present.
     */
    AllSongListPopAdapter popAdapter;
    TextView tvTitle;
    /**
     * Id of the selected tab container; starts at channel2 to match the highlight set in
     * prepareView and the tab selected by setup.
     */
    int mCurTabId = R.id.channel2;
    int CLASSIC_MENU_CLOSE = 546;
    public static boolean isVideo = false;
    private static boolean flag = false;
    private RelativeLayout layout;
    private ImageView bottomIv;
    private TextView bottomSongCount;
    private TextView bottomSongName;
    /**
     * One intent reused for every service command, so extras such as song_list and musicindex put
     * by an earlier command stay on it unless overwritten.
     */
    private Intent serviceIntent;
    /**
     * True while the bottom bar shows the playing look; only startState and pauseState change it.
     */
    private boolean isPlaying;
    private boolean receiverRegistered;
    private int songIndex;
    /**
     * Flat song list built by initService from all categories, in category order.
     */
    private List<AudioFiles> list;
    private Button songList;
    private Button control;
    private Button nextSong;
    private Button downManager;
    private AudioFiles currentInfo;
    private SoundInfo soundInfo;
    private List<AudioFiles> currentList;
    private PopupWindow popList;
    private Animation left_in;
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;
    AlertDialog aDialog;
    public SharedPreferences scoreSp;
    Gson gson;
    SoundApplication app;
    ButtonBroadcastReceiver bReceiver;
    PopupWindow menuPop;
    
    /**
     * Device IMEI, second-to-last package segment and the last score request URL, all filled by
     * initService.
     */
    String imei,pnName,url;
    /**
     * Position in the flat list of the last played song; 0 when the saved id is not found.
     */
    int lastSongNum;
    
    public static final int MESSAGE_INIT_AD = 1000;
    public static final int MESSAGE_SHOW_WAPS_POP_AD = 1001;
    public static final int MESSAGE_SHOW_SELF_POP_AD = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The handler must exist before the loading thread starts, since every initData path ends
        // by posting to it.
        initHandler();
        // Registered here and unregistered in onDestroy.
        initButtonReceiver();
        app = (SoundApplication) getApplication();
        app.getActivityList().add(this);
        serviceIntent = new Intent(this, MusicControlService.class);
        setContentView(R.layout.activity_main);

        // Holds is_first_start, baseurl, the last song id, index and position, and the resume flag
        // read in initService.
        sp = getSharedPreferences("sound_sp", Context.MODE_PRIVATE);
        prepareAnim();
        prepareIntent();
        prepareView();
        // No music service in the application means the data is not loaded yet: show a wait dialog
        // and load on a worker thread. The handler's default case then dismisses the dialog and
        // finishes setup.
        if (app.getMusicService() == null) {
            pro = new WaitDialog(this);
            pro.show();
            new Thread() {
                public void run() {
                    initData();
                }
            }.start();
        } else {
            // Data already loaded: run the same setup steps as the handler's default case
            // directly, in the same order.
            info = app.getSoundInfo();
            setupIntent();
            setCurrentTabByTag(TAB_TAG_TUIJIAN);
            registerBroadcastReceiver();
            bottom();
            initPop();
            initPop2();
        }
    }

    public void initHandler() {
        Mylog.d("test", "my handler init over!");
        // what 256 shows the score toast with arg1 as the score; 255 opens an ItemDetailInfoDialog
        // with a song id list in obj and an id in arg2; any other value finishes setup.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 256:
                    makeToast(msg.arg1);
                    break;
                case 255:
                    Mylog.d("test", "dialog is show!");
                    List<String> songIdList = (List<String>) msg.obj;
                    ItemDetailInfoDialog dialog = new ItemDetailInfoDialog(
                            MainActivity.this, msg.arg2 + "", songIdList, null);
                    dialog.show();
                    break;
                default:
                    // Reached by the 0x111 message sent after initService in each initData path;
                    // pro was shown in onCreate on that route.
                    pro.dismiss();
                    setupIntent();
                    setCurrentTabByTag(TAB_TAG_TUIJIAN);
                    registerBroadcastReceiver();
                    bottom();
                    initPop();
                    initPop2();
                    break;
                }
            }
        };
    }

    
    /**
     * Builds a full-screen popup from menu_view. A tap anywhere on it closes it and opens an
     * ExitDialog whose exit callback finishes this activity; dispatchKeyEvent shows and hides it.
     */
    private void initPop2() {
        View view = getLayoutInflater().inflate(R.layout.menu_view, null);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuPop.isShowing()) {
                    menuPop.dismiss();
                }
                ExitDialog dia = new ExitDialog(MainActivity.this);
                dia.setListener(new ExitDialog.ExitListener() {

                    @Override
                    public void exit() {
                        MainActivity.this.finish();
                    }
                });
                dia.show();

            }
        });
        menuPop = new PopupWindow(view,
                 LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT
                 );

        menuPop.setOutsideTouchable(true);
        menuPop.setTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup.
        menuPop.setBackgroundDrawable(new BitmapDrawable());
    

    }

    
    /**
     * Runs once the sound data is in info, either on the loading thread or in a Volley callback.
     * Builds the flat song list, shares it with the application, starts the music service with a
     * start command and may grant the first-run score.
     */
    private void initService() {
        list = new ArrayList<AudioFiles>();
        List<CategoryInfo> categoryList = info.getCategoryList();
        int flatIndex = 0;
        lastSongNum = 0;
        String songId = sp.getString(AppConfig.lastSongId, "0");
        // Example: for categories of 3 and 2 songs where the saved id is the second song of the
        // second category, flatIndex is 4 at the match, so lastSongNum is 4. With duplicate ids
        // the last match wins.
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryInfo category = categoryList.get(i);
            for (int j = 0; j < category.getAudioFiles().size(); j++) {
                AudioFiles song = category.getAudioFiles().get(j);
                if (song.getId().equals(songId)) {
                    lastSongNum = flatIndex;
                }
                flatIndex++;
                list.add(song);
            }
        }
        app.setSoundList(list);
        // A stored index of -1 means no song was played before, so the plain start code is sent.
        // With a saved song and "duandianxuting" set, the saved position is passed with
        // startlastSong so playback can resume there.
        if (sp.getInt("last_song_index", -1) == -1) {
            serviceIntent.putExtra("musicindex", lastSongNum);
            serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
        } else {
            serviceIntent.putExtra("musicindex", lastSongNum);
            if (sp.getBoolean("duandianxuting", false)) {
                serviceIntent.putExtra("currentposition",
                        sp.getInt("last_song_position", -1));
                serviceIntent.putExtra("control", AppConfig.startlastSong);
            } else {
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
            }
        }
        // ArrayList is Serializable, and the cast picks the Serializable overload of putExtra, so
        // the elements must be serializable too.
        serviceIntent.putExtra("song_list", (Serializable) list);
        // false here at startup, while a tap in the song-list popup sends true.
        serviceIntent.putExtra("is_start_song", false);
        startService(serviceIntent);
        /*************************** 积分墙功能部分 **************************/

        scoreSp = getSharedPreferences(OfferAppConfig.SCORE_SP_NAME,
                OfferAppConfig.SCORE_SP_MODE);
        SharedPreferences.Editor editor = scoreSp.edit();

        imei = BaseTools.getIMEI(MainActivity.this);// 获取IMEI
        String pn = getPackageName();
        // pnName is the second-to-last package segment. For net.melvelia.acbfhb10460.mobilesougou
        // that is "acbfhb10460". The package name needs at least two segments.
        String[] myKey = pn.split("[.]");
        pnName = myKey[myKey.length - 2];// 获取 pn

        // Only on the first run (the flag defaults to true) and while the score feature is on. The
        // award depends on list size: under 10 songs gives 15, under 50 gives 20, otherwise 25, so
        // 30 songs give 20. Each branch toasts through the handler because this may run off the UI
        // thread, stores the score and reports it with RequestHttpUtils.addScore.
        if (scoreSp.getBoolean("first", true)
                && ServerConfig.isActiveOpen > 0) {
            int size = 0,awardScore = 0;
            if (list != null){
                size = list.size();
            }else{
                Mylog.d("test", "MainActivity list is null!!");
            }
            if (size < 10) {
                awardScore = 15;
                Message msg = new Message();
                msg.what = 256;
                msg.arg1 = awardScore;
                handler.sendMessage(msg);
                Mylog.d("test", "first login size<10!!");
                editor.putInt(OfferAppConfig.CURRENT_SCORE, awardScore);
                editor.commit();
                url = OfferAppConfig.getAddScoreUrl(imei, pnName, awardScore + "", "0");
                RequestHttpUtils.addScore(url);
            } else if (size < 50) {
                awardScore = 20;
                Message msg = new Message();
                msg.what = 256;
                msg.arg1 = awardScore;
                handler.sendMessage(msg);
                Mylog.d("test", "first login size<50!!");

                editor.putInt(OfferAppConfig.CURRENT_SCORE, awardScore);
                editor.commit();
                url = OfferAppConfig.getAddScoreUrl(imei, pnName, awardScore + "", "0");
                RequestHttpUtils.addScore(url);
            } else {
                awardScore = 25;
                Message msg = new Message();
                msg.what = 256;
                msg.arg1 = awardScore;
                handler.sendMessage(msg);
                Mylog.d("test", "first login size>=50!!");

                editor.putInt(OfferAppConfig.CURRENT_SCORE, awardScore);
                editor.commit();
                url = OfferAppConfig.getAddScoreUrl(imei, pnName, awardScore + "", "0");
                RequestHttpUtils.addScore(url);
            }
            // Cleared after the award so later launches skip it.
            editor.putBoolean("first", false);
            editor.commit();

        }
    }

    /**
     * Called from the handler's 256 case; builds a fixed message around the given score and shows
     * it as a short toast.
     */
    public void makeToast(int score) {
        String msg = "\u9996\u6b21\u5b89\u88c5\uff0c\u8d60\u9001" + score
                + "\u79ef\u5206\uff01";
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refreshes the mini player bar from the music service. It sets the button state from
     * isPlaying, then shows the current song's icon resolved against the data's base URL, its name
     * and its play count. Does nothing while no service is available; called at setup and on each
     * change-music broadcast.
     */
    private void bottom() {
        service = app.getMusicService();
        if (service != null) {
            // A playing service gets pauseState, which sets isPlaying true and shows the
            // play_song_selector background.
            if (service.isPlaying()) {
                pauseState();
            } else {
                startState();
            }
            currentList = service.getList();
            currentInfo = service.getInfo();
            ImageLoader.getInstance().displayImage(
                    UrlUtil.getAbsoluteUrl(info.getBaseUrl(),
                            currentInfo.getIcon()), bottomIv);
            bottomSongName.setText(currentInfo.getName());
            bottomSongCount.setText(currentInfo.getPlayNum());
        }
    }

    /**
     * Runs on the worker thread started in onCreate. On first start the bundled app.dat is read
     * with JsonTool.jieMi and parsed. Later starts fetch from the server and fall back to the
     * cached copy, then to app.dat. Each path stores baseurl, calls initService and sends 0x111 to
     * finish setup.
     */
    private void initData() {
        gson = new Gson();
        if (sp.getBoolean("is_first_start", true)) {

            info = gson.fromJson(JsonTool.jieMi(this, "app.dat"),
                    SoundInfo.class);
            app.setSoundInfo(info);
            sp.edit().putString("baseurl", info.getBaseUrl()).commit();
            initService();
            // 0x111 matches neither 255 nor 256, so it lands in the handler's default branch.
            handler.sendEmptyMessage(0x111);
            // Cleared after initService, so later launches take the server path.
            sp.edit().putBoolean("is_first_start", false).commit();
            // Caches the same JSON in a private file so later launches have a fallback when the
            // server fails.
            new Thread() {
                public void run() {
                    FileUtil.writeContextFile(MainActivity.this,
                            "sound_local_jsonobject",
                            JsonTool.jieMi(MainActivity.this, "app.dat"));
                }
            }.start();
        } else {
            try {
                // A NameNotFoundException here skips loading entirely.
                getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                // The server is asked for data by the same second-to-last package segment that
                // initService stores as pnName.
                String pn = getPackageName();
                String[] myKey = pn.split("[.]");
                String key = myKey[myKey.length - 2];
                // Volley delivers onResponse and onErrorResponse on the main thread, so on this
                // path initService runs there.
                RequestQueue queue = Volley
                        .newRequestQueue(MainActivity.this);
                StringRequest stringRequest = new StringRequest(
                        Method.GET,
                        UrlUtil.getAbsoluteUrl(
                                MainActivity.this.getResources().getString(
                                        R.string.base_url),
                                "/android/audio/getJsonFile.do?packageName="
                                        + key), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jobject = new JSONObject(
                                            response);

                                    // The data sits under the abJson key. A body that is not JSON,
                                    // or lacks that key, throws JSONException and moves control to
                                    // the fallback below.
                                    final String s = jobject.getJSONObject(
                                            "abJson").toString();
                                    info = gson.fromJson(s, SoundInfo.class);
                                    sp.edit()
                                            .putString("baseurl",
                                                    info.getBaseUrl())
                                            .commit();
                                    app.setSoundInfo(info);
                                    initService();
                                    handler.sendEmptyMessage(0x111);
                                    // The fetched data replaces the cached copy, written off the
                                    // main thread.
                                    new Thread() {
                                        public void run() {

                                            FileUtil
                                                    .writeContextFile(
                                                            MainActivity.this,
                                                            "sound_local_jsonobject",
                                                            s);
                                        }
                                    }.start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Fallback order: the cached copy from an earlier launch, else
                                    // the bundled app.dat.
                                    String result = FileUtil
                                            .readContextFileToString(
                                                    MainActivity.this,
                                                    "sound_local_jsonobject");
                                    if (result != null) {
                                        info = gson.fromJson(result,
                                                SoundInfo.class);
                                        app.setSoundInfo(info);
                                    } else {
                                        info = gson.fromJson(JsonTool
                                                .jieMi(MainActivity.this,
                                                        "app.dat"),
                                                SoundInfo.class);
                                        app.setSoundInfo(info);
                                    }
                                    sp.edit()
                                            .putString("baseurl",
                                                    info.getBaseUrl()).commit();
                                    initService();
                                    handler.sendEmptyMessage(0x111);

                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP errors use the same fallback order as a parse
                                // failure.
                                String result = FileUtil
                                        .readContextFileToString(
                                                MainActivity.this,
                                                "sound_local_jsonobject");
                                if (result != null) {
                                    info = gson.fromJson(result,
                                            SoundInfo.class);
                                    app.setSoundInfo(info);
                                } else {
                                    info = gson.fromJson(
                                            JsonTool.jieMi(MainActivity.this,
                                                    "app.dat"),
                                            SoundInfo.class);
                                    app.setSoundInfo(info);
                                }
                                sp.edit()
                                        .putString("baseurl",
                                                info.getBaseUrl()).commit();
                                initService();
                                handler.sendEmptyMessage(0x111);

                            }
                        });

                queue.add(stringRequest);
                queue.start();
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Looks up the tab containers, their icons and texts, and the bottom bar widgets, and routes
     * their clicks to onClick. channel2 starts highlighted to match mCurTabId.
     */
    private void prepareView() {
        mBut1 = (ImageView) findViewById(R.id.imageView1);
        mBut2 = (ImageView) findViewById(R.id.imageView2);
        mBut3 = (ImageView) findViewById(R.id.imageView3);

        l1 = (LinearLayout) findViewById(R.id.channel1);
        l1.setOnClickListener(this);
        l2 = (LinearLayout) findViewById(R.id.channel2);
        l2.setOnClickListener(this);
        l2.setBackgroundColor(getResources().getColor(R.color.daohang_press));
        l3 = (LinearLayout) findViewById(R.id.channel3);
        l3.setOnClickListener(this);
        //如果积分墙未开启，隐藏该积分按钮 
        if(ServerConfig.isActiveOpen > 0){
            l3.setVisibility(View.VISIBLE);
        }else{
            l3.setVisibility(View.GONE);
        }
        mCateText1 = (TextView) findViewById(R.id.textView1);
        mCateText2 = (TextView) findViewById(R.id.textView2);
        mCateText3 = (TextView) findViewById(R.id.textView3);

        bottomIv = (ImageView) findViewById(R.id.main_song_img);
        bottomSongCount = (TextView) findViewById(R.id.main_bottom_count);
        bottomSongName = (TextView) findViewById(R.id.main_bottom_songname);
        nextSong = (Button) findViewById(R.id.main_bottom_nextsong);
        nextSong.setOnClickListener(this);
        control = (Button) findViewById(R.id.main_bottom_control);
        control.setOnClickListener(this);
        songList = (Button) findViewById(R.id.main_bottom_list);
        songList.setOnClickListener(this);
        layout = (RelativeLayout) findViewById(R.id.main_bottom_player);
        layout.setOnClickListener(this);
        downManager = (Button) findViewById(R.id.main_down_manager);
        downManager.setOnClickListener(this);

    }

    /**
     * Tab switch animations for onClick: an out animation on the old tab view and the matching in
     * animation on the new one.
     */
    private void prepareAnim() {
        left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
        left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
        right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
        right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
    }

    private void prepareIntent() {
        mMeIntent = new Intent(this, MeAct.class);
        mTuiJianIntent = new Intent(this, RecommendationAct.class);
        mJingxuanIntent = new Intent(this, JingXuanAct.class);
    }

    /**
     * A first back press (not a key repeat) becomes a click on mBut2 and is reported as handled;
     * other keys get default handling. dispatchKeyEvent sees back first and consumes it while the
     * menu popup is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mBut2.performClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);

        }
        return handled;
    }

    /**
     * Adds the tabs in the order me, tuijian, jingxuan. info must already be loaded, since it is
     * attached to the recommendation tab's intent under Data.
     */
    private void setupIntent() {
        mTabHost = this.getTabHost();
        mTabHost.addTab(buildTabSpec(TAB_TAG_ME, R.string.category_me,
                R.drawable.icon_me, mMeIntent));
        mTabHost.addTab(buildTabSpec(TAB_TAG_TUIJIAN,
                R.string.category_tuijian,
                R.drawable.icon_tuijian,
                mTuiJianIntent.putExtra(Data, info)));
        mTabHost.addTab(buildTabSpec(TAB_TAG_JINGXUAN,
                R.string.category_jingxuan,
                R.drawable.icon_jingxuan, mJingxuanIntent));
    }

    /**
     * The tag identifies the tab for setCurrentTabByTag; label and icon come from resources and
     * the intent's activity is the content.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
            final Intent content) {
        return mTabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * Relies on the static mTabHost set in setupIntent.
     */
    public static void setCurrentTabByTag(String tab) {
        mTabHost.setCurrentTabByTag(tab);
    }

    /**
     * Handles tab switches and the bottom-bar buttons. A click on the view whose id equals
     * mCurTabId returns at once. For the tab containers, the old view plays an out animation, the
     * tab is switched and highlighted, the new view plays the matching in animation and mCurTabId
     * is updated.
     */
    @Override
    public void onClick(View v) {
        int checkedId = v.getId();
        if (mCurTabId == checkedId) {
            return;
        }
        boolean left = false;

        // Direction comes from the numeric order of the generated view ids: an id larger than the
        // current one selects the left animations, otherwise the right ones.
        if (mCurTabId < checkedId) {
            left = true;
        }

        if (v.getId() == l1.getId() || v.getId() == l2.getId()
                || v.getId() == l3.getId()) {
            // Clearing all three backgrounds first leaves only the container highlighted in the
            // switch below.
            l1.setBackgroundColor(getResources().getColor(R.color.touming));
            l2.setBackgroundColor(getResources().getColor(R.color.touming));
            l3.setBackgroundColor(getResources().getColor(R.color.touming));
            if (left) {
                mTabHost.getCurrentView().startAnimation(left_out);
            } else {
                mTabHost.getCurrentView().startAnimation(right_out);
            }
        }
        switch (checkedId) {
        case R.id.main_down_manager:
            startActivity(new Intent(this, DownloadManagerActivity.class));// 下载管理
            break;
        case R.id.channel1:
            mTabHost.setCurrentTabByTag(TAB_TAG_ME);
            l1.setBackgroundColor(getResources()
                    .getColor(R.color.daohang_press));
            break;
        case R.id.channel2:
            mTabHost.setCurrentTabByTag(TAB_TAG_TUIJIAN);
            l2.setBackgroundColor(getResources()
                    .getColor(R.color.daohang_press));
            break;
        case R.id.channel3:
            mTabHost.setCurrentTabByTag(TAB_TAG_JINGXUAN);
            l3.setBackgroundColor(getResources()
                    .getColor(R.color.daohang_press));
            break;
        case R.id.main_bottom_player:
            Intent i = new Intent(this, PlayerAct.class);
            // REORDER_TO_FRONT brings an existing PlayerAct instance forward instead of stacking a
            // new one.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            break;
        case R.id.main_bottom_nextsong:
            // Only control changes; musicindex and song_list from the earlier command remain on
            // serviceIntent.
            serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_NEXT);
            startService(serviceIntent);
            break;
        case R.id.main_bottom_control:
            // The bar flips at once, before the service reports back: while playing it sends PAUSE
            // and shows the stopped look, otherwise it sends PLAY and shows the playing look.
            if (isPlaying) {
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PAUSE);
                startState();
            } else {
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_PLAY);
                pauseState();
            }
            startService(serviceIntent);
            break;
        case R.id.main_bottom_list:
            int[] location = new int[2];
            songList.getLocationOnScreen(location);
            // Opens the popup up and to the left of the button: x is the button's x minus half the
            // screen width, y is its top minus the popup height minus 30. With the button at (900,
            // 1700), a 1080-wide screen and a 960-high popup this gives (360, 710).
            popList.showAtLocation(
                    songList,
                    Gravity.NO_GRAVITY,
                    location[0] - (int) (DimensionUtil
                            .getScreenWidthHeight(MainActivity.this)[0] * 0.5),
                    location[1] - popList.getHeight() - 30);
            break;
        default:
            break;
        }

        if (v.getId() == l1.getId() || v.getId() == l2.getId()
                || v.getId() == l3.getId()) {
            if (left) {
                mTabHost.getCurrentView().startAnimation(left_in);
            } else {
                mTabHost.getCurrentView().startAnimation(right_in);
            }
            // Updated only for tab containers, so bottom-bar buttons never become the current tab.
            mCurTabId = checkedId;
        }
    }

    /**
     * Both receivers are unregistered here, each only if it was registered. mBroadcastReceiver is
     * registered only once setup has finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popAdapter != null) {
            popAdapter.onDestroy();
        }
        if (bReceiver != null) {
            unregisterReceiver(bReceiver);
        }
        if (receiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Builds the focusable song-list popup at 60% of screen width and 50% of height, 648 by 960 on
     * a 1080 by 1920 screen, backed by AllSongListPopAdapter over info. Tapping a row sends the
     * adapter's list and the tapped position to the service as a change-music command.
     */
    private void initPop() {
        View view = getLayoutInflater().inflate(R.layout.player_pop_list, null);
        int w = (int) (DimensionUtil.getScreenWidthHeight(MainActivity.this)[0] * 0.6);
        int h = (int) (DimensionUtil.getScreenWidthHeight(MainActivity.this)[1] * 0.5);
        popList = new PopupWindow(view, w, h, true);
        popList.setOutsideTouchable(true);
        popList.setTouchable(true);
        popList.setBackgroundDrawable(new BitmapDrawable());
        popAdapter = new AllSongListPopAdapter(MainActivity.this, info);
        ListView popLv = (ListView) view.findViewById(R.id.player_pop_list_lv);
        popLv.setAdapter(popAdapter);
        Button close = (Button) view.findViewById(R.id.player_pop_list_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popList.dismiss();
            }
        });
        popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position,
                    long id) {
                serviceIntent.putExtra("song_list",
                        (Serializable) popAdapter.getList());
                serviceIntent.putExtra("musicindex", position);
                serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
                serviceIntent.putExtra("is_start_song", true);
                startService(serviceIntent);
            }
        });
    }

    /**
     * Stopped look: isPlaying false with the pause_song_selector background. pauseState sets the
     * reverse.
     */
    private void startState() {
        isPlaying = false;
        control.setBackgroundResource(R.drawable.pause_song_selector);
    }

    private void pauseState() {
        isPlaying = true;
        control.setBackgroundResource(R.drawable.play_song_selector);
    }

    /**
     * Runs during setup, after the tabs and bottom bar widgets exist, so each change-music
     * broadcast can refresh the bar; the flag it sets tells onDestroy to unregister.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.acbfhb10460.receiver.action.changeMusic");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        receiverRegistered = true;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获取服务广播发送过来的音乐索引
            if (action.equals("com.acbfhb10460.receiver.action.changeMusic")) {
                // bottom reads the current song from the service itself; the index is only stored
                // here.
                songIndex = intent.getIntExtra("song_index", -1);
                bottom();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One untitled item, with true returned, so the options menu is allowed to exist.
        menu.add("");
        return true;
    }


    /**
     * Intercepts key-down events before onKeyDown. MENU toggles the full-screen popup at the
     * bottom of the tab host, and BACK only closes it while it is showing; both are consumed.
     * Every other event, including key-ups, goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menuPop.isShowing()) {
                menuPop.dismiss();
            } else {
                menuPop.showAtLocation(mTabHost, Gravity.BOTTOM, 0, 0);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && menuPop.isShowing()) {
            menuPop.dismiss();
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
    
    /**
     * Consumes a first back press on a dialog it is attached to, so back does not cancel that
     * dialog; other keys and repeats pass on.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
            	
                return true;
            } else {
                return false;
            }
        }
    };


    /**
     * Listens for notification button clicks, identified by the ButtonId extra; registered in
     * onCreate and unregistered in onDestroy.
     */
    public void initButtonReceiver()
    {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick");
        this.registerReceiver(bReceiver, intentFilter);

    }
    /**
     * An inner class, so it can change this activity's play state directly; button ids other than
     * BUTTON_PLAY_ID are ignored.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent
                    .getAction()
                    .equals("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick"))
            {
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId)
                {
                // The play/pause button only flips the local play/pause display. It sends nothing
                // to the service.
                case AppConfig.BUTTON_PLAY_ID:
                    /** 通知栏的暂停按钮：切换播放按钮的显示状态 **/
                    if (isPlaying)
                    {
                        startState();
                    }
                    else
                    {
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
