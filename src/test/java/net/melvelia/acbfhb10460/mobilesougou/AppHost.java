package net.melvelia.acbfhb10460.mobilesougou;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.melvelia.acbfhb10460.mobilesougou.a.FileUtile;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import b.a.d.AppConnect;
import webhost.WebHost;

/**
 * What the device and the system give the app in a run here: the replacement web host, mounted
 * external storage, the manifest's permissions, the running task, the decoder's media info, and
 * the services that the app starts.
 */
public class AppHost {

	public static WebHost webHost;

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private static int startId;

	public static void setUp() throws Exception {
		// Built once per JVM and reused; its logs are cleared for each run.
		if (webHost == null) {
			webHost = new WebHost(new File("stubs/webhost/data"));
		}
		webHost.useAsProxy();
		webHost.getLogs().clear();
		services.clear();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Grants every permission the manifest asks for, so the app's permission checks pass.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// A single task with MainActivity on top is what the app sees when it asks for running
		// tasks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Every data source reports 120000 ms (two minutes) and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		// state that outlives one run inside the JVM
		ServerConfig.isActiveOpen = 1;
		AppConnect.getInstance(app).setBalance(0);
		PlayerAct.handler = null;
		PlayerAct.mHandler = null;
		SongListAct.handler = null;
		// Empties external storage, so no file from an earlier run is seen.
		delete(new File(FileUtile.SD_PATH));
	}

	/**
	 * Runs the services that the app has started since the last call, as the system does.
	 */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			// One controller per service class, so a second start reaches the same instance, as
			// with a running service. create runs only once.
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			// Each start gets a new, larger id. Idling after each start runs the work it posted
			// before the next intent.
			controller.withIntent(intent).startCommand(0, ++startId);
			idle();
		}
	}

	public static <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		return controller == null ? null : type.cast(controller.get());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds; threads of the app run meanwhile.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fifteen seconds of wall time, not looper time, because the app's own threads need real
		// time to finish.
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Children go before their directory, since File.delete fails on a directory that is not
	 * empty.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
