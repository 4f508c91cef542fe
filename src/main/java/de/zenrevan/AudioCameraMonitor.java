/*
 * Turns audio-mode changes and camera availability into call-type events for TrackingController.
 * start() creates both listeners and an empty availability map, then registers the listeners on
 * the application's main executor; stop() unregisters them. Every mode change is forwarded as a
 * cell event and every camera change is stored in the map. Each then calls updateCallState to
 * choose between a plain and a video OTT call. stAddSample contributes nothing to a sample.
 */
package de.zenrevan;

import android.hardware.camera2.CameraManager;
import android.media.AudioManager;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;

import java.util.HashMap;
import java.util.Map;

public class AudioCameraMonitor
             extends BaseStateListener
          implements DeviceConstants
{
    public static String TAG = "NCsysStateDevAudio";
    public ModeListener modeListener;
    public CameraListener cameraCallback;
    /**
     * Maps a camera id to its Boolean availability; it stays null until start() runs.
     */
    public Map cameraAvailability;

    // During an OTT call, the call counts as video call as soon as any camera is in use
    public final void updateCallState() {
        if (TrackingController.get().getGroup() != CallType.OTT_CALL
            &&  TrackingController.get().getGroup() != CallType.OTT_VIDEO_CALL
        ) {
            return;
        }
        try {
            // Once one camera reads false, allAvailable stays false, and a null value also counts
            // as false. For {"0": TRUE, "1": FALSE} the event is OTT_VIDEO_CALL, and an empty map
            // gives OTT_CALL.
            boolean allAvailable = true;
            for (Object key : cameraAvailability.keySet()) {
                if (allAvailable)  allAvailable = Boolean.TRUE.equals(cameraAvailability.get((String) key));
            }
            TrackingController.get().onGroupEvent(allAvailable ? CallType.OTT_CALL : CallType.OTT_VIDEO_CALL);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    public class ModeListener implements AudioManager.OnModeChangedListener {
        @Override
        public void onModeChanged(int i) {
            Logger.info(TAG, "Current mode = "+i);
            TrackingController.get().onCellEvent(i);
            updateCallState();
        }
    }

    public class CameraListener extends CameraManager.AvailabilityCallback {
        @Override
        public void onCameraAvailable(String cameraId) {
            cameraAvailability.put(cameraId, Boolean.TRUE);
            updateCallState();
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            cameraAvailability.put(cameraId, Boolean.FALSE);
            updateCallState();
        }
    }

    @Override
    public void start() {
        modeListener = new ModeListener();
        cameraCallback = new CameraListener();
        // The map must exist before registration, because the camera manager reports the current
        // state of known cameras to a newly registered callback right away.
        cameraAvailability = new HashMap();
        DeviceServices.getAudioManager().addOnModeChangedListener(
            DeviceServices.getApplication().getMainExecutor(),
            modeListener
        );
        DeviceServices.getCameraManager().registerAvailabilityCallback(
            DeviceServices.getApplication().getMainExecutor(),
            cameraCallback
        );

    }

    @Override
    public void stop() {
        DeviceServices.getAudioManager().removeOnModeChangedListener(modeListener);
        DeviceServices.getCameraManager().unregisterAvailabilityCallback(cameraCallback);
    }

    @Override
    public void stAddSample(SampleSink parent, DeviceState state) {

    }
}
