/*
 * Runs the app's start flow under Robolectric and prints what the main screen ends up showing,
 * with no assertions. LoadAct is set up first, and its next started Intent is replayed to build
 * MainActivity. The test then waits for popAdapter and runs the queued service starts. Only after
 * that does it read the channel tabs, the bottom bar and the categories carried by mTuiJianIntent.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.melvelia.acbfhb10460.mobilesougou.entity.CategoryInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: LoadAct, then MainActivity as LoadAct's Intent opens it, then the
 * music service that MainActivity starts; prints what the main screen shows. Run with
 * mvn test -Dtest=AppStart (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		// One second of main-looper time lets LoadAct's posted work run, so the Intent it starts
		// is recorded before getNextStartedActivity reads it.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(load).getNextStartedActivity()).setup().get();
		// popAdapter is filled off the main thread, so the views read below are only complete once
		// it is non-null.
		AppHost.waitFor(() -> main.popAdapter != null);
		AppHost.runStartedServices();

		StringBuilder out = new StringBuilder("\n== main screen ==\n");
		// channels and labels are matched by index: entry i of each belongs to the same tab.
		int[] channels = { R.id.channel1, R.id.channel2, R.id.channel3 };
		int[] labels = { R.id.textView1, R.id.textView2, R.id.textView3 };
		for (int i = 0; i < 3; i++) {
			out.append("channel ").append(((TextView) main.findViewById(labels[i])).getText())
					.append(main.findViewById(channels[i]).getVisibility() == View.VISIBLE ? ": shown" : ": hidden")
					.append(main.mCurTabId == channels[i] ? ", current" : "").append('\n');
		}
		out.append("bottom bar: ")
				.append(((TextView) main.findViewById(R.id.main_bottom_songname)).getText())
				.append(", played ")
				.append(((TextView) main.findViewById(R.id.main_bottom_count)).getText()).append('\n');
		// The SoundInfo handed to the 推荐 screen lives in mTuiJianIntent's extra under
		// MainActivity.Data, so reading it shows the categories as loaded.
		SoundInfo info = (SoundInfo) main.mTuiJianIntent.getSerializableExtra(MainActivity.Data);
		for (CategoryInfo category : info.getCategoryList()) {
			out.append("推荐 category: ").append(category.getName()).append(" (")
					.append(category.getAudioFiles().size()).append(" tracks)\n");
		}
		System.out.println(out);
	}
}
