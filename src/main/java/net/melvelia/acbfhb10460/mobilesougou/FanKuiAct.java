/*
 * Feedback screen with a text box held to four displayed lines and a submit action that shows a
 * thanks toast. It adds itself to the application's shared activity list in onCreate and removes
 * itself in onDestroy, so those two calls must stay paired.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;

public class FanKuiAct extends Activity {
	SoundApplication app;

	EditText text;

	Button tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		app = (SoundApplication) getApplication();
		app.getActivityList().add(this);
		initView();
	}

	private void initView() {
		
		
		text = (EditText) findViewById(R.id.fankui_edit);
		
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// getLineCount counts wrapped display lines, not newline characters. Calling
				// setText below fires this watcher again, so one character is dropped on each pass
				// until only four lines remain.
				if (text.getLineCount() >4) {
					
					String content = s.toString(); 
					
					//获取字符开始：光标定位
					int cursor_start = text.getSelectionStart();
					int cursor_end=text.getSelectionEnd();
					// If the cursor is collapsed inside the text, the character before it is
					// removed: "abcd" with the cursor at 2 becomes "a" + "cd" = "acd". In any
					// other case, such as a cursor at the end or a selection, the last character
					// is removed.
					if(cursor_start==cursor_end&&cursor_start<content.length()&&cursor_start>=1){
						String head=content.substring(0, cursor_start-1);
					
						String tail = content.substring(cursor_start);
					  content=head+tail;
					}else {
					 content = s.toString().substring(0, s.length() - 1);
					}
					text.setText(content);
					// The cursor always goes to the end of the text, not to where the deletion
					// happened.
					text.setSelection(text.getText().length());
					Toast.makeText(FanKuiAct.this, "已超过制定字数", Toast.LENGTH_LONG).show();
				}
			}

		});
		text.setHint("请您对我们的应用提出宝贵的意见与建议");
		
		
	}

	/**
	 * Shows a thanks toast and does not read the text that was entered.
	 */
	public void tijiao(View view){
		Toast.makeText(this, "已提交，感谢您的反馈", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The View parameter lets this overload act as a click handler. It closes the screen through
	 * Activity.finish().
	 */
	public void finish(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.getActivityList().remove(this);
	}
}
