/*
 * Lets the user search stored places by typing and pick one as the forecast location. Each text
 * change queries PlacesSearchService and refills the list. While the places database is still
 * being prepared, searches give nothing and a progress view shows; onPlacesLoaded hides it and
 * reruns the search. Picking a place, or the current-location entry, adds it to the preset
 * locations if absent, selects it in AppState and finishes with RESULT_OK.
 */
package org.velrolia.meteorgram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velrolia.meteorgram.common.NewsTO;
import org.velrolia.meteorgram.common.PlaceTO;

public class NewLocationActivity extends AppCompatActivity implements ApplicationListener {

	/**
	 * Dialog id for the alert shown when a search yields a null list.
	 */
	private static final int DIALOG_ERROR_SEARCH_PLACES = 0;
	protected static final int MESSAGE_TEXT_CHANGED = 0;
	/**
	 * Sentinel row, matched by identity in the click handler, that triggers a location lookup
	 * instead of using a stored place.
	 */
	private PlaceTO currentLocationPlace;
	private ArrayAdapter<PlaceTO> resultListAdapter;
	private EditText placeInput;
	private AppState appState;
	PlacesSearchService placesSearchService;
	private TextChangeListener textChangeListener;
	private View progress;

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up on every resume; onPlacesLoaded uses it, and it is set whenever the activity
		// is registered as a listener.
		progress = this.findViewById(R.id.progress);
		if(appState.databasePrepairing) {
			progress.setVisibility(View.VISIBLE);
		}
		else{
			progress.setVisibility(View.GONE);
		}
		// Paired with removal in onPause, so events arrive only between resume and pause.
		AladinApplication.getInstance().addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AladinApplication.getInstance().removeListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appState = AppState.getAppState(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		placesSearchService = new PlacesSearchService(appState, this);

		currentLocationPlace = new PlaceTO();
		currentLocationPlace.name = getString(R.string.currentLocation);
		currentLocationPlace.areaName = getString(R.string.currentLocationDescription);
		
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.new_location);
		placeInput = (EditText) findViewById(R.id.placeInput);
		textChangeListener = new TextChangeListener();
		placeInput.addTextChangedListener(textChangeListener);
		
		resultListAdapter = new PlacesAdapter();
		ListView resultsList = (ListView) findViewById(R.id.results);
		resultsList.setAdapter(resultListAdapter);
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				PlaceTO item = resultListAdapter.getItem(position);
				// Identity check: only the sentinel object itself takes this branch, not a place
				// with equal fields.
				if (item == currentLocationPlace) {
					new GetActualLocationTask(NewLocationActivity.this) {
						
						@Override
						protected void onPostExecute(UserLocation result) {
							PlaceTO to = new PlaceTO();
							// The new location is named after the typed search text, not the place
							// found.
							to.name = placeInput.getText().toString();
							to.latitude = result.getLonLatPoint().getLat();
							to.longitude = result.getLonLatPoint().getLon();
							UserLocation fromPlaceTO = UserLocation.getFromPlaceTO(to);
							returnResult(fromPlaceTO);
						}
					}.execute();
				} else {
					UserLocation fromPlaceTO = UserLocation.getFromPlaceTO(item);
					returnResult(fromPlaceTO);
				}
			}
		});
	}

	private void returnResult(UserLocation userLocation) {
		// contains relies on UserLocation equality, so an existing location is not added twice,
		// and the list is re-sorted only after an addition.
		if(!appState.userConfiguration.presetLocations.contains(userLocation)) {
			appState.userConfiguration.presetLocations.add(userLocation);
			Collections.sort(appState.userConfiguration.presetLocations);
		}
		// Even the current-location entry is stored as a fixed location with actualUserLocation
		// cleared.
		appState.userConfiguration.actualUserLocation = false;
		appState.userConfiguration.userLocation = userLocation;
		setResult(RESULT_OK);
		finish();
	}

	public void refreshResultList(List<PlaceTO> places, String find) {
		resultListAdapter.clear();
		// On null the list stays cleared and the error dialog opens without notifying the adapter.
		if (places == null) {
			showDialog(DIALOG_ERROR_SEARCH_PLACES);
			return;
		} else {
			// Offer the current location when nothing matches the typed text
			if (find.length() > 0 && places.isEmpty()) {
				resultListAdapter.add(currentLocationPlace);
			}

			for (PlaceTO newFound : places) {
				resultListAdapter.add(newFound);
			}

		}
		resultListAdapter.notifyDataSetChanged();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ERROR_SEARCH_PLACES:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_search_places);
			builder.setPositiveButton(android.R.string.ok, null);
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class PlacesAdapter extends ArrayAdapter<PlaceTO> {
		static final int LAYOUT = R.layout.place_list_item;

		private class RowHolder {
			TextView place;
			TextView area;
		}

		private PlacesAdapter() {
			super(NewLocationActivity.this, LAYOUT , new ArrayList<PlaceTO>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaceTO place = getItem(position);
			RowHolder rowHolder;
			View row;
			// Rows are inflated only when no recycled view is passed; recycled rows reuse the
			// RowHolder kept in their tag, so findViewById runs once per row.
			if (convertView == null) {
				row = getLayoutInflater().inflate(LAYOUT, parent, false);
				rowHolder = new RowHolder();
				rowHolder.place = (TextView) row.findViewById(R.id.text1);
				rowHolder.area = (TextView) row.findViewById(R.id.text2);
				row.setTag(rowHolder);
			} else {
				row = convertView;
				rowHolder = (RowHolder) row.getTag();
			}
			rowHolder.place.setText(place.name);
			rowHolder.area.setText(place.areaName);
			return row;
		}

	}

	@Override
	public void onPlacesLoaded() {
		progress.setVisibility(View.GONE);
		// Reruns the search for text typed during preparation, since those searches returned an
		// empty list.
		textChangeListener.afterTextChanged(placeInput.getText());
	}
	@Override
	public void onNews(NewsManager newsmanager, NewsTO newsTO) {
		
	}
	
	private class TextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable txt) {
			List<PlaceTO> newFound;
			// Example: typing "ab" while the database is preparing gives an empty list with find
			// length 2, so only the current-location entry is shown; empty text gives an empty
			// list and no entry.
			if (txt.toString().length() > 0) {
				if(appState.databasePrepairing) {
					newFound = Collections.emptyList();
				}
				else{
					newFound = placesSearchService.searchPlaces(txt.toString());
				}
			} else {
				newFound = Collections.emptyList();
			}
			refreshResultList(newFound, txt.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}
}
