package org.velrolia.meteorgram;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.velrolia.lib.partnerproxy.PartnerProxy;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ForecastServer;
import stubs.IpLocationServer;

/** Steps of the forecast tests: the stand-in servers, a clean app start, waiting on Rx work. */
public final class ForecastSteps {

    private ForecastSteps() {
    }

    /**
     * Before the app starts (@LazyApplication): the stand-in servers, up and reporting no IP
     * location, and none of the app's static singletons left by an earlier test of this sandbox
     * (a stale AppState skips the places import; LocationService keeps its first app's context;
     * PartnerProxy counts only its first init; androidx.startup and WorkManager keep the first app).
     */
    public static void cleanStart() {
        ForecastServer.start().setDown(false);
        IpLocationServer.start().reportNothing();
        AppState.instance = null;
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
        ReflectionHelpers.setStaticField(PartnerProxy.class, "instance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // and no earlier app's PartnerProxy left observing the process-wide ProcessLifecycleOwner
        ReflectionHelpers.setField(ProcessLifecycleOwner.get().getLifecycle(), "observerMap", new FastSafeIterableMap<>());
    }

    /**
     * A fresh process: androidx.startup attaches ProcessLifecycleOwner (a process singleton) to
     * this test's app, with no activity of an earlier test counted as started.
     */
    static void freshProcessLifecycle() {
        LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "startedCounter", 0);
        ReflectionHelpers.setField(process, "resumedCounter", 0);
        ReflectionHelpers.setField(process, "pauseSent", true);
        ReflectionHelpers.setField(process, "stopSent", true);
        ((LifecycleRegistry) process.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    /** A connected, validated Wi-Fi network, which Robolectric's device does not report by itself. */
    public static void onWifi(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    /** Bounded polling: Rx runs on background schedulers and posts to the main looper. */
    static void await(String what, BooleanSupplier condition) {
        await(what, condition, 300);
    }

    public static void await(String what, BooleanSupplier condition, int polls) {
        for (int i = 0; i < polls && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static MeteorgramActivity startMainScreen() {
        return Robolectric.buildActivity(MeteorgramActivity.class).setup().get();
    }

    static ForecastViewModel.ScreenState shown(MeteorgramActivity main) {
        return (ForecastViewModel.ScreenState) new ViewModelProvider(main).get(ForecastViewModel.class).getForecast().getValue();
    }

    static ForecastData shownForecast(MeteorgramActivity main) {
        ForecastViewModel.ScreenState state = shown(main);
        return state == null ? null : state.forecast;
    }

    static String title(MeteorgramActivity main) {
        CharSequence title = main.getSupportActionBar().getTitle();
        return title == null ? null : title.toString();
    }
}
