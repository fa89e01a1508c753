/*
 * Settings screen with three toggles saved as booleans in the "sound_sp" preferences, plus a
 * timed-close row whose label shows the AppConfig.time entry for the index stored in
 * "sound_dingshisp". initView reads each toggle's saved state, defaulting to false, and
 * setListener then writes every change back at once. The timed-close label is read when the screen
 * opens and read again when DingShiDialog reports its dismissal. This class only reads the
 * timed-close index; it never writes it.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.widget.DingShiDialog;

public class SetAct extends Activity {
	Button back;
	ToggleButton wifi,listenDown,duandian;
	RelativeLayout dingshi;
	SharedPreferences sp,spDingShi;
	TextView closeTime;
	DingShiDialog dia;
	SoundApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		sp=getSharedPreferences("sound_sp", Activity.MODE_PRIVATE);
		spDingShi=getSharedPreferences("sound_dingshisp", MODE_PRIVATE);
		// initView must run before setListener, because the listeners and the stored-index lookup
		// use the views it finds.
		initView();
		setListener();
		app=(SoundApplication) getApplication();
		app.getActivityList().add(this);
	}

	private void setListener() {
		wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is saved before the listener returns.
				sp.edit().putBoolean("wifiautodown", isChecked).commit();
			}
		});
		listenDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("biantingbianxia", isChecked).commit();
			}
		});
		duandian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("duandianxuting", isChecked).commit();
				
			}
		});
		// The stored index is used directly as an array index, so it must fall inside
		// AppConfig.time or this line throws ArrayIndexOutOfBoundsException.
		closeTime.setText(AppConfig.time[spDingShi.getInt("dingshi_index", 0)]);
		dingshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia=new DingShiDialog(SetAct.this);
				dia.show();
				// The listener is set after show(); onDismiss re-reads the stored index, so the
				// label follows whatever value is saved by the time the dialog closes.
				dia.setListener(new DingShiDialog.TimeListener() {
					
					@Override
					public void onDismiss() {
						closeTime.setText(AppConfig.time[spDingShi.getInt("dingshi_index", 0)]);
					}
				});
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		wifi=(ToggleButton) findViewById(R.id.set_wifi_down);
		// The checked state is set here, before setListener attaches the change listeners, so
		// loading the saved value does not trigger a write back.
		wifi.setChecked(sp.getBoolean("wifiautodown", false));
		listenDown=(ToggleButton) findViewById(R.id.set_listen_down);
		listenDown.setChecked(sp.getBoolean("biantingbianxia", false));
		duandian=(ToggleButton) findViewById(R.id.set_duandianxuting);
		duandian.setChecked(sp.getBoolean("duandianxuting", false));
		dingshi=(RelativeLayout) findViewById(R.id.set_dingshiguanbi);
		back=(Button) findViewById(R.id.set_back);
		closeTime=(TextView) findViewById(R.id.set_close_time);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate, so the application's list drops this screen once it is
		// destroyed.
		app.getActivityList().remove(this);
	}
}
