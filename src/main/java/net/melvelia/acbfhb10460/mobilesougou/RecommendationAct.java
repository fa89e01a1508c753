/*
 * Shows one recommended sound entry, taken from the "sound_data" intent extra, and picks one of
 * two layouts by how many categories it holds. With several categories, a list of them opens
 * SongListAct with the tapped position and the whole entry. With one category, its audio files are
 * listed here: a tap sends the list and index to MusicControlService, and the download-all row
 * either queues every file or, when coins apply, opens ItemDetailInfoDialog with the total. The
 * activity joins the application's activity list in onCreate and leaves it in onDestroy, and
 * onResume requests points with a TransferScore callback.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.framework.util.UrlUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.d.AppConnect;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.a.ItemDetailInfoDialog;
import net.melvelia.acbfhb10460.mobilesougou.a.TransferScore;
import net.melvelia.acbfhb10460.mobilesougou.adapter.RecomFenLeiAdapter;
import net.melvelia.acbfhb10460.mobilesougou.adapter.SongListAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.ListViewTool;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

public class RecommendationAct extends Activity {

	ImageView banner;
    RelativeLayout banner2;
	ListView lv,lv2;
    TextView fenleiName,fenleiCount;
    ImageView fenleiIv;
	BaseAdapter adapter;
	SongListAdapter adapter2;
	SoundInfo info;
	private Intent serviceIntent;
	public static final String DATA="recommendation_pos";
	public static final String SoundInfoDATA="recommend_data";
	 SoundApplication app;
	private LinearLayout downAll;
	SharedPreferences adPreferences;
	LinearLayout equalOne,notEqualOne;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adPreferences=getSharedPreferences("aboutad", Activity.MODE_PRIVATE);

		setContentView(R.layout.recommendation);
		app=(SoundApplication) getApplication();
		// Registered here and removed in onDestroy, so the application's list holds this activity
		// only while it is alive.
		app.getActivityList().add(this);
		info=(SoundInfo) getIntent().getSerializableExtra("sound_data");
		equalOne=(LinearLayout) findViewById(R.id.equal_one);
		notEqualOne=(LinearLayout) findViewById(R.id.equal_not_one);
		// A size of 1 or 0 takes the single-category branch. An empty category list then fails on
		// get(0) in initSingleCategory. A missing "sound_data" extra fails here as well.
		if(info.getCategoryList().size()>1){
			initCategoryList();
			equalOne.setVisibility(View.GONE);
		}else{
			initSingleCategory();
			notEqualOne.setVisibility(View.GONE);
			}

	}

	private void initSingleCategory() {
		// Created only on the single-category path and reused by every row tap, so each tap
		// overwrites the previous extras before starting the service.
		serviceIntent=new Intent(this, MusicControlService.class);
		initView2();
		fenleiName.setText(info.getCategoryList().get(0).getName());
		fenleiCount.setText("音频数"+info.getCategoryList().get(0).getAudioFiles().size());
		// Loaded as a raw bitmap rather than displayed, because banner2 is a RelativeLayout and
		// the image goes on as its background; a failed or cancelled load leaves the background
		// unchanged.
		ImageLoader.getInstance().loadImage(
				UrlUtil.getAbsoluteUrl(info.getBaseUrl(), info.getCategoryList().get(0).getBannerFileName()), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				BitmapDrawable bd = new BitmapDrawable(loadedImage);
				banner2.setBackgroundDrawable(bd);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		 // The icon comes from the entry's own icon file, not from the category.
		 ImageLoader.getInstance().displayImage(
		 UrlUtil.getAbsoluteUrl(info.getBaseUrl(), info.getIconFileName()),
		 fenleiIv);
			adapter2 = new SongListAdapter(this, info
					.getCategoryList().get(0).getAudioFiles());
			lv2.setAdapter(adapter2);
			ListViewTool.setListViewHeightBasedOnChildren(lv2);
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The full file list goes with every tap, and "musicindex" gives the tapped
					// row, so the service gets both the playlist and the track to start on. The
					// cast requires the list to be Serializable.
					serviceIntent.putExtra("song_list", (Serializable) info
							.getCategoryList().get(0).getAudioFiles());
					serviceIntent.putExtra("musicindex", position);
					// control code telling the service to play the selected track
					serviceIntent.putExtra("control", AppConfig.CONTROL_VALUE_CHANGEMUSIC);
					startService(serviceIntent);
				}
			});
		
	}

	private void initCategoryList() {
		initView();
		ImageLoader.getInstance().displayImage(
				UrlUtil.getAbsoluteUrl(info.getBaseUrl(), info.getBanner()),
				banner);
		adapter = new RecomFenLeiAdapter(info.getBaseUrl(),
				info.getCategoryList(), this, info.getIsDisplay());
		lv.setAdapter(adapter);
		ListViewTool.setListViewHeightBasedOnChildren(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(RecommendationAct.this, SongListAct.class);
				// Only the category position and the whole entry are passed, so SongListAct
				// selects the category itself.
				i.putExtra(DATA, position);
				i.putExtra(SoundInfoDATA, info);
				startActivity(i);
			}
		});
		
	}

	private void initView2() {
		banner2 = (RelativeLayout) findViewById(R.id.recom_banner2);
		 fenleiIv=(ImageView) findViewById(R.id.recom_iv2);

		fenleiName=(TextView) findViewById(R.id.recom_fenlei_name);
		fenleiCount=(TextView) findViewById(R.id.recom_fenlei_length);
		fenleiIv=(ImageView) findViewById(R.id.recom_iv2);	
		lv2=(ListView)findViewById(R.id.recom_lv2);
		downAll=(LinearLayout) findViewById(R.id.recom_down_all);
		downAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isActiveOpen at 0, every file is queued without looking at coin costs.
				if(ServerConfig.isActiveOpen==0){
					List<AudioFiles> list2 = info.getCategoryList().get(0).getAudioFiles();
					for(int j=0;j<list2.size();j++){
						StartDownload.start(RecommendationAct.this, list2.get(j));
					}
					Toast.makeText(RecommendationAct.this, "都已加入下载队列", Toast.LENGTH_LONG).show();
				}else{
				List<AudioFiles> list2 = info.getCategoryList().get(0).getAudioFiles();
				int needScore=0;
				List<String> songIdList=new ArrayList<String>();
				for(int j=0;j<list2.size();j++){
						// Each file's coin string is parsed and summed, so a non-numeric value
						// throws NumberFormatException. Example: coins "2", "0" and "3" give
						// needScore 5, and the dialog opens with "5".
						needScore+=Integer.parseInt(list2.get(j).getCoin());
						songIdList.add(list2.get(j).getId());
				}
				// A total of 0, including an empty list, takes the direct path; with an empty list
				// nothing is queued, yet the toast still shows.
				if(needScore==0){
					for(int j=0;j<list2.size();j++){
						StartDownload.start(RecommendationAct.this, list2.get(j));
					}
					Toast.makeText(RecommendationAct.this, "都已加入下载队列", Toast.LENGTH_LONG).show();
				}else{
					new ItemDetailInfoDialog(RecommendationAct.this, ""+needScore, songIdList, list2).show();
				}
		
				}
			

			}
		});
	}

	private void initView() {
		banner = (ImageView) findViewById(R.id.recom_banner);

		lv = (ListView) findViewById(R.id.recom_lv);
	}
	@Override
		protected void onResume() {
		super.onResume();
		// Runs on every return to the activity, so the points request is repeated each time, not
		// only once.
		AppConnect.getInstance(this).getPoints(new TransferScore(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter2 exists only when the single-category branch ran, hence the null check before
		// unregistering its receiver.
		if(adapter2!=null){
			adapter2.unregisterReceiver();
		}
		app.getActivityList().remove(this);
	}
}
