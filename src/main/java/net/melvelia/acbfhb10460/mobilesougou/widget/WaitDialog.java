/*
 * Modal loading dialog. It shows one of two animations chosen at random, with text that can be
 * set. Touches outside it and the back key don't close it. The animation starts shortly after show
 * and stops on dismiss.
 */
package net.melvelia.acbfhb10460.mobilesougou.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvelia.acbfhb10460.mobilesougou.R;

public class WaitDialog extends Dialog {
    private AnimationDrawable mLoadingAnimationDrawable;
    private ImageView iv;
    private TextView tv;
    public WaitDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.wait_dialog);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(keylistener);
        iv = (ImageView)findViewById(R.id.loadingImageView);
        tv = (TextView)findViewById(R.id.animlayout_text);
        // Math.random()*2 lies in [0, 2), so the cast gives 0 or 1 with about equal odds.
        switch ((int)(Math.random()*2)){
            case 0:
                iv.setImageResource(R.anim.loadinganim);
                break;
            case 1:
                iv.setImageResource(R.anim.loadinganimb);
                break;
        }

    }
    public void setload(String text){
        tv.setText(text);
    }
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true for back with a repeat count of 0 stops back from cancelling the
            // dialog. All other keys get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }

    };

    @Override
    public void show() {
        super.show();
        // The handler belongs to the calling thread's looper. The 10 ms delay makes start run
        // after the window has been shown, which an AnimationDrawable needs before it will play.
        new Handler(){
        }.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingAnimationDrawable = (AnimationDrawable) iv.getDrawable();
                mLoadingAnimationDrawable.start();
            }
        },10);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cast assumes the image resource is an AnimationDrawable.
        mLoadingAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mLoadingAnimationDrawable.stop();
    }
}
