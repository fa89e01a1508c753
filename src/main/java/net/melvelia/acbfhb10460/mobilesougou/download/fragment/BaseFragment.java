package net.melvelia.acbfhb10460.mobilesougou.download.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadService;

/**
 * Base of the download pages: their context, the application and the intent for DownloadService.
 */
public class BaseFragment extends Fragment {

	private Context mContext;

	/**
	 * The base class never sets this; it stays null until it is set from outside.
	 */
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public SoundApplication getMyApp() {
		// Valid only while attached. getActivity() is null before attach and after detach, and
		// this then throws.
		return (SoundApplication) getActivity().getApplication();
	}

	public Intent getServerIntent() {
		return new Intent(getActivity(), DownloadService.class);
	}

	/**
	 * Subclasses find their views here; the base page has none.
	 */
	public void initView() {
	}

	/**
	 * Subclasses handle their clicks here; the base page has no views to click.
	 */
	public void onClick(View view) {
	}
}
