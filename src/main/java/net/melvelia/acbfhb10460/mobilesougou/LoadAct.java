/*
 * Splash screen. When the network check passes, it shows a cover image, starts the AppConnect
 * points request, asks AdManager for ad settings and starts ScreenAdTask. After about one second
 * it opens MainActivity and finishes itself. With no network it only shows a toast and stays on
 * this screen.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.content.Intent;
import android.framework.util.Mylog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import b.a.d.AppConnect;

import net.melvelia.acbfhb10460.mobilesougou.a.BaseTools;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAdTask;
import net.melvelia.acbfhb10460.mobilesougou.a.TransferScore;
import net.melvelia.acbfhb10460.mobilesougou.juhe.AdManager;
import net.melvelia.acbfhb10460.mobilesougou.juhe.IGetAdSettingNotifier;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;

public class LoadAct extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaseTools.checkNet(this)) {
			// The handler is created on the main thread, so it runs on the main looper and can
			// start activities.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent intent = new Intent(LoadAct.this, MainActivity.class);
					startActivity(intent);
					
					LoadAct.this.finish();
				}
			};

			// After 1000 ms the runnable sends message 1 through the same handler. handleMessage
			// never reads that message's value.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 1000);
			View view=new View(this);
			
			view.setBackgroundResource(R.drawable.cover);
			
			setContentView(view);
			
			AppConnect.getInstance("YOUR_APP_ID", "myapk", this);
			AppConnect.getInstance(this).getPoints(new TransferScore(this));
		
			getAdSetting();
			new ScreenAdTask(this).execute();
			
		} else {
			Toast.makeText(this, "请链接网络后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This screen never adds itself to the application's activity list, so there is nothing to
	 * remove here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	
	
	private void getAdSetting(){
		AdManager.getAdSetting(this, new IGetAdSettingNotifier() {
			@Override
			public void getAdSettingSuccess() {
				// On success the callback logs ServerConfig.isActiveOpen. On failure nothing
				// happens.
				Mylog.d("test", "come in ServerConfig.isActiveOpen="+ServerConfig.isActiveOpen);
					if((ServerConfig.isActiveOpen > 0)&&(AdManager.haveInstallService(LoadAct.this) == false)){
				}
			}
			@Override
			public void getAdSettingFailed() {
			}
		});
	}
	
}
