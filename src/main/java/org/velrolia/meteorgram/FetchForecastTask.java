/*
 * Fetches forecast data for a configuration's location on a background thread, showing a
 * cancelable spinner dialog meanwhile. The result, which may be null, then goes to a
 * ForecastDataChangeListener. The dialog exists only if a non-null context was given, and
 * onPostExecute dismisses it before notifying. The listener must be set before the result arrives,
 * or the result is dropped.
 */
package org.velrolia.meteorgram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.EnumSet;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.MeteogramParameter;

public class FetchForecastTask extends AsyncTask<UserConfiguration, Integer, ForecastData> {

	private static MLogger logger = MLog.getInstance(FetchForecastTask.class);

	private ProgressDialog progressDialog;
	private ForecastDataChangeListener forecastDataChangeListener;
	private Context context;

	public FetchForecastTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (context != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(context.getText(R.string.fetchDialog_title));
			progressDialog.setMessage(context.getText(R.string.fetchDialog_message));
			progressDialog.setCancelable(true);
			// Any exception from showing the dialog is swallowed so the fetch still starts.
			try {
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected ForecastData doInBackground(UserConfiguration... params) {
		// Only the first configuration is used; calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return doFetchForecast(params[0].userLocation);
	}

	private ForecastData doFetchForecast(UserLocation userLocation) {
		// The live service fetches every parameter; a failed fetch gives null.
		return (ForecastData) ForecastService.getInstance().fetchForecast(userLocation, true).toMaybe().onErrorComplete().blockingGet();
	}

	/**
	 * Runs the fetch and the completion step synchronously on the caller's thread, skipping
	 * onPreExecute, so no dialog is created.
	 */
	public void executeInSameThread(UserConfiguration forecastConfiguration) {
		onPostExecute(doInBackground(forecastConfiguration));
	}

	@Override
	protected void onPostExecute(ForecastData result) {
		super.onPostExecute(result);
		logger.debug("onPostExecute() thread=" + Thread.currentThread() + ", progressDialog=" + progressDialog);
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (forecastDataChangeListener != null) {
			forecastDataChangeListener.forecastDataChanged(result);
		}
	}

	public void setForecastDataChangeListener(ForecastDataChangeListener forecastDataChangeListener) {
		this.forecastDataChangeListener = forecastDataChangeListener;
	}

}
