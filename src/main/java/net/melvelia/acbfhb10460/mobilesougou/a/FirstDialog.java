/*
 * Builds the content view of the points dialog: a title, a divider, a line with the current and
 * needed points, and two buttons. setDialogContent must be called after construction, because it
 * fills in the scores and song ids the buttons depend on. Button 2 posts SPENT_SUCS to mHandler
 * when the score is high enough. The handler then passes each audio file to StartDownload.start,
 * writes the remaining score to SharedPreferences, appends the song ids to the stored list of
 * listened songs and reports the spend to the server. Button 1 opens the offer wall through
 * AppConnect and closes the dialog.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.framework.util.Mylog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.d.AppConnect;

import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

public class FirstDialog extends LinearLayout {
	
	/**
	 * Both buttons dismiss this dialog once they have handled a click.
	 */
	public ItemDetailInfoDialog dialogThis;
	public Context context;
	public int density;
	public TextView descTextView;
	public Button getAdBtn;
	public Button getVipBtn;
	public int screenWidthPix;
	public int screenHeightPix;
	public static int SPENT_SUCS = 1;
	public static int SPENT_DEFT = 2;
	public String packageName;
	public static String themeColor = "#f88828";
	public static String themeColorPress = "#e47d26";
	String imei;
	String pnName;
	public int currentScore;// 当前积分
	public int needScore;// 所需要的积分
	public int afterScore;// 扣去需要的积分后剩余的积分
	SharedPreferences sp;
	Editor editor;
	public List<String> songsId;
	public List<AudioFiles> audioFiles;
	public List<String> musicList;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so
	 * construction needs a thread with a looper.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == SPENT_SUCS) {
				if (audioFiles != null) {
					for (int i = 0; i < audioFiles.size(); i++) {
						StartDownload.start(context, audioFiles.get(i));
					}
				}
				Toast.makeText(context, "恭喜，音频可以听啦！", Toast.LENGTH_SHORT).show();
				// afterScore comes from setDialogContent: with 30 points and a need of 20, 10 is
				// written back.
				editor.putInt(OfferAppConfig.CURRENT_SCORE, afterScore); // 将扣去所需
																			// 要的积分后剩余的积分回写
				editor.commit();
				Mylog.d("test", "success 1");
				// The ids are appended without any check, so an id that is already stored is added
				// again.
				musicList.addAll(songsId);
				OfferAppConfig.saveObjectToFile(packageName,
						OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME, musicList);// 将music的ID集合写入存储
				// url is the field declared below the handler. needScore is turned into text for
				// the query.
				url = OfferAppConfig.getSpendScoreUrl(imei, pnName,
						needScore + "");
				RequestHttpUtils.spendScore(url);

			} else if (msg.what == SPENT_DEFT) {
				Mylog.d("test", "defeate 1");
				Toast.makeText(context, "积分消费失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	String url;

	public FirstDialog(Context context,
			ItemDetailInfoDialog itemDetailInfoDialog,
			List<AudioFiles> audioFiles) {
		super(context);

		this.context = context;
		dialogThis = itemDetailInfoDialog;
		this.audioFiles = audioFiles;
		packageName = AppPackageInfoTool.getPackageName(context);
		String pn = context.getPackageName();
		// The regex "[.]" matches a literal dot, and the second-to-last segment is used: "a.b.c"
		// gives "b". The package name needs at least two segments.
		String[] array = pn.split("[.]");
		pnName = array[array.length - 2];
		imei = BaseTools.getIMEI(context);
		sp = context.getSharedPreferences(OfferAppConfig.SCORE_SP_NAME,
				OfferAppConfig.SCORE_SP_MODE);
		editor = sp.edit();
		// The loader admits only an ArrayList and returns null when the file does not exist or
		// cannot be read.
		musicList = (List<String>) OfferAppConfig.getObjectFromFile(
				packageName, OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME);
		// On first use an empty list is created and saved, so later reads find the file.
		if (musicList == null) {
			musicList = new ArrayList<String>();
			OfferAppConfig.saveObjectToFile(packageName,
					OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME, musicList);
		}
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		// getDensity must run before init, because init multiplies every size by density.
		getDensity();
		init();
	}

	public void init() {

		TextView titleTextView = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				density * 50);
		params.gravity = Gravity.CENTER;
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setLayoutParams(params);
		titleTextView.setText("操作指南");
		titleTextView.setTextSize(17.0f);
		addView(titleTextView);

		View view = new View(context);
		params = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		params.setMargins(0, 0, 0, density * 5);
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.parseColor(themeColor));
		addView(view);

		RelativeLayout rLayout = new RelativeLayout(context);
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		rLayout.setLayoutParams(params);

		descTextView = new TextView(context);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rParams.leftMargin = density * 10;
		rParams.rightMargin = density * 10;
		descTextView.setLayoutParams(rParams);
		rLayout.addView(descTextView);

		getVipBtn = new Button(context);
		getVipBtn.setText("获取音频权限");
		// The ids 1 and 2 are the keys BtnClickListener switches on. They also anchor the layout:
		// this button sits ABOVE id 1, which is getAdBtn, pinned to the bottom.
		getVipBtn.setId(2);
		getVipBtn.setOnClickListener(new BtnClickListener());
		getVipBtn.setTextColor(Color.WHITE);
		rParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rParams.rightMargin = density * 10;
		rParams.leftMargin = density * 10;
		rParams.bottomMargin = density * 5;
		rParams.addRule(RelativeLayout.ABOVE, 1);
		getVipBtn.setLayoutParams(rParams);
		Drawable bgDrawable = DrawableUtils.getSelectorColor(context, themeColor,
				themeColorPress);
		getVipBtn.setBackgroundDrawable(bgDrawable);

		getAdBtn = new Button(context);
		getAdBtn.setText("免费积分通道");
		getAdBtn.setId(1);
		getAdBtn.setOnClickListener(new BtnClickListener());
		getAdBtn.setTextColor(Color.WHITE);
		rParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rParams.rightMargin = density * 10;
		rParams.leftMargin = density * 10;
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rParams.bottomMargin = density * 5;
		getAdBtn.setLayoutParams(rParams);
		bgDrawable = DrawableUtils.getSelectorColor(context, themeColor,
				themeColorPress);
		getAdBtn.setBackgroundDrawable(bgDrawable);

		rLayout.addView(getAdBtn);
		rLayout.addView(getVipBtn);

		addView(rLayout);
	}

	public void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// The density is cut to an int, so 1.5 becomes 1 and 2.75 becomes 2, and every size is
		// scaled by that whole number.
		density = (int) dm.density;
		screenWidthPix = dm.widthPixels;
		screenHeightPix = dm.heightPixels;
	}

	class BtnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 1:
				AppConnect.getInstance(context).showOffers(context);
				dialogThis.dismiss();
				break;
			case 2:
				Mylog.d("test", "click getvip btn currentScore is"
						+ currentScore + "needScore is" + needScore);
				// An equal score counts as enough: 20 against a need of 20 passes and leaves 0.
				if (currentScore >= needScore) {
					Mylog.d("test", "开通vip成功");
					// The handler runs the message later on its looper, after this line has
					// already dismissed the dialog.
					mHandler.sendEmptyMessage(SPENT_SUCS);// 音频下载成功提示消息
					Mylog.d("test", "get vip success");
					dialogThis.dismiss();// 关闭对话框
				} else {
					Toast.makeText(context, "积分不足，先赚积分吧!", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * needScore arrives as text, and Integer.parseInt throws NumberFormatException if it is not a
	 * whole number. When the score is short, afterScore keeps the full score, so nothing is
	 * deducted.
	 */
	public void setDialogContent(int score, String needScore, List<String> songsId) {
		this.songsId = songsId;
		currentScore = score;
		this.needScore = Integer.parseInt(needScore);
		if (currentScore >= this.needScore) {
			afterScore = currentScore - this.needScore;
		} else {
			afterScore = currentScore;
		}
		descTextView.setText("当前积分是：" + score + "，所需积分为" + needScore
				+ "分.感谢您对我们的支持！");
	}

}
