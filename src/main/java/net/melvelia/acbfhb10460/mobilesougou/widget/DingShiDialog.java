/*
 * Sleep-timer chooser. It builds one row per AppConfig.time label and checks the row saved under
 * DINGSHI_INDEX. On a tap it cancels any pending task, schedules MyTask after the matching
 * timeLong delay, saves the index and closes. When MyTask fires, it stops MusicControlService,
 * clears the timer preferences and calls app.delete. Each dismiss also notifies the optional
 * TimeListener.
 */
package net.melvelia.acbfhb10460.mobilesougou.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.adapter.DingShiAdapter;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.DingShiInfo;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;

public class DingShiDialog extends Dialog implements View.OnClickListener{
    Context context;
    TextView cancel;
    ListView lv;
    List<DingShiInfo> list;
    BaseAdapter adapter;
    // Shared by every dialog, so a later choice finds the timer and task that are running.
    static Timer timer;
    static MyTask task;
    SharedPreferences sp;
    SoundApplication app;
    Intent serviceIntent;
    public DingShiDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setContentView(R.layout.dingshi_dia);
        app=(SoundApplication) context.getApplicationContext();
        serviceIntent=new Intent(context, MusicControlService.class);
        sp=context.getSharedPreferences(AppConfig.dingshi_sp, Context.MODE_PRIVATE);
        initView();
        list=new ArrayList<DingShiInfo>();
        // The default of 0 shows "off" on first use. A saved index outside 0 to 5 checks no row.
        int index=sp.getInt(AppConfig.DINGSHI_INDEX, 0);
        for (int i=0;i<AppConfig.time.length;i++){
            if(i==index){
                list.add(new DingShiInfo(AppConfig.time[i], true));
            }else {
                list.add(new DingShiInfo(AppConfig.time[i], false));
            }
        }
        adapter=new DingShiAdapter(context,list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                for (int j=0;j<list.size();j++){
                    if(j==position){
                        // j equals position here, so this checks the clicked row.
                        list.get(position).setChecked(true);
                    }else {
                        list.get(j).setChecked(false);
                    }
                }
                // Any earlier task is cancelled, for "off" too, so only the newest delay fires.
                if(task!=null){
                    task.cancel();
                    timer.cancel();
                    task=null;
                }
                // Index 0 ("off") schedules nothing.
                if(position!=0){
                    // The list is refreshed only on this branch. When index 0 is chosen, the
                    // dialog closes without a refresh.
                    adapter.notifyDataSetChanged();
                    timer=new Timer();
                    task=new MyTask();
                    // One-shot delay; for example, position 2 waits 20*60*1000 = 1,200,000 ms.
                    // Each choice creates a new Timer thread.
                    timer.schedule(task,AppConfig.timeLong[position]);
                }
                // commit writes synchronously, so the index is saved before the dialog closes.
                sp.edit().putInt(AppConfig.DINGSHI_INDEX,position).commit();
                dismiss();
            }
        });

    }
    private void initView() {
        lv=(ListView)findViewById(R.id.dingshi_lv);
        cancel=(TextView)findViewById(R.id.dingshi_dia_cancel);
        cancel.setOnClickListener(DingShiDialog.this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dingshi_dia_cancel:
                dismiss();
                break;
        }

    }

    class MyTask extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer's background thread, not the main thread. Clearing the preferences
            // also removes DINGSHI_INDEX, so the next dialog opens on "off".
            context.stopService(serviceIntent);
            sp.edit().clear().commit();
            app.delete();
            // Ends the timer thread once the single task has run. The static fields keep their
            // values, and a later tap cancels them again with no effect.
            timer.cancel();
        }
    }
    public interface TimeListener{
        public void onDismiss();
    }
    public TimeListener listener;
    public void setListener(TimeListener listener){
        this.listener=listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for every dismissal: a row tap, the cancel button, or the system closing the
        // dialog.
        if(listener!=null)
            listener.onDismiss();
    }
}
