package de.garrotec.sys;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import de.zenrevan.DeviceServices;
import de.zenrevan.Logger;
import de.zenrevan.MqService;
import de.zenrevan.ObjectList;
import de.zenrevan.SampleListenerReceiver;
import de.zenrevan.SampleSink;
import de.zenrevan.SerialStore;
import de.zenrevan.ThreadPools;
import de.zenrevan.TrackingController;
import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.garrotec.sys.CallLog.CallRecord;

import java.util.concurrent.ExecutorService;

/**
 * Monitors phone call state changes.
 */
public class CallStateMonitor extends SampleListenerReceiver implements
		DeviceConstants {

	private static final String TAG = "NCsysStateDevCall2";

	/**
	 * The three statics are written on the handler thread and read by stAddSample on another
	 * thread, hence volatile.
	 */
	private static volatile long callSampleTime;

	private static volatile CallRecord lastEndedCall;

	private static volatile CallRecord callToWrite;

	private boolean listening;

	/** Single thread for call state handling */
	private final ExecutorService callExecutor
			= ThreadPools.newFixedPool(TAG, 1);

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(final int state, final String number) {

			// Android reports the current state once right after registration. That first callback
			// is skipped so it is not treated as a change.
			if (!listening) {
				listening = true;
			} else {

				// The time is taken before queueing so that queue delay does not shift it.
				final long now = System.currentTimeMillis();
				callExecutor.execute(new Runnable() {
					@Override
					public void run() {
						handleState(now, state, number);
					}
				});
			}
		}

	};

	private final SerialStore callFile;

	/** New monitor */
	public CallStateMonitor() {
		super();
		callFile = new SerialStore(TAG);
		restoreCalls();
	}

	private void removeStaleCalls() {
		// Iterates backwards so removeAt does not skip the next element. Records are dropped once
		// the later of startTime and lastSeen is over 3,600,000 ms (one hour) old.
		for (int i = TrackingController.get().getCallRecords().size() - 1; i >= 0; i--) {
			final CallRecord c = (CallRecord) TrackingController.get().getCallRecords()
					.get(i);
			final long chkTm = Math.max(c.startTime, c.lastSeen);
			if ((System.currentTimeMillis() - chkTm) > (60 * 60 * 1000L)) {
				TrackingController.get().getCallRecords().removeAt(i);
			}
		}
	}

	private CallRecord findCall(final String phoneNum) {
		if (TrackingController.get().getCallRecords().isEmpty()) {
			return null;
		}
		for (int i = 0; i < TrackingController.get().getCallRecords().size(); i++) {
			final CallRecord c = (CallRecord) TrackingController.get().getCallRecords()
					.get(i);
			if (c.number.equals(phoneNum)) {
				return c;
			}
		}
		return null;
	}

	private void updateCalls(final String phoneNum, final long ts) {
		// A call counts as concurrent with others when more than one record is stored.
		final boolean hasOthers = TrackingController.get().getCallRecords().size() > 1;
		for (int i = 0; i < TrackingController.get().getCallRecords().size(); i++) {
			final CallRecord c = (CallRecord) TrackingController.get().getCallRecords()
					.get(i);
			c.setHasOthers(hasOthers);
			if (c.number.equals(phoneNum)) {
				c.setEndTime(ts);
			}
		}
	}

	private void handleState(final long tm, final int state,
			final String phoneNum) {
		removeStaleCalls();
		PhoneCallState callState;
		// States outside the table map to null.
		if ((state >= 0) && (state < PhoneCallState.getTable().size())) {
			callState = (PhoneCallState) PhoneCallState.getTable().get(state);
		} else {
			callState = null;
		}
		final TrackingController controller = TrackingController.get();
		final String num = phoneNum == null ? "" : phoneNum;
		Logger.debugFormat(TAG, "%s - %s",
				num, callState);
		try {
			if (callState.isIdle()) {
				controller.setCallActive(false);
				updateCalls(num, tm);
				final CallRecord endedCall = findCall(num);
				// The ended call becomes the comparison base for the next new record.
				lastEndedCall = endedCall;
			} else {
				controller.trigger(tm,
						callState.isOffhook() ? TaskTrigger.CALL_HOOK
								: TaskTrigger.CALL_RING);
				controller.setCallActive(true);
				// Ringing always creates a record. Off-hook reuses the record for the same number,
				// for example when an incoming call is answered, and otherwise creates one.
				final CallRecord existingCall = callState.isOffhook() ? findCall(num)
						: null;
				if (existingCall == null) {
					final CallRecord o = new CallRecord(lastEndedCall,
							callState.isOffhook(), num, tm);
					TrackingController.get().getCallRecords().add(o);
					lastEndedCall = null;
				} else {
					existingCall.setLastSeen(tm);
				}
			}
		} finally {
			if (callState.isIdle()) {
				callToWrite = lastEndedCall;
				// stAddSample emits the call only for a sample with exactly this time.
				callSampleTime = tm;
				controller.onTimedSample(tm, TaskTrigger.CALL_FINISH);
				/*
				 * in case there are multiple immediate calls
				 */
				if (!TrackingController.get().getCallRecords().isEmpty()) {
					for (int i = 0; i < TrackingController.get().getCallRecords()
							.size(); i++) {
						final CallRecord o = (CallRecord) TrackingController.get().getCallRecords()
								.get(i);
						// Every other record left in the store gets its own sample with a fresh
						// time. The store is then reset.
						if (o != lastEndedCall) {
							callToWrite = o;
							callSampleTime = System.currentTimeMillis();
							controller.onTimedSample(callSampleTime,
									TaskTrigger.CALL_FINISH);
						}
					}
					callSampleTime = 0;
					TrackingController.get().getCallRecords().reset(true);
					controller.setCallActive(false);
				}

			}
			// Persisted after every event, so a restarted process can pick up open calls through
			// restoreCalls.
			persistCalls(TrackingController.get().getCallRecords());
		}
	}

	private void restoreCalls() {
		if (callFile != null && callFile.exists()) {
			try {
				final Object iValue = callFile.readUnchecked();
				if (iValue != null) {
					final ObjectList obj = (ObjectList) iValue;
					TrackingController.get().setCallRecords(obj);
					if (obj.size() > 0) {
						// Restored open calls mean a call may still be in progress.
						TrackingController.get().setCallActive(true);
					}

				}
			} catch (final Exception e) {
				Logger.debug(TAG,
						"Error while reading the calls NCsysHlpSerialData file"); //$NON-NLS-1$
			}
		}
	}

	private void persistCalls(final ObjectList obj) {
		if (callFile == null) {
			return;
		}
		callFile.write(obj);
	}

	/** @see PhoneCallState#getTable() */
	public int getStateInt(final String state) {
		// Values must match the order of PhoneCallState.getTable(); unknown names give 3.
		switch (state) {
		case "IDLE":
			return 0;
		case "RINGING":
			return 1;
		case "OFFHOOK":
			return 2;
		default:
			return 3;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		MqService.getInstance();
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		try {
			final String state = intent.getExtras().getString(
					TelephonyManager.EXTRA_STATE);
			final String number = intent.getExtras().getString(
					TelephonyManager.EXTRA_INCOMING_NUMBER);
			// With READ_CALL_LOG granted, the system sends this broadcast once without and once
			// with the number. Only the copy with the number is handled.
			if (number == null
					&& DeviceServices
							.hasPermission(DeviceServices.Permission.READ_CALL_LOG)) {
				Logger.debug(TAG,
						"skipped empty number");
				return;
			}

			Logger.debug("State", state);

			final long tm = System.currentTimeMillis();
			final TrackingController controller = TrackingController.get();
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					if (state != null) {
						handleState(tm, getStateInt(state), number);
					}
				}
			};
			// If the controller is not ready yet, handling is retried after 500 ms instead of
			// going to the executor.
			if (controller == null) {
				ThreadPools.scheduleDelayed(500L, "callStateRunnable", r);
			} else {
				callExecutor.execute(r);
			}
		} catch (final Exception e) {
			Logger.error(TAG,
					e.getMessage());
		}
	}

	@Override
	public void stAddSample(final SampleSink result,
			final DeviceState sysState) {
		if ((callToWrite != null) && callSampleTime == sysState.getTime()) {
			Logger.debug("garrotec _mwrtData",
					(callToWrite != null && callToWrite.number != null ? callToWrite.number
							: ""));
			result.addSample(sysState, CallLog.toCallEntry(callToWrite));
			// Cleared so the call is emitted into only one sample.
			callToWrite = null;
		}
	}

	@Override
	public void start() {
		if (listening) {
			return;
		}
		// Records restored from the file are kept; only an empty store is cleared.
		if (TrackingController.get().getCallRecords().size() > 0) {
			return;
		}
		TrackingController.get().getCallRecords().clear();
	}

	@Override
	public void stop() {
		if (listening) {
			listening = false;
		}
	}

}
