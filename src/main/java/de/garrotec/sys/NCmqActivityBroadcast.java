package de.garrotec.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zenrevan.ActivityTracker;
import de.zenrevan.BuildFlags;
import de.zenrevan.MqService;

public class NCmqActivityBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The service singleton is obtained before the intent is handled, but only when this build
		// flag is set.
		if (BuildFlags.initOnBroadcast)
			MqService.getInstance();
		if (intent != null) {

			ActivityTracker.onFenceIntent(intent);
		}
	}

}
