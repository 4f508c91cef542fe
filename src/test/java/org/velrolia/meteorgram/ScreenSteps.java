package org.velrolia.meteorgram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps shared by the place and consent tests: waiting on Rx work, the main screen's loads, results. */
final class ScreenSteps {

    private ScreenSteps() {
    }

    static void await(String what, BooleanSupplier condition) {
        ForecastSteps.await(what, condition);
    }

    /**
     * Waits until the main screen's current load has ended (with a forecast or an error), then
     * shows the progress bar by hand: only a new load that ends hides it again.
     */
    static void markMainScreenIdle(MeteorgramActivity main) {
        ForecastViewModel model = new ViewModelProvider(main).get(ForecastViewModel.class);
        await("first load ends", () -> Boolean.FALSE.equals(model.getLoading().getValue()));
        main.findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    static void awaitMainScreenReloaded(MeteorgramActivity main) {
        await("main screen loads again", () -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** The intent the activity started last for a result; its screen is built by the caller. */
    static Intent nextStarted(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("a screen was started for a result", started != null);
        return started.intent;
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue("finished", finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
