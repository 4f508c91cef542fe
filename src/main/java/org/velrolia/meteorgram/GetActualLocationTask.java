package org.velrolia.meteorgram;

import android.content.Context;
import android.os.AsyncTask;

import org.velrolia.meteorgram.common.aladin.LonLatPoint;

public class GetActualLocationTask extends AsyncTask<Void, Void, UserLocation> {

	private PlacesSearchService placesSearchService;
	
	public GetActualLocationTask(Context context) {
		placesSearchService = new PlacesSearchService(AppState.getAppState(context), context);
	}

	/**
	 * Blocks the calling thread until a location fix arrives, then resolves it to a user location.
	 */
	public UserLocation getActualLocationSync() {
		return doInBackground();
	}

	@Override
	protected UserLocation doInBackground(Void... params) {
		// blockingGet waits here for the location source to emit.
		LonLatPoint point = LocationService.getInstance().getLocationSafe().blockingGet();
		return placesSearchService.getUserLocation(point);
	}

}
