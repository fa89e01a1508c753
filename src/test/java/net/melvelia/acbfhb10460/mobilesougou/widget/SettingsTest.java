/*
 * Drives the "me" screen, the settings screen with its sleep-timer dialog and the feedback screen
 * under Robolectric, clicking views and checking the activities they start, toasts, shared
 * preferences and the timer task. The sleep timer keeps its task and timer in static fields of
 * DingShiDialog, which outlive each test instance. So tearDown cancels them, and a pending run
 * can't stop services or finish screens in a later test. openTimer stores the shown dialog in the
 * shared dialog field, which later steps read.
 */
package net.melvelia.acbfhb10460.mobilesougou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.melvelia.acbfhb10460.mobilesougou.AppHost;
import net.melvelia.acbfhb10460.mobilesougou.FanKuiAct;
import net.melvelia.acbfhb10460.mobilesougou.MeAct;
import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.SetAct;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tests of the 我的 channel: MeAct, SetAct with the sleep timer (DingShiDialog), FanKuiAct. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	/**
	 * Set only by openTimer and replaced on each open, so it always holds the most recently shown
	 * sleep-timer dialog.
	 */
	private DingShiDialog dialog;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Cancelling both the timer and the task, then clearing the static field, keeps a
		// scheduled run from firing after this test ends.
		if (DingShiDialog.task != null) {
			DingShiDialog.timer.cancel();
			DingShiDialog.task.cancel();
			DingShiDialog.task = null;
		}
	}

	@Test
	public void meChannelOpensScreensAndChecksForUpdate() {
		MeAct me = Robolectric.buildActivity(MeAct.class).setup().get();
		assertEquals(DownloadManagerActivity.class.getName(), clickAndNextStarted(me, R.id.me_layout_mydown));
		assertEquals(SetAct.class.getName(), clickAndNextStarted(me, R.id.me_layout_set));
		assertEquals(FanKuiAct.class.getName(), clickAndNextStarted(me, R.id.me_layout_fankui));

		me.findViewById(R.id.me_layout_update).performClick();
		assertEquals("正在检测", ShadowToast.getTextOfLatestToast());
		// The toast stays "正在检测" through 2999 ms and changes at the 3000th, pinning the update
		// check to three seconds of main-looper time.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertEquals("正在检测", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimerStopsMusicAndClosesEveryScreenAfterDelay() {
		// Index 2 in the six-row list is "20分钟", so the settings screen must show that label and
		// check row 2 on start.
		prefs("sound_dingshisp").edit().putInt("dingshi_index", 2).commit();
		MeAct me = Robolectric.buildActivity(MeAct.class).setup().get();
		me.findViewById(R.id.me_layout_set).performClick();
		// Building SetAct from the intent MeAct started ties both screens to one flow, so both can
		// later be checked as finishing.
		SetAct set = Robolectric.buildActivity(SetAct.class, shadowOf(me).getNextStartedActivity()).setup().get();
		assertEquals("20分钟", closeTime(set));

		openTimer(set);
		ListView lv = dialog.lv;
		assertEquals(6, lv.getChildCount());
		for (int i = 0; i < 6; i++) {
			View row = lv.getChildAt(i);
			assertEquals(new String[] { "关闭", "10分钟", "20分钟", "30分钟", "60分钟", "90分钟" }[i],
					((TextView) row.findViewById(R.id.dingshi_item_time)).getText().toString());
			assertEquals(i == 2, row.findViewById(R.id.dingshi_item_check).getVisibility() == View.VISIBLE);
		}

		// before and after bracket the click, so the scheduled time must fall within 600000 ms (10
		// × 60000) of the click.
		long before = System.currentTimeMillis();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		long after = System.currentTimeMillis();
		AppHost.idle();
		assertFalse(dialog.isShowing());
		assertEquals("10分钟", closeTime(set));
		assertEquals(1, prefs("sound_dingshisp").getInt("dingshi_index", -1));
		TimerTask first = DingShiDialog.task;
		long at = first.scheduledExecutionTime();
		assertTrue(at >= before + 600000 && at <= after + 600000);

		openTimer(set);
		before = System.currentTimeMillis();
		dialog.lv.performItemClick(dialog.lv.getChildAt(3), 3, 3);
		after = System.currentTimeMillis();
		assertEquals("30分钟", closeTime(set));
		// TimerTask.cancel returns false once a task is already cancelled, so false proves that
		// choosing 30 minutes cancelled the 10-minute task.
		assertFalse("the 10-minute task is still pending", first.cancel());
		at = DingShiDialog.task.scheduledExecutionTime();
		// 1800000 ms is 30 × 60000.
		assertTrue(at >= before + 1800000 && at <= after + 1800000);
		assertNull(shadowOf(app).getNextStoppedService());

		// Calling run() fires the task on the test thread instead of waiting 30 minutes. It must
		// then stop MusicControlService, finish both screens and remove the saved index.
		DingShiDialog.task.run();
		assertEquals(MusicControlService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertTrue(me.isFinishing());
		assertFalse(prefs("sound_dingshisp").contains("dingshi_index"));
	}

	@Test
	public void togglesShowAndSaveTheirState() {
		// Only the middle toggle starts checked, so each click must flip the stored value. The
		// getBoolean default is the opposite of the expected value, so an unsaved key fails.
		prefs("sound_sp").edit().putBoolean("biantingbianxia", true).commit();
		SetAct set = Robolectric.buildActivity(SetAct.class).setup().get();
		int[] ids = { R.id.set_wifi_down, R.id.set_listen_down, R.id.set_duandianxuting };
		String[] keys = { "wifiautodown", "biantingbianxia", "duandianxuting" };
		for (int i = 0; i < 3; i++) {
			ToggleButton toggle = set.findViewById(ids[i]);
			assertEquals(i == 1, toggle.isChecked());
			toggle.performClick();
			assertEquals(i != 1, prefs("sound_sp").getBoolean(keys[i], i == 1));
		}
	}

	@Test
	public void timerCancelAndOffOnlySaveAndBackCloses() {
		// Index 4 is "60分钟"; cancel must leave both the preference and the label as they were.
		prefs("sound_dingshisp").edit().putInt("dingshi_index", 4).commit();
		SetAct set = Robolectric.buildActivity(SetAct.class).setup().get();
		openTimer(set);
		dialog.findViewById(R.id.dingshi_dia_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(4, prefs("sound_dingshisp").getInt("dingshi_index", -1));
		assertEquals("60分钟", closeTime(set));

		openTimer(set);
		dialog.lv.performItemClick(dialog.lv.getChildAt(1), 1, 1);
		TimerTask running = DingShiDialog.task;
		openTimer(set);
		// Row 0, "关闭", must cancel the running task, clear the static field, save 0 and stop no
		// service.
		dialog.lv.performItemClick(dialog.lv.getChildAt(0), 0, 0);
		AppHost.idle();
		assertFalse(dialog.isShowing());
		assertNull(DingShiDialog.task);
		assertFalse("the 10-minute task is still pending", running.cancel());
		assertEquals(0, prefs("sound_dingshisp").getInt("dingshi_index", -1));
		assertEquals("关闭", closeTime(set));
		assertNull(shadowOf(app).getNextStoppedService());

		set.findViewById(R.id.set_back).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void feedbackCapsLinesSubmitsAndGoesBack() {
		FanKuiAct fk = Robolectric.buildActivity(FanKuiAct.class).setup().get();
		EditText text = fk.findViewById(R.id.fankui_edit);
		assertEquals("请您对我们的应用提出宝贵的意见与建议", text.getHint().toString());

		// Four lines are accepted silently, while appending a fifth is rejected whole with a
		// toast, which caps the text at four lines.
		text.setText("一\n二\n三\n四");
		assertNull(ShadowToast.getTextOfLatestToast());
		text.append("\n五");
		assertEquals("一\n二\n三\n四", text.getText().toString());
		assertEquals("已超过制定字数", ShadowToast.getTextOfLatestToast());

		button(fk, "提交").performClick();
		assertEquals("已提交，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		button(fk, "返回").performClick();
		assertTrue(fk.isFinishing());
	}

	@Test
	public void feedbackDropsTheCharacterTypedBeforeTheCursor() {
		FanKuiAct fk = Robolectric.buildActivity(FanKuiAct.class).setup().get();
		EditText text = fk.findViewById(R.id.fankui_edit);
		text.setText("一\n二\n三\n四");
		text.setSelection(1);
		// A newline inserted mid-text is undone too, and the cursor moves to the end, offset 7 for
		// this text.
		text.getText().insert(1, "\n");
		assertEquals("一\n二\n三\n四", text.getText().toString());
		assertEquals(text.length(), text.getSelectionStart());
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so successive calls each see the
	 * activity their own click started.
	 */
	private String clickAndNextStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void openTimer(SetAct set) {
		set.findViewById(R.id.set_dingshiguanbi).performClick();
		AppHost.idle();
		// getLatestDialog returns the last dialog shown; asserting isShowing catches a click that
		// opened nothing.
		dialog = (DingShiDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	private String closeTime(SetAct set) {
		return ((TextView) set.findViewById(R.id.set_close_time)).getText().toString();
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	private Button button(Activity activity, String label) {
		return find((ViewGroup) activity.getWindow().getDecorView(), label);
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text equals label. It returns
	 * null when there is none, so a missing button fails the test with a NullPointerException at
	 * the click.
	 */
	private Button find(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup) {
				Button found = find((ViewGroup) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
