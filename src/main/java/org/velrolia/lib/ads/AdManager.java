/*
 * Keeps one process-wide ad manager that fetches an ad list from a server, downloads and unpacks
 * each ad's zip into its own cache directory, stores the resulting AdConfig as JSON in shared
 * preferences, and decides when to launch the ad activity. initialize must run first: until it
 * sets initialized, fetchAds, onMainActivityStart and showNextAd do nothing. onMainActivityStart
 * counts sessions and triggers fetchAds when the refresh interval has passed; the response flows
 * into processAdsResponse, which rebuilds the ad list and queues zip downloads whose results
 * handleZipResponse records. showNextAd launches the highest-priority eligible ad, and the shared
 * config is changed under the instance lock by the synchronized methods.
 */
package org.velrolia.lib.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.lib.FileUtil;
import org.velrolia.lib.HttpUtils;
import org.velrolia.lib.SslConfigurer;

public class AdManager {

    /**
     * Receives change notifications and log output; every call into it goes through the protected
     * wrappers at the end of the class, which swallow anything it throws.
     */
    public interface AdListener {
        void onAdsChanged();
        void logInfo(String message);
        void logError(String message, Throwable ex);
        void logEvent(String message, Object... parms);
    }

    /**
     * Created eagerly and filled in by initialize rather than replaced, so getInstance returns the
     * same object before and after initialization.
     */
    private static AdManager instance = new AdManager();

    private Context context;
    private OkHttpClient client;
    private File cacheDir;
    /**
     * Default of 86,400,000 ms (24 hours); initialize always overwrites it with its argument.
     */
    private long refreshIntervalMillis = 24 * 60 * 60 * 1000;
    /**
     * 1,800,000 ms (30 minutes); a gap longer than this between two onMainActivityStart calls
     * counts as a new session.
     */
    private final long sessionTimeoutMillis = 30 * 60 * 1000;

    public AdManager() {
    }

    /**
     * Set only as the last step of initialize, so if any earlier step throws it stays false and
     * the public entry points return at once.
     */
    private boolean initialized;
    private AdListener listener;
    private String appId;
    private String instanceId;
    private int appVersion;
    private String baseUrl;
    private SharedPreferences prefs;
    private AdConfig config;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Passes nulls so initialize derives the app id from the package name, the version from
     * package info, builds its own client and uses the files/ads directory, with a 24-hour
     * refresh.
     */
    public static void initializeDefault(Context context,  OkHttpClient client, String baseUrl, AdListener adListener) {
        initialize(context, null, null, client, null, 24*60*60*1000, baseUrl, adListener);
    }

    public static void initialize(Context context, String appId, Integer appVersion,  OkHttpClient client, File cacheDir, long refreshIntervalMillis, String baseUrl, AdListener adListener) {
        try {
            if (appId == null || appId.length() == 0) {
                appId = context.getPackageName();
            }

            if (baseUrl == null) {
                baseUrl = "https://ads.example";
            }

            if (appVersion == null) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo pInfo = null;

                    pInfo = packageManager.getPackageInfo(context.getPackageName(),0);
                    appVersion = pInfo.versionCode;
                } catch (Exception err) {
                }
                if (appVersion == null) {
                    appVersion = 0;
                }
            }


            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                SslConfigurer.configure(builder);
                client = builder.build();
            }

            if (cacheDir == null) {
                cacheDir = new File(context.getFilesDir(), "ads");
            }

            instance.appId = appId;
            instance.context = context;
            instance.client = client;
            instance.cacheDir = cacheDir;
            instance.refreshIntervalMillis = refreshIntervalMillis;
            instance.appVersion = appVersion;
            instance.baseUrl = baseUrl;
            // prefs must be assigned before loadConfig, which reads the stored JSON from it.
            instance.prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

            FileUtil.openDir(cacheDir.toString());
            // A missing or unparsable stored config yields null and is replaced by a fresh one, so
            // config is non-null once initialization gets past this point.
            instance.config = instance.loadConfig();
            if (instance.config == null) {
                instance.config = createConfig();
            }
            // Computed once here and sent with every fetch.
            instance.instanceId = instance.getInstanceId();

            // The listener is assigned only near the end, so logError in the catch below reports
            // an earlier failure only to a listener left by a previous initialize call.
            instance.listener = adListener;
            instance.initialized = true;
        } catch (Exception ex) {
            instance.logError("Ad manager initialization error", ex);
        }
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * Reads the id from HttpUtils each time using the stored context, so it needs initialize to
     * have set context.
     */
    public String getInstanceId() {
        return HttpUtils.getInstallId(context);
    }

    /**
     * Sends an asynchronous GET to baseUrl + "/ads" describing the app, locale and screen; lang
     * carries the country code and lang2 the language code, and screenSize is width x height such
     * as "1080x1920". The result is handled on OkHttp's callback thread.
     */
    public void fetchAds() {
        if (!initialized) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // HttpUrl.parse returns null for an unparsable base URL, in which case newBuilder throws
        // NullPointerException to the caller.
        HttpUrl url = HttpUrl.parse(baseUrl + "/ads").newBuilder()
                .addQueryParameter("app", appId)
                .addQueryParameter("appVersion", "" + appVersion)
                .addQueryParameter("instanceId", instanceId)
                .addQueryParameter("lang", context.getResources().getConfiguration().locale.getCountry())
                .addQueryParameter("lang2", context.getResources().getConfiguration().locale.getLanguage())
                .addQueryParameter("density", displayMetrics.densityDpi + "")
                .addQueryParameter("screenSize", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses and parse errors leave the stored ads untouched.
                if (response.isSuccessful()) {
                    try {
                        String adsJson = response.body().string();
                        GetAdsResponse adsResponse = GsonProvider.getGson().fromJson(adsJson, GetAdsResponse.class);
                        processAdsResponse(adsResponse);
                    } catch (Exception err) {
                        // mozna kdyz prijde blba odpoved?
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Copies each entry under dir in 1 KB chunks; entries whose canonical path does not start with
     * dir plus a separator, such as "../x", are skipped.
     */
    private void unzip(File dir,  InputStream inputStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream);
        byte[] buffer = new byte[1024];
        // The trailing separator keeps a sibling such as "ads/abc2" from passing as inside
        // "ads/abc".
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            File newFile = new File(dir, ze.getName());
            // skip entries that would land outside the target directory
            if (!newFile.getCanonicalPath().startsWith(dirPath)) {
                continue;
            }
            if (ze.isDirectory()) {
                if (!newFile.isDirectory()) {
                    newFile.mkdirs();
                }
            } else {
                // Parents are created here because an archive may list files without separate
                // directory entries.
                newFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
            }
        }
        zis.close();
    }

    /**
     * Counts every download attempt, successful or not; only success moves the ad to ACTIVE, so a
     * failure keeps its previous state. An id no longer in the config, for example after a newer
     * list dropped it, is ignored.
     */
    private synchronized void updateAdState(String adId, boolean success) {
        AdConfig config = getConfig();
        if (config == null) {
            return;
        }
        Map<String, Ad> ads = config.asdAsIdMap();
        Ad ad = ads.get(adId);
        if (ad == null) {
            return;
        }
        ad.incContentLoadCount();
        if (success) {
            ad.setState(Ad.AdState.ACTIVE);
        }
        saveConfig();
        notifyAdsChanged();
    }

    /**
     * Network failures go to the empty onFailure, leaving the ad's state and load count unchanged
     * until a later processAdsResponse retries it.
     */
    private void downloadAd(final Ad ad) {
        ad.getId();
        HttpUrl adZipUrl = null;
        adZipUrl = HttpUrl.parse(ad.getZipUrl());
        Request.Builder builder = new Request.Builder();
        HttpUrl url = adZipUrl.newBuilder().build();
        Request getRequest = builder.url(url).build();
        client.newCall(getRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                handleZipResponse(ad, response);
            }
        });
    }

    /**
     * A non-2xx response or any exception while preparing or unpacking counts as a failed attempt;
     * the response is closed on every path.
     */
    private synchronized void handleZipResponse(Ad ad, Response response) {
        if (!response.isSuccessful()) {
            updateAdState(ad.getId(), false);
            int code = response.code();
            response.close();
            return;
        }
        try {
            File adCacheDir = prepareAdDir(cacheDir, ad.getId());
            unzip(adCacheDir, response.body().byteStream());
            updateAdState(ad.getId(), true);
        } catch (Exception err) {
            updateAdState(ad.getId(), false);
        } finally {
            response.close();
        }
    }

    /**
     * The ad id becomes a directory name and is rejected if its canonical path leaves adsDir, for
     * example the id "..". Old contents are deleted so files from a previous version don't mix
     * with the new archive.
     */
    private File prepareAdDir(File adsDir, String adId) {
        File adCacheDir = new File(adsDir, adId);
        if (!isInsideDir(adsDir, adCacheDir)) {
            throw new IllegalArgumentException("Invalid ad id: " + adId);
        }
        FileUtil.deleteDirectory(adCacheDir);
        adCacheDir.mkdir();
        return adCacheDir;
    }

    /**
     * The directory itself does not count as inside, and an IOException while resolving paths
     * answers false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static final String PREF_FILE_NAME = "org.velrolia.meteorlib.ads.PREF_FILE_NAME";
    private static final String PREF_SETTINGS = "org.velrolia.meteorlib.ads.PREF_SETTINGS";

    private synchronized AdConfig loadConfig() {
        String configJson = prefs.getString(PREF_SETTINGS, null);
        if (configJson == null) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(configJson, AdConfig.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Serialization or write errors are swallowed, leaving the previously stored JSON in place.
     */
    private synchronized void saveConfig() {
        try {
            Gson gson = GsonProvider.getGson();
            String configJson = gson.toJson(getConfig());
            prefs.edit().putString(PREF_SETTINGS, configJson).commit(); // neni apply, chceme corn zeby se ulozilo
        } catch (Exception ex) {
        }
    }

    /**
     * Takes the id map before clearing the list, so existing records are reused with their state
     * and counters, and unknown ids get a new DIRTY record. An ad is kept only if not expired, and
     * is then removed from the map; ids left in the map, whether absent from the response or
     * expired, get their directories deleted. Example: stored A and B, response A (same hash) and
     * C gives A reused, C created, B's directory removed.
     */
    private synchronized void processAdsResponse(GetAdsResponse getAdsResponse) {
        AdConfig config = getConfig();
        Map<String, Ad> adsById = config.asdAsIdMap();
        config.getAds().clear();
        for (AdTo adTo : getAdsResponse.getAds()) {
            Ad ad = adsById.get(adTo.getId());
            if (ad == null) {
                ad = createAd(adTo);
            }

            if (!ad.getHash().equals(adTo.getHash())) { // doslo k anu zaznamu v conf, pro jistotu ad totalne vyresetujem
                if (!ad.canDeleteContent()) { // current mozna bezi, nebo jinak nez dirty byl uz zkouseny
                    ad = createAd(adTo);
                }
            }
            if (!ad.isExpired()) {
                config.getAds().add(ad);
                adsById.remove(ad.getId());
            }
        }
        // Stamped before downloads finish so onMainActivityStart won't refetch until the interval
        // passes; the rebuilt config is not saved here but by the next saveConfig, such as after a
        // download completes.
        config.setLastUpdateDate();
        notifyAdsChanged();
        for (String s : adsById.keySet()) {
            deleteAdDir(s);
        }

        for (Ad ad : config.getAds()) {
            if (ad.shouldDownloadContent()) {
                downloadAd(ad);
            }
        }
    }

    /**
     * Same containment check as prepareAdDir, but an escaping id is skipped quietly instead of
     * throwing.
     */
    private synchronized void deleteAdDir(String adId) {
        File adCacheDir = new File(cacheDir, adId);
        adCacheDir.toString();
        if (!isInsideDir(cacheDir, adCacheDir)) {
            return;
        }
        FileUtil.deleteDirectory(adCacheDir);
    }

    /**
     * Copies the server fields into a new record in DIRTY state with the load date set to now.
     */
    private Ad createAd(AdTo adTo) {
        Ad ad = new Ad();
        ad.setId(adTo.getId());
        ad.setDateLoaded(new Date());
        ad.setValidFrom(adTo.getValidFrom());
        ad.setValidTo(adTo.getValidTo());
        ad.setZipUrl(adTo.getZipUrl());
        ad.setHash(adTo.getHash());
        ad.setWaitExecutions(adTo.getWaitExecutions());
        ad.setWaitSeconds(adTo.getWaitSeconds());
        ad.setDontShowIfAppsInstaled(adTo.getDontShowIfAppsInstaled());
        ad.setState(Ad.AdState.DIRTY);
        ad.setRecurent(adTo.isRecurent());
        ad.setPriority(adTo.getPriority());
        return ad;
    }

    /**
     * Setting the shown timestamp to now makes a first ad wait its waitSeconds from config
     * creation, as filterAds measures from this value.
     */
    private static AdConfig createConfig() {
        AdConfig adConfig = new AdConfig();
        adConfig.resetStartsFromLastAd();
        adConfig.setShownTimestamp(System.currentTimeMillis());
        return adConfig;
    }

    // vola se pri kazdem startu activity co ma spustit reklamu
    public synchronized void onMainActivityStart() {
        if (!initialized) {
            return;
        }
        try {
            AdConfig config = getConfig();
            long previousStarted = config.getStartedTimestamp();
            config.setNowAsStartedTimestamp();
            if (previousStarted + sessionTimeoutMillis < config.getStartedTimestamp()) {
                // odted uplynulo vice nez pul hodiny, mame novou session a zajima nas jen nova
                config.incStartsFromLastAd();
                int starts = config.getStartsFromLastAd();
                // i checknu ze tu mam fetch ja
                if (config.getLastUpdateDate() + refreshIntervalMillis < System.currentTimeMillis()) {
                    fetchAds();
                }
            }
            saveConfig();
        } catch (Exception ex) {
            logError("mainActivityStart dispaly error", ex);
        }
    }

    /**
     * Launches the first ad of the sorted list, then restarts the wait for all ads by resetting
     * the shown time and start count; a non-recurring ad becomes SHOWN, which filterAds excludes
     * because it is not ACTIVE.
     */
    public synchronized void showNextAd() {
        if (!initialized) {
            return;
        }
        try {
            AdConfig config = getConfig();
            if (config == null) {
                return;
            }
            config.toString();

            List<Ad> ads = filterAds(config);
            if (ads == null || ads.isEmpty()) {
                return;
            }

            Ad firstAd = ads.get(0);
            launchAdActivity(firstAd);

            config.setShownTimestamp(System.currentTimeMillis());
            config.resetStartsFromLastAd();
            if (!firstAd.isRecurent()) {
                firstAd.setState(Ad.AdState.SHOWN);
            }
            saveConfig();
        } catch (Exception ex) {
            logError("AD dispaly error", ex);
        }
    }

    /**
     * Keeps ACTIVE, unexpired ads whose window strictly contains now, whose waitSeconds is
     * strictly below the seconds since the last show, whose waitExecutions is met by the start
     * count, and whose listed apps are all absent. With waitSeconds 3600, an ad shown 3601 s ago
     * qualifies but 3600 s does not.
     */
    private List<Ad> filterAds(AdConfig config) {
        Date now = new Date();
        // Integer division truncates, so 1999 ms counts as 1 second.
        long secondsFromLastShow = (System.currentTimeMillis() - config.getShownTimestamp()) / 1000;
        List<Ad> ads = new ArrayList<>();
        for (Ad ad : config.getAds()) {
            if (ad.isExpired()) {
                continue;
            }
            if (ad.getState() != Ad.AdState.ACTIVE) {
                continue;
            }
            if (ad.getValidFrom().before(now) && ad.getValidTo().after(now)
                    && secondsFromLastShow > ad.getWaitSeconds()
                    && config.getStartsFromLastAd() >= ad.getWaitExecutions()) {
                if (areAppsNotInstalled(ad.getDontShowIfAppsInstaled())) {
                    ads.add(ad);
                }
            }
        }
        if (ads.isEmpty()) {
            return ads;
        }
        // Sorts by priority descending with null treated as 0; Collections.sort is stable, so
        // equal priorities keep config order.
        Collections.sort(ads, new Comparator<Ad>() { // chci prior descendig
            @Override
            public int compare(Ad lhs, Ad rhs) {
                Integer pLhs = lhs.getPriority();
                Integer pRhs = rhs.getPriority();
                if (pLhs == null) {
                    pLhs = 0;
                }
                if (pRhs == null) {
                    pRhs = 0;
                }
                return pRhs.compareTo(pLhs);
            }
        });
        return ads;
    }

    private boolean areAppsNotInstalled(Set<String> dontShowIfAppsInstaled) {
        // No listed apps means nothing can block the ad.
        if (dontShowIfAppsInstaled == null || dontShowIfAppsInstaled.isEmpty()) {
            return true;
        }
        for (String s : dontShowIfAppsInstaled) {
            if (isAppInstalled(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only NameNotFoundException is read as not installed.
     */
    private boolean isAppInstalled(String appId) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The activity receives the ad id and the cache root; FLAG_ACTIVITY_NEW_TASK is needed when
     * context is not an Activity.
     */
    private void launchAdActivity(Ad ad) {
        if (!initialized) {
            return;
        }
        if (ad == null) {
            return;
        }
        String adId = ad.getId();
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("ad-id", ad.getId());
        intent.putExtra("ads-path", cacheDir.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Exceptions from the listener are swallowed so a listener failure cannot abort config updates
     * or display.
     */
    protected void notifyAdsChanged() {
        if (listener != null) {
            try {
                listener.onAdsChanged();
            } catch (Exception e) {
            }
        }
    }

    protected void logInfo(String message) {
        if (listener != null) {
            try {
                listener.logInfo(message);
            } catch (Exception e) {
            }
        }
    }

    protected void logError(String message, Throwable ex) {
        if (listener != null) {
            try {
                listener.logError(message, ex);
            } catch (Exception e) {
            }
        }
    }

    protected void logEvent(String message, Object... parms) {
        if (listener != null) {
            try {
                listener.logEvent(message, parms);
            } catch (Exception e) {
            }
        }
    }

}
