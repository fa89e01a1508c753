/*
 * Exit confirmation dialog. Either button closes it, but only OK also stops MusicControlService
 * and then calls ExitListener.exit.
 */
package net.melvelia.acbfhb10460.mobilesougou.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;

public class ExitDialog extends Dialog implements View.OnClickListener{
    Context context;
    TextView cancel;
    TextView ok;
    Intent serviceIntent;
    public ExitDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setContentView(R.layout.exit_dia);
        serviceIntent=new Intent(context, MusicControlService.class);
        initView();

    }
    private void initView() {
        cancel=(TextView)findViewById(R.id.exit_dia_cancel);
        cancel.setOnClickListener(ExitDialog.this);
        ok=(TextView)findViewById(R.id.exit_dia_ok);
        ok.setOnClickListener(ExitDialog.this);
    }
    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the switch, so the cancel button needs no case of its
        // own.
        this.dismiss();
        switch (view.getId()){
            case R.id.exit_dia_ok:
                // The service stop is requested before the listener runs.
                context.stopService(serviceIntent);
                if(listener!=null)
                    listener.exit();
                break;

        }

    }


    public interface ExitListener{
        public void exit();
    }
    public ExitListener listener;
    public void setListener(ExitListener listener){
        this.listener=listener;
    }
}
