/*
 * Lists recommended apps from ScreenAd entries with their name, size, a derived install count,
 * intro and icon. A row's button starts a download through DownCommonly. The package lists are
 * static and passed to DownCommonly. The constructor resets the two download lists, then loads the
 * installed list from a saved file, creating an empty one when none exists.
 */
package net.melvelia.acbfhb10460.mobilesougou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.a.DownCommonly;
import net.melvelia.acbfhb10460.mobilesougou.a.InstallCompleteReceiver;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAd;

public class JXListAdapter extends BaseAdapter {

	public List<ScreenAd> screenList;
	/**
	 * Static, so all instances and the DownCommonly objects share them; constructing a new adapter
	 * replaces the downloading and complete lists.
	 */
	public static List<String> downloadingPNList;
	public static List<String> downloadCompletePNList;
	public static List<String> installedApkPNList;
	public Context context;
	/**
	 * Reassigned on every getView call; the click listener does not read it.
	 */
	ViewHolder holder;

	public JXListAdapter(Context context, List<ScreenAd> screenList) {
		this.context = context;
		this.screenList = screenList;
		downloadingPNList = new ArrayList<String>();
		downloadCompletePNList = new ArrayList<String>();
		checkInstalled();
	}

	@Override
	public int getCount() {
		return screenList.size();
	}

	@Override
	public Object getItem(int position) {
		return screenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.appcommed_cell, null);
			holder = new ViewHolder();
			holder.appName = (TextView) convertView
					.findViewById(R.id.yingyongName);
			holder.appSize = (TextView) convertView
					.findViewById(R.id.yingyongsize);
			holder.appDownLoadNum = (TextView) convertView
					.findViewById(R.id.yingyongdownnum);
			holder.appIntro = (TextView) convertView
					.findViewById(R.id.yingyongintroduce);
			holder.downLoadButton = (Button) convertView
					.findViewById(R.id.readdownloadbtn);
			holder.appIcon = (ImageView) convertView.findViewById(R.id.appicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.appName.setText(screenList.get(position).getName());
		// apkFileSize must be an integer string of bytes, or parseInt throws
		// NumberFormatException. For example, 5242880 gives "5.00MB", and "#.00" drops the leading
		// zero below 1 MB, so 524288 gives ".50MB".
		int size = Integer.parseInt(screenList.get(position).getApkFileSize());
		DecimalFormat df = new DecimalFormat("#.00");
		String sizeText = df.format(size * 1.0 / 1024 / 1024);
		holder.appSize.setText(sizeText + "MB");
		// The install count comes only from the size: 100 divided by the square root of the size
		// in units of 1,000,000 bytes, rounded to one decimal. For example, 4,000,000 bytes gives
		// sqrt(4) = 2, so 50.0.
		float downNum = (float) (100 / Math.sqrt((Long.parseLong(screenList
				.get(position).getApkFileSize()) * 1.0f / 1000000)));
		downNum = Math.round(downNum * 10) / 10f;
		holder.appDownLoadNum.setText(downNum + "万人安装");

		String introStr = screenList.get(position).getIntro();
		holder.appIntro.setText(introStr);
		ImageLoader.getInstance().displayImage(
				screenList.get(position).getIconUrl(), holder.appIcon);
		holder.downLoadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final, so each row's listener targets its own ad even when the view
				// is reused.
				new DownCommonly(context, screenList.get(position), downloadingPNList,
						downloadCompletePNList, installedApkPNList,
						new InstallCompleteReceiver(screenList.get(position),
								null)).downAd();

			}
		});

		return convertView;
	}

	@SuppressWarnings("unchecked")
	public void checkInstalled() {
		// When no saved list exists, an empty one is created and saved so later reads find a file.
		installedApkPNList = (List<String>) OfferAppConfig.getObjectFromFile(
				OfferAppConfig.DEVICE_APP_INFO_PARENT_FILE_NAME,
				OfferAppConfig.INSTALLED_APK_LIST_FILE_NAME);
		if (installedApkPNList == null) {
			installedApkPNList = new ArrayList<String>();
			OfferAppConfig.saveObjectToFile(
					OfferAppConfig.DEVICE_APP_INFO_PARENT_FILE_NAME,
					OfferAppConfig.INSTALLED_APK_LIST_FILE_NAME,
					installedApkPNList);
		}
	}

	class ViewHolder {
		TextView appName;
		TextView appSize;
		TextView appDownLoadNum;
		TextView appIntro;
		ImageView appIcon;
		Button downLoadButton;
	}

}
