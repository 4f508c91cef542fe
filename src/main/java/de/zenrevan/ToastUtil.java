package de.zenrevan;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short on-screen notes for debug runs (TrackingController: "tracking started"/"stopped").
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Shows the text as a short toast on the main thread; does nothing without an application.
     */
    public static void showToast(final String text) {
        final Application app = DeviceServices.getApplication();
        if (app == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
