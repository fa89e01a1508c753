/*
 * Hosts a FirstDialog view in a centered window that takes 70% of the screen width and 40% of its
 * height. onCreate asks AppConnect for points with a TransferScore callback, then reads the stored
 * score from the score preferences. It passes that score, the needed score and the song ids to the
 * view.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.framework.util.Mylog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import b.a.d.AppConnect;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;

public class ItemDetailInfoDialog extends AlertDialog {

	private String needScore;// 开通VIP所需积分
	private int currentScore;// 当前积分
	private Context context;// 上下文
	private SharedPreferences sp;
	private int width;// 屏幕宽度
	private int height;// 屏幕高度
	private String whoUse;
	private List<String> songIdList;
	private List<AudioFiles> audioFiles;

	public ItemDetailInfoDialog(Context context, String needScore,
			List<String> songIdList, List<AudioFiles> audioFiles) {
		super(context);
		this.context = context;
		this.needScore = needScore;// 开通VIP所需积分
		this.songIdList = songIdList;
		this.audioFiles = audioFiles;
		sp = context.getSharedPreferences(OfferAppConfig.SCORE_SP_NAME,
				OfferAppConfig.SCORE_SP_MODE);
		getScreenSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The score is read from preferences right after this request, so the view shows whatever
		// value is stored when the next line runs.
		AppConnect.getInstance(context).getPoints(
				new TransferScore(context));
		currentScore = sp.getInt(OfferAppConfig.CURRENT_SCORE, 0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		FirstDialog dialogView = new FirstDialog(context, ItemDetailInfoDialog.this,audioFiles);
		Mylog.d("tag", "real score---->"+currentScore);
		dialogView.setDialogContent(currentScore,needScore,songIdList);
		setContentView(dialogView);
		params.gravity = Gravity.CENTER;
		// A 1080 by 1920 screen gives a window of 756 by 768 pixels.
		int w = (int) (width * 0.7f);
		int h = (int) (height * 0.4f);
		setCanceledOnTouchOutside(false);
		params.width = w;
		params.height = h;
		// TYPE_SYSTEM_ALERT places the window above other apps, which requires the system alert
		// window permission on Android.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		getWindow().setAttributes(params);
	}

	/**
	 * 获取屏幕的宽高
	 */
	private void getScreenSize() {
		// This runs from the constructor, so width and height are ready when onCreate sizes the
		// window.
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}
}
