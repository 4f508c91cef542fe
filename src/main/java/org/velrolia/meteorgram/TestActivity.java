/*
 * Displays the main3 layout and sets its DropBar (id dropBar) to progress 3.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main3);

		DropBar progrB = (DropBar) findViewById(R.id.dropBar);
		progrB.setProgress(3);
	}

}
