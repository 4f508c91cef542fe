package org.velrolia.meteorgram;

import android.content.Context;
import android.os.AsyncTask;


public class GetActualLocationTask extends AsyncTask<Void, Void, UserLocation> {

	private PlacesSearchService placesSearchService;
	
	public GetActualLocationTask(Context context) {
		placesSearchService = PlacesSearchService.getInstance();
	}

	/**
	 * Blocks the calling thread until a location fix arrives, then resolves it to a user location.
	 */
	public UserLocation getActualLocationSync() {
		return doInBackground();
	}

	@Override
	protected UserLocation doInBackground(Void... params) {
		// blockingGet waits here for the location source (precise, else IP, saved or default) to emit.
		return (UserLocation) placesSearchService.observeUserLocation(LocationService.LocationOptions.lowPower()).blockingGet();
	}

}
