/*
 * Shows the downloaded items held by the application and lets the user play them, or enter an edit
 * state to select and delete them. onCreateView looks up views in init, then initView seeds the
 * application's list from the database when it is empty and starts a runnable that re-reads that
 * list every 1500 ms and hands it to a HasDownloadAdapter, creating the adapter on the first run.
 * The edit, select, cancel and delete controls toggle three bottom bars and the adapter's edit
 * state, while selection lives on the DownloadGameInfo objects. Deleting removes selected items
 * from the database, the application list and disk.
 */
package net.melvelia.acbfhb10460.mobilesougou.download.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.Dao;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.download.HasDownloadAdapter;

/**
 * 已下载
 */
public class HasDownloadFragment extends Fragment implements View.OnClickListener {

	private View view;

	// 编辑
	private Button download_manager_edit;

	private LinearLayout ll_edit;

	private TextView tv_downloadtaskcount;

	// 删除
	private LinearLayout ll_delete;
	// 选择
	private LinearLayout ll_select;

	//选择后全选
	private Button download_manager_allselect;

	//选择后全选取消
	private Button download_manager_op_select;

	// 底层选择后取消
	private Button download_manager_cancle;

	private ListView listView;

	private HasDownloadAdapter adapter;

	// 显示删除Count的文本框
	private TextView tv_delete_count;

	private List<DownloadGameInfo> musics;

	private SoundApplication application;

	@Override
	public void onDestroy() {
		// Removes the pending refresh; without it the runnable would keep re-posting itself after
		// the fragment is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_myhasdownload,
				null);

		// init must come first because initView uses dao and application, which init assigns.
		init();
		initView();
		return view;
	}

	private Dao dao;

	private void init() {
		dao = new Dao(getActivity());
		download_manager_edit = (Button) view
				.findViewById(R.id.bt_hasdownload_manager_edit);
		download_manager_edit.setOnClickListener(this);
		ll_edit = (LinearLayout) view
				.findViewById(R.id.ll_hasdownload_manager_edit);

		tv_downloadtaskcount = (TextView)view.findViewById(R.id.tv_hasdownloadtaskcount);

		ll_delete = (LinearLayout) view
				.findViewById(R.id.ll_hasdownload_delete);
		ll_delete.setOnClickListener(this);

		ll_select = (LinearLayout) view
				.findViewById(R.id.ll_hasdownload_select);
		download_manager_allselect = (Button) view
				.findViewById(R.id.bt_hasdownload_manager_allselect);
		download_manager_allselect.setOnClickListener(this);

		download_manager_op_select = (Button) view
				.findViewById(R.id.bt_hasdownload_manager_opselect);
		download_manager_op_select.setOnClickListener(this);
		download_manager_cancle = (Button) view
				.findViewById(R.id.bt_hasdownload_manager_cancle);
		download_manager_cancle.setOnClickListener(this);

		tv_delete_count = (TextView) view
				.findViewById(R.id.tv_hasdownload_deletecount);
		application = (SoundApplication) getActivity().getApplication();
	}

	// 消息队列
	private Handler handler = new Handler();

	// 定时刷新已下载列表
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Read on every tick, so changes made to the application list elsewhere show within
			// about 1.5 seconds.
			musics  = application.getHasdownloadItems();
			if (musics != null) {

				if (adapter != null) {
					adapter.setMovies(musics);
					adapter.notifyDataSetChanged();
				} else {
					// Created only once, since the constructor attaches the adapter to listView
					// and installs its click listener; later ticks just swap the list and redraw.
					adapter = new HasDownloadAdapter(getActivity(), listView,
							musics, tv_delete_count);
				}
			}
			tv_downloadtaskcount.setText("共"+musics.size()+"个");
			// Re-posting itself makes a loop that runs until onDestroy removes it.
			handler.postDelayed(this, 1500);
		}
	};

	public void initView() {
		listView = (ListView) view.findViewById(R.id.lv_hasdownload);
		// The "hasdownloadtask" table is loaded through the Dao only when the application holds no
		// items, so later openings reuse the in-memory list.
		if (application.getHasdownloadItems() == null || application.getHasdownloadItems().size() ==0 ) {
			application.setHasdownloadItems(dao.findalldata("hasdownloadtask"));
			
		}else{
			System.out.println("applaction里面有数据》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》");}
		// Delay 0 queues the first refresh on the handler rather than running it inline.
		handler.postDelayed(runnable, 0);
	}

	/**
	 * 删除列表项
	 */
	private void clearDownloadItem() {
		if (adapter != null) {
			// Walks a copy so that removing items from the application list inside the loop cannot
			// shift the indices being walked.
			List<DownloadGameInfo> lists = new ArrayList<DownloadGameInfo>();
			lists.addAll(adapter.getMovies());
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).isSelected()) {
					dao.delete(lists.get(i).getUuid(), "hasdownloadtask");
					application.getHasdownloadItems().remove(lists.get(i));

					// For each selected item the database row is deleted by uuid, the item is
					// removed from the application list, and the file is deleted when a path is
					// set.
					if(!TextUtils.isEmpty(lists.get(i).getFilePath())){
						System.out.println(lists.get(i).getFilePath());
						new File(lists.get(i).getFilePath()).delete();
					}
				}
			}
		}
		ll_edit.setVisibility(View.VISIBLE);
		ll_delete.setVisibility(View.GONE);
		ll_select.setVisibility(View.GONE);
		// Clears leftover flags and leaves edit state; the refresh loop then shows the shorter
		// list.
		for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
		adapter.setEditState(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		System.out.println(")))))))))))))))))))))))))))))))))))");
		switch (v.getId()) {
		case R.id.bt_hasdownload_manager_edit:
			System.out.println("NNNNNNNNNNNNNNNNNNNNNNNNNN");
			if (adapter != null) {
				if (musics != null) {
					if (musics.size() != 0) {
						// Edit state starts only when the adapter exists, the list is non-empty
						// and the button text contains the spaced label; otherwise the tap does
						// nothing.
						if (download_manager_edit.getText().toString()
								.contains("    编 辑    ")) {
							ll_edit.setVisibility(View.GONE);
							ll_delete.setVisibility(View.VISIBLE);
							ll_select.setVisibility(View.VISIBLE);
							adapter.setEditState(true);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			break;

		// 删除
		case R.id.ll_hasdownload_delete:
			System.out.println("************************0");
			clearDownloadItem();
			break;
		// 选择-全选
		case R.id.bt_hasdownload_manager_allselect:
			System.out.println("************************1");
			adapter.allSelect();
			// allSelect and invertSelection do not redraw on their own, so notifyDataSetChanged
			// follows each.
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_hasdownload_manager_opselect:
			System.out.println("************************2");
			adapter.invertSelection();
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_hasdownload_manager_cancle:
			System.out.println("************************3");
			ll_edit.setVisibility(View.VISIBLE);
			ll_select.setVisibility(View.GONE);
			ll_delete.setVisibility(View.GONE);

			// Dropping every selection before leaving edit state means the next edit starts with
			// nothing ticked.
			for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
			adapter.setEditState(false);
			adapter.notifyDataSetChanged();

			break;

		default:
			break;
		}
	}

	/**
	 * In edit state this backs out like cancel; otherwise it finishes the host activity. Before
	 * the first refresh creates the adapter it does nothing.
	 */
	public void recover() {
		if (adapter != null) {
			if (adapter.isEditState()) {
				ll_edit.setVisibility(View.VISIBLE);
				ll_select.setVisibility(View.GONE);
				ll_delete.setVisibility(View.GONE);
				for (DownloadGameInfo d : adapter.getMovies()) d.setSelected(false);
				adapter.setEditState(false);
				adapter.notifyDataSetChanged();
			} else {
				getActivity().finish();
			}
		}
	}

}
