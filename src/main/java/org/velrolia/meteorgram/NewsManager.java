/*
 * Fetches news from the server only when news was last seen more than three days ago. It picks the
 * first item whose id is not yet seen and broadcasts it to application listeners. seeNews shows an
 * item in a dialog with a link button and records its id and the current time in AppState, which
 * restarts the three-day wait.
 */
package org.velrolia.meteorgram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.velrolia.meteorgram.common.NewsTO;

public class NewsManager {
	private AladinApplication application;
	private AppState appState;

	public NewsManager(AladinApplication application, AppState appState) {
		this.application = application;
		this.appState = appState;
	}

	public void doNews() {
		Calendar calendar = Calendar.getInstance();
		// Example: if news was last seen five days ago, the cutoff three days ago is later, so a
		// fetch starts; if seen two days ago, nothing runs.
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		if(appState.newsLastSeen.before(calendar.getTime())) {
			new GetNewsTask().execute(appState);
		}
	}

	public void seeNews(final NewsTO news, final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.news, null);
		TextView textView = (TextView) view.findViewById(R.id.newsText);
		textView.setText(news.text);
		textView = (TextView) view.findViewById(R.id.newsTitle);
		textView.setText(news.title);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
		builder.setPositiveButton(news.positiveButtonText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the item's URL with an ACTION_VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(news.positiveButtonUrl));
				activity.startActivity(intent);
			}
			
		});
		if(news.negativeButtonText!=null){
			builder.setNegativeButton(news.negativeButtonText, null);
		}
		builder.create().show();
		// Recording the id stops GetNewsTask from picking this item again; the state is then
		// saved.
		appState.newsSeenIds.add(news.id);
		appState.newsLastSeen = new Date();
		appState.saveState(activity);
	}
	
	private class GetNewsTask extends AsyncTask<AppState, Void, NewsTO> {


		@Override
		protected NewsTO doInBackground(AppState... params) {
			long startTime = System.currentTimeMillis();
			AppState appState = params[0];
			List<NewsTO> news = ServerConnector.getNews();
			
			NewsTO retNews = null;
			// Takes the first unseen item in server order; an empty list, which getNews returns on
			// failure, gives null.
			for (NewsTO newsTO : news) {
				if(appState.newsSeenIds.contains(newsTO.id)) {
				}
				else{
					retNews = newsTO;
					break;
				}
			}
			// Delay unseen news so that at least five seconds pass before it is shown
			if(retNews!=null) {
				// Example: if the request took 1200 ms, the task sleeps 3800 more; an interrupt
				// ends the wait early.
				long realTime = System.currentTimeMillis() - startTime;
				if(realTime<5000) {
						try {Thread.sleep(5000 - realTime);} catch (InterruptedException e) {}
				}
			}
			return retNews;
		}

		@Override
		protected void onPostExecute(final NewsTO newsTO) {
			super.onPostExecute(newsTO);
			// Null means nothing unseen or a failed fetch, so no event is dispatched.
			if(newsTO!=null) {
				application.dispatchApplicationEvent(new ApplicationEventDispatcher() {
					
					@Override
					public void dispatch(ApplicationListener listener) {
						listener.onNews(NewsManager.this, newsTO);
					}
				});
			}
		}
		
		
	}
}
