/*
 * Lets the user type a latitude, longitude and optional name, checks them, and hands back a MANUAL
 * place to the caller as an activity result. ManualLocationContract starts this screen and turns
 * the returned intent back into a ManualLocationResult. putInto writes the place under the "place"
 * extra and fromBundle reads it back from that same key, so the two must stay in step.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

public class ManualLocationActivity extends BasePermissionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_location);
		final ManualLocationActivity activity = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.manualLocation);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(v -> onBackPressed());

		final Button okButt = (Button) findViewById(R.id.save);
		final EditText latEdit = (EditText) findViewById(R.id.latitudeEdit);
		final EditText lonEdit = (EditText) findViewById(R.id.longitudeEdit);
		final EditText nameEdit = (EditText) findViewById(R.id.nameEdit);

		// Both fields are parsed before anything is checked, so each bad field gets its own error
		// mark. A comma is accepted as the decimal separator: "48,15" becomes 48.15f. If either
		// parse fails, lat or lon stays null and the click only shows the error marks.
		okButt.setOnClickListener(v -> {
			Float lat = null;
			Float lon = null;

			try{
				lat =  Float.parseFloat(latEdit.getText().toString().replace(",","."));
			}catch(Exception ex){
				latEdit.setError("Bad value");
			}
			try{
				lon =  Float.parseFloat(lonEdit.getText().toString().replace(",","."));
			}catch(Exception ex){
				lonEdit.setError("Bad value");
			}
			String name = nameEdit.getText().toString().trim();
			// A blank or whitespace-only name falls back to the manualLocation string.
			if(name.isEmpty()){
				name = getString(R.string.manualLocation);
			}
			if(lat != null && lon != null){

				// LonLatPoint takes longitude first, then latitude.
				if(!PlacesSearchService.isInBounds( new LonLatPoint(lon, lat))){
					Toast.makeText(activity, R.string.manual_out_of_range, Toast.LENGTH_LONG).show();
				}else{

					PlaceTO place = new PlaceTO();
					place.placeType = PlaceTO.PlaceType.MANUAL;
					place.name = name;
					place.areaName = getString(R.string.manual_areaName);
					place.latitude = lat;
					place.longitude = lon;
					ManualLocationResult result = new ManualLocationResult();
					result.place = place;
					Intent intent = new Intent();
					result.putInto(intent);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		});
	}


	public static class ManualLocationContract extends androidx.activity.result.contract.ActivityResultContract<Void, ManualLocationResult> {

		@Override
		@NonNull
		public Intent createIntent(@NonNull Context context, Void input) {
			return new Intent(context, ManualLocationActivity.class);
		}

		@Override
		public ManualLocationResult parseResult(int resultCode, @Nullable Intent intent) {

			// A null intent gives a null result; otherwise the place is read from the intent's
			// extras.
			return intent == null ? null : ManualLocationResult.fromBundle(intent.getExtras());
		}
	}

	public static class ManualLocationResult {
		public PlaceTO place;

		public static ManualLocationResult fromBundle(Bundle bundle) {
			ManualLocationResult settings = new ManualLocationResult();
			settings.place = (PlaceTO) bundle.getSerializable("place");
			return settings;
		}

		/**
		 * Only called from the save button's handler, just before setResult.
		 */
		private void putInto(Intent intent) {
			intent.putExtra("place", place);
		}
	}
}
