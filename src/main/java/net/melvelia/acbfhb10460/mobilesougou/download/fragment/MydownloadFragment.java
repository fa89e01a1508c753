/*
 * Shows the in-progress download list held by the application and lets the user select items to
 * pause or delete them. It does not touch the database or files itself: pause and delete start a
 * service from getServerIntent with a servicetype extra, and when the application list is empty
 * initView starts that service with servicetype 10. A runnable copies the application list into a
 * local list every 1500 ms and hands that copy to a DownloadAdapter, creating it on the first run.
 * The edit, select, cancel, pause and delete controls toggle the bottom bars and the adapter's
 * edit state.
 */
package net.melvelia.acbfhb10460.mobilesougou.download.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.download.Dao;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadAdapter;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;

/**
 * 下载管理
 */
public class MydownloadFragment extends BaseFragment implements View.OnClickListener {
	private View view;

	//编辑
	private Button download_manager_edit;

	private LinearLayout ll_edit;

	private TextView tv_downloadtaskcount;
	//暂停
	private LinearLayout ll_pause;
	//删除
	private LinearLayout ll_delete;
	//选择
	private LinearLayout ll_select;
	//全选
	private Button download_manager_allselect;
	//全选取消
	private Button download_manager_op_select;
	//取消
	private Button download_manager_cancle;

	private ListView listView;

	private DownloadAdapter adapter;

	private Button download_manager_clear;
	//删除或暂停
	private LinearLayout ll_deleteorpause;

	private TextView tv_pause_count,tv_delete_count;

	/**
	 * musics is the application list as last read; lists is this fragment's copy, refilled on each
	 * tick and given to the adapter.
	 */
	private List<DownloadGameInfo> musics,lists;

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_mydownload, null);
		// Stored before init, since init builds the Dao from getmContext().
		setmContext(getActivity());
		init();
		initView();
		return view;
	}

	private Dao dao;
	
	private void init() {
		lists = new ArrayList<DownloadGameInfo>();
		dao = new Dao(getmContext());
		download_manager_edit = (Button) view.findViewById(R.id.bt_download_manager_edit);
		download_manager_edit.setOnClickListener(this);
		ll_edit = (LinearLayout) view.findViewById(R.id.ll_download_manager_edit);

		ll_deleteorpause = (LinearLayout) view.findViewById(R.id.ll_download_deleteorpause);

		tv_downloadtaskcount = (TextView)view.findViewById(R.id.tv_downloadtaskcount);

		ll_delete = (LinearLayout) view.findViewById(R.id.ll_download_delete);
		ll_delete.setOnClickListener(this);
		ll_pause = (LinearLayout)view.findViewById(R.id.ll_download_pause);
		ll_pause.setOnClickListener(this);

		ll_select = (LinearLayout) view.findViewById(R.id.ll_download_select);
		download_manager_allselect = (Button) view.findViewById(R.id.bt_download_manager_allselect);
		download_manager_allselect.setOnClickListener(this);

		download_manager_op_select = (Button) view.findViewById(R.id.bt_download_manager_opselect);
		download_manager_op_select.setOnClickListener(this);
		download_manager_cancle = (Button) view.findViewById(R.id.bt_download_manager_cancle);
		download_manager_cancle.setOnClickListener(this);
		
		tv_pause_count =  (TextView) view.findViewById(R.id.tv_download_pausecount);
		tv_delete_count = (TextView) view.findViewById(R.id.tv_download_deletecount);

	}

	private Handler handler = new Handler();

	// 定时刷新下载列表
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			musics  = getMyApp().getDownloadItems();
			// Clearing and refilling in place keeps the adapter pointing at the same list object;
			// the copy holds the same item objects, so flags set through the adapter change the
			// application's items.
			lists.clear();
			if (musics != null) {
				lists.addAll(musics);
				if (adapter != null) {
					adapter.setMovies(lists);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new DownloadAdapter(getActivity(), listView,
							lists, tv_pause_count, tv_delete_count);
				}
			}
			// Counts the copy, so when the application list is null the text shows 0.
			tv_downloadtaskcount.setText("共"+lists.size()+"个");

			handler.postDelayed(this, 1500);
		}
	};
	
	@Override
	public void initView() {
		
		super.initView();

		listView = (ListView) view.findViewById(R.id.lv_download);

		// With no download items in the application, the service is started with servicetype 10;
		// the refresh loop picks up the list once the application holds one.
		if(getMyApp().getDownloadItems() == null||getMyApp().getDownloadItems().size()==0){
			Intent i = getServerIntent();
			i.putExtra("servicetype", 10);
			getActivity().startService(i);
		}else{
			System.out.println("applaction里面有数据》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》");
		}
		handler.postDelayed(runnable, 0);
	}

	@Override
	public void onClick(View view) {
		// Passes the click to the base class before handling this screen's ids.
		super.onClick(view);

		switch (view.getId()) {

		case R.id.bt_download_manager_edit:
			if (adapter != null) {
				if (musics != null) {
					// Edit state starts only when the adapter exists, the last read list is
					// non-empty and the button text contains the spaced label.
					if (musics.size() != 0) {
						if (download_manager_edit.getText().toString()
								.contains("    编 辑    ")) {
							ll_edit.setVisibility(View.GONE);
							ll_deleteorpause.setVisibility(View.VISIBLE);
							ll_select.setVisibility(View.VISIBLE);
							adapter.setEditState(true);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			break;
			//暂停
		case R.id.ll_download_pause:
			
			Intent i_pause = getServerIntent();
			// Each selected item gets download state 3 and is added to the application's
			// stop-or-start list before the service is started with servicetype 13.
			for (int i = 0; i < adapter.getMovies().size(); i++) {
				if(adapter.getMovies().get(i).isSelected()){
					adapter.getMovies().get(i).setDownloadState(3);
					getMyApp().getStopOrStartDownloadMovieItems().add(adapter.getMovies().get(i));
				}
			}
			
			
			i_pause.putExtra("servicetype", 13);
			getmContext().startService(i_pause);
			ll_edit.setVisibility(View.VISIBLE);
			ll_deleteorpause.setVisibility(View.GONE);
			ll_select.setVisibility(View.GONE);
			// Selections are cleared and edit state left so the bars and checkboxes return to
			// normal after the pause request.
			for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
			adapter.setEditState(false);
			adapter.notifyDataSetChanged();

			
			break;
			//删除 
		case R.id.ll_download_delete:
			clearDownloadItem();
			break;
		case R.id.bt_download_manager_allselect:
			adapter.allSelect();
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_download_manager_opselect:
			adapter.invertSelection();
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_download_manager_cancle:
			ll_edit.setVisibility(View.VISIBLE);
			ll_deleteorpause.setVisibility(View.GONE);
			ll_select.setVisibility(View.GONE);
			for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
			adapter.setEditState(false);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
		

	/**
	 * 删除列表项
	 */
	private void clearDownloadItem() {
		if (adapter != null) {
			// Only uuids of selected items are sent, as the "delete" extra with servicetype 9; an
			// empty selection still starts the service with an empty list. The list changes here
			// only after the application list changes and a refresh tick runs.
			List<String> uuids = new ArrayList<String>();
			for (int i = 0; i < adapter.getMovies().size(); i++) {
				if(adapter.getMovies().get(i).isSelected()){
				   uuids.add(adapter.getMovies().get(i).getUuid());
				}
			}
			Intent i_delete = getServerIntent();
			i_delete.putExtra("servicetype", 9);
			// The cast matches the putExtra overload taking a Serializable; the ArrayList built
			// above is one.
			i_delete.putExtra("delete", (Serializable) uuids);
			getmContext().startService(i_delete);
			System.out.println("正要删除");
		}
		ll_edit.setVisibility(View.VISIBLE);
		ll_deleteorpause.setVisibility(View.GONE);
		ll_select.setVisibility(View.GONE);
		// Resetting flags and edit state right away hides the delete and select bars whatever the
		// service later does.
		for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
		adapter.setEditState(false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * In edit state this backs out like cancel; otherwise it finishes the host activity. Before
	 * the first refresh creates the adapter it does nothing.
	 */
	public void recover(){
		if(adapter != null){
			if(adapter.isEditState()){
				ll_edit.setVisibility(View.VISIBLE);
				ll_deleteorpause.setVisibility(View.GONE);
				ll_select.setVisibility(View.GONE);
				for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
				adapter.setEditState(false);
				adapter.notifyDataSetChanged();
				System.out.println("我是下载中您好。。。。");
			}else{
				getActivity().finish();
			}
		}
	}
	
}
