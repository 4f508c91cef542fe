/*
 * Handles menu clicks by item id: ids 10 to 13 open a companion app listed in two string arrays,
 * 21 opens the About screen, and each click is then passed to the listener if one was given. If
 * the companion app cannot be started, a dialog offers its store page.
 */
package org.velrolia.meteorgram;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.velrolia.meteorlib.About;

/**********************************
 * Where selections in the menu are dealt with
 */
public class MeteorListClickListener implements AdapterView.OnItemClickListener, MeteorGlobalConstants {

	Context context;
	MenuListener listener;

	public MeteorListClickListener(Context c, MenuListener lsnr){
		this.context = c;
		listener = lsnr;
	}

	public Context getContext(){
		return this.context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The item id picks the action, not the position; other ids only reach the listener.
		switch((int)id)
		{
			case 10: doAppDialogAction(0); break;
			case 11: doAppDialogAction(1); break;
			case 12: doAppDialogAction(2); break;
			case 13: doAppDialogAction(3); break;
			case 21: launchAbout(); break;
			default:
				break;
		}
		if(listener != null)
			listener.menuItemClicked((int)id, pos);
	}

	private void launchAbout(){
		Intent i = new Intent(context, About.class);
	    context.startActivity(i);
	}

	private void doAppDialogAction(int idx) {
		// Both arrays are read at the same idx, so their entries must line up; idx 1 takes the
		// second entry of each.
		String pack = getContext().getResources().getStringArray(R.array.appDialogPackages)[idx];
		String cls = getContext().getResources().getStringArray(R.array.appDialogActivities)[idx];
		String myPackName = getContext().getApplicationContext().getPackageName();
		
		// Entries naming this app's own package are skipped, compared ignoring case.
		if(pack != null && myPackName != null && !myPackName.equalsIgnoreCase(pack))
		{
			try{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// The class entry is relative to the package: package "a.b" and class "Main" give
				// "a.b.Main".
				intent.setComponent(new ComponentName(pack, pack+"."+cls));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.getContext().startActivity(intent);
			}catch(Exception ee){
				//Could not launch intent. Presumably app is not installed. Launch market preview dialog
				openMarketPreview(pack);
			}

		}		
	}
	
	private void openMarketPreview(final String pack){
		 LayoutInflater factory = LayoutInflater.from(getContext());
		 final View view = factory.inflate(R.layout.market_preview, null);
		 final AlertDialog dlg = new AlertDialog.Builder(getContext())    
		   	.setTitle(R.string.market_preview_title).setView(view)
		   	.setNeutralButton(R.string.mp_btn_download, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If no app handles the market URI, startActivity throws and the toast is
						// shown instead.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)); 
						try { 
							getContext().startActivity(intent); 
						} catch (Throwable t) { 
							Toast.makeText(getContext(), R.string.noplay, Toast.LENGTH_SHORT).show(); 
						}												
					}
		   	 }).create();
		 dlg.show();
	}

	/**
	 * Told the id and position of a click after this class has acted on it.
	 */
	public static interface MenuListener{
		public abstract void menuItemClicked(int id, int position);
	}
}
