/*
 * Shows the two download pages in a pager and keeps the title colours and the underline in step
 * with the page on screen. A tap on a title only moves the pager; the page-change listener then
 * does the marking, so taps and swipes go through one path. The back key does not close the
 * screen: it calls recover on the current page's fragment and is consumed, and only the layout's
 * back button finishes the activity.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.download.fragment.HasDownloadFragment;
import net.melvelia.acbfhb10460.mobilesougou.download.fragment.MydownloadFragment;

/**
 * Download manager: the downloading page and the downloaded page in a ViewPager, with a title
 * for each and a line under the current one.
 */
public class DownloadManagerActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager pager;
	private TextView tv_shouye, tv_fenlei;
	private ImageView bottom_line;
	private MydownloadFragment mydownloadFragment;
	private HasDownloadFragment hasDownloadFragment;
	/**
	 * Half the screen width in pixels: the underline's width and its step per page.
	 */
	private int lineWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		mydownloadFragment = new MydownloadFragment();
		hasDownloadFragment = new HasDownloadFragment();
		findViewById(R.id.download_back).setOnClickListener(this);
		findViewById(R.id.ll_shouye).setOnClickListener(this);
		findViewById(R.id.ll_fenlei).setOnClickListener(this);
		tv_shouye = (TextView) findViewById(R.id.tv_title_shouye);
		tv_fenlei = (TextView) findViewById(R.id.tv_title_fenlei);
		bottom_line = (ImageView) findViewById(R.id.iv_gameyemian_bottom_line);
		// With two pages, e.g. a 1080-pixel-wide screen gives a 540-pixel line, placed at x 0 for
		// page 0 and at 540 for page 1.
		lineWidth = getResources().getDisplayMetrics().widthPixels / 2;
		bottom_line.getLayoutParams().width = lineWidth;
		pager = (ViewPager) findViewById(R.id.Pager_gamejiemian);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is the downloading page, and 1 is the downloaded page.
				return position == 0 ? mydownloadFragment : hasDownloadFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPage(position);
			}
		});
		// Setting the adapter does not call onPageSelected for the first page, so page 0 is marked
		// here by hand.
		markPage(0);
	}

	private void markPage(int position) {
		// Orange for the title of the current page, dark grey for the other.
		tv_shouye.setTextColor(position == 0 ? Color.parseColor("#ff8800") : Color.parseColor("#333333"));
		tv_fenlei.setTextColor(position == 1 ? Color.parseColor("#ff8800") : Color.parseColor("#333333"));
		bottom_line.setTranslationX(position * lineWidth);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_back:
			finish();
			break;
		case R.id.ll_shouye:
			pager.setCurrentItem(0);
			break;
		case R.id.ll_fenlei:
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on both pages, so the system back key never leaves this screen through
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pager.getCurrentItem() == 0) {
				mydownloadFragment.recover();
			} else {
				hasDownloadFragment.recover();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
