package de.zenrevan;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import de.sellemex.data.impl.DeviceConstants;

import java.io.Serializable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Use getInstance. Every construction registers another scan receiver.
 */
public class MqService implements Serializable
{
	private static final boolean assertionsOff = true;
	/**
	 * Volatile, so double-checked locking in getInstance publishes a fully built instance.
	 */
	public static volatile MqService INSTANCE;

    public final ThreadPoolExecutor nioExecutor;
    public Runnable nioTask;
	public final ThreadPoolExecutor scanExecutor;
	public Runnable mscTask;
	public BroadcastReceiver scanReceiver;

	public MqService() {
		Logger.debug("NCMqSrv", "initialization");

		this.scanExecutor = ThreadPools.newSerialPool("NCmqSrv");
		this.nioExecutor = ThreadPools.newSerialPool("NCmqSrv");

		this.nioTask = () -> {
            Logger.info("NCmqSrv", "Executing _mNioRun ");
			TrackingController.get().runNioUpload();
		};
		// Calls checkLoop whenever it runs. The flags only control logging.
		this.mscTask = () -> {
		    TrackingController controller = TrackingController.get();
		    if(controller.isMscEnabled() && !controller.isLoopActive()) {
                Logger.info("NCmqSrv", "Executing _mMscRun ");
            }

			controller.checkLoop();
		};

		this.scanReceiver = new ScanResultsReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		DeviceServices.getApplication().registerReceiver(scanReceiver, filter);

		// Starts the sampler only when a controller exists that is not yet ready.
		if(TrackingController.isInitialized() && !TrackingController.get().isReady() && TrackingController.getSampler() != null) {
			TrackingController.getSampler().start();
		}
	}

	public static MqService getInstance() {
		if (INSTANCE == null) {
            synchronized (MqService.class) {
            	if (INSTANCE == null) {
                    INSTANCE = new MqService();
                }
            }
        }
		return INSTANCE;
	}

	/**
	 * Returns false when there is no controller. Otherwise triggers a WORKER task.
	 */
	public boolean scheduleWorker()
	{
		TrackingController controller = TrackingController.get();
		if (controller == null)
		{
			return false;
		}

		controller.trigger(-1L, DeviceConstants.TaskTrigger.WORKER);
		return true;
	}

	/**
	 * Returns false without a controller. Each task is submitted only when its flag allows it.
	 */
	public boolean runTasks() {
		Logger.debug("NCMqSrv","execute()");
		if(!assertionsOff && !TrackingController.isInitialized()) {
			throw new AssertionError();
		} else {
			TrackingController instance = TrackingController.get();
			if (instance == null) {
				return false;
			}

			if(instance.isMscEnabled() && !instance.isLoopActive()) {
			    this.scanExecutor.execute(this.mscTask);
			}

			if(instance.isNioDue()) {
			    this.nioExecutor.execute(this.nioTask);
			}

			return true;
		}
	}
}
