package net.melvelia.acbfhb10460.mobilesougou.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that takes no bindings; subclasses do their work in onStart.
 */
public class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Null refuses every bind; clients can only start the service.
		return null;
	}
}
