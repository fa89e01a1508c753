/*
 * Shows a list of ScreenAd items read back from a stored object file. ApkAConfig supplies the file
 * name, and the loaded list goes unchanged into JXListAdapter for the ListView. Like the other
 * screens, it adds itself to the application's activity list on create and removes itself on
 * destroy.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.framework.util.FileUtil;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.a.ApkAConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAd;
import net.melvelia.acbfhb10460.mobilesougou.adapter.JXListAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;

public class JingXuanAct extends Activity {
	
	SoundApplication app;

	public ListView jsScreenListView;

	public JXListAdapter adapter;
	
	public List<ScreenAd> screenAds;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingxuan);
		app = (SoundApplication) getApplication();
		app.getActivityList().add(this);
		
		jsScreenListView=(ListView) findViewById(R.id.jxlist);
		
		String fileName=ApkAConfig.getAbObjectFileName(this, "article_ad_list.dat");

		// Because of erasure, this cast checks only that the object is a List. The element types
		// are not checked here.
		screenAds=(List<ScreenAd>)(FileUtil.loadFileToObject(fileName));
		
		adapter=new JXListAdapter(this, screenAds);
		
		jsScreenListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.getActivityList().remove(this);
	}

}
