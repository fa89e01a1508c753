/*
 * Personal menu with four rows. Downloads, settings and feedback each open their own activity.
 * Update shows a "checking" toast, then three seconds later the handler shows an "up to date"
 * toast, and no request is made. The screen adds itself to the application's activity list on
 * create and removes itself on destroy, where it also drops any pending update message.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;

public class MeAct extends Activity implements View.OnClickListener {
	SoundApplication app;

	LinearLayout down;

	LinearLayout set;

	LinearLayout fankui;

	LinearLayout update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		app = (SoundApplication) getApplication();
		app.getActivityList().add(this);
		initView();
	}

	/**
	 * Each row is found by id and uses this activity as its listener, so onClick must handle all
	 * four ids.
	 */
	private void initView() {
		down = (LinearLayout) findViewById(R.id.me_layout_mydown);
		down.setOnClickListener(this);
		set = (LinearLayout) findViewById(R.id.me_layout_set);
		set.setOnClickListener(this);
		fankui = (LinearLayout) findViewById(R.id.me_layout_fankui);
		fankui.setOnClickListener(this);
		update = (LinearLayout) findViewById(R.id.me_layout_update);
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by the view's id. Any other id falls through to default and does
		// nothing.
		switch (view.getId()) {
		case R.id.me_layout_mydown:
			startActivity(new Intent(MeAct.this, DownloadManagerActivity.class));
			break;
		case R.id.me_layout_set:
			startActivity(new Intent(MeAct.this, SetAct.class));
			break;
		case R.id.me_layout_fankui:
			startActivity(new Intent(MeAct.this, FanKuiAct.class));
			break;
		case R.id.me_layout_update:
			Toast.makeText(MeAct.this, "正在检测", Toast.LENGTH_LONG).show();
			// Message 0 is queued 3 × 1000 = 3000 ms ahead. Each tap queues its own message, so
			// each tap gets its own second toast.
			handler.sendEmptyMessageDelayed(0, 3 * 1000);
			
			break;

		default:
			break;
		}
	}
	

	/**
	 *#################################################
	 *                 更新检测
	 * #################################################
	 */
	
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// This runs for any message on this handler. Its what and arg values are never
				// read.
				Toast.makeText(MeAct.this, "已是最新版本", Toast.LENGTH_LONG).show();
			}
		};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.getActivityList().remove(this);
		// Removing message 0 here stops a queued update toast from showing after the screen is
		// gone.
		handler.removeMessages(0);
	}
}
