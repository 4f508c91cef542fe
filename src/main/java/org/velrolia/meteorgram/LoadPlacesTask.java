/*
 * Loads the places database on a background thread. It then marks the database as ready and no
 * longer preparing in AppState, saves that state and dispatches onPlacesLoaded to application
 * listeners.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.os.AsyncTask;

public class LoadPlacesTask extends AsyncTask<Void, Void, Void> {

	public static final String TAG = "LoadPlacesTask";
	private Activity callingActivity;

	public LoadPlacesTask(Activity callingActivity) {
		this.callingActivity = callingActivity;
	}

	


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after loadPlacesToDb returns, so the flags change only once the
		// load has finished.
		AppState appState = AppState.getAppState(callingActivity);
		appState.databaseReady = true;
		appState.databasePrepairing=false;
		appState.saveState(callingActivity);
		
		AladinApplication.getInstance().dispatchApplicationEvent(new ApplicationEventDispatcher() {
			
			@Override
			public void dispatch(ApplicationListener listener) {
				listener.onPlacesLoaded();
			}
		});
	}




	@Override
	protected Void doInBackground(Void... params) {
		PlacesSearchService placesSearchService = new PlacesSearchService(AppState.getAppState(callingActivity), callingActivity);
		placesSearchService.loadPlacesToDb();
		return null;
	}

}
