package de.garrotec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.garrotec.data.impl.NCqdImplStateIOE;
import de.garrotec.tool.NCmqAppTool;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Higher level interface.  This interface can be used from all platforms.
 */
@SuppressWarnings("unused")
public final class NCmqHelper {

    /* -----------------------------------------------------------------------------------------------
     * Constants
     * ----------------------------------------------------------------------------------------------- */
    private static final String TAG = "NCmqHelper";

    /** Build time. */
    public static final Date BUILD_DATE;
    public static final String BUILD = "6.5.2";
    public static final String BUILD_DATE_STR = "2025-10-09 16:17:19";

    /** True if running on Android Oreo or later. */
    public static final boolean BUILD_IS_GE_OREO = u0.c_2;

    /** Flag to control start of initialisation. */
    private static final boolean FLAG_INIT_STANDARD = false;

    /** Delay in ms for posted initialisation and configuration tasks. */
    public static final long TM_INIT_DELAYED_MS = 50;

    /** Key used to request permissions. */
    public static final int PERMISSION_REQ_CODE = 111;

    /* -----------------------------------------------------------------------------------------------
     * Class-Specific Attributes
     * ----------------------------------------------------------------------------------------------- */
    private static Handler _sHandlerInit;

    /** Custom icon for foreground service notification. */
    private static Icon _sNfIcon;

    /**
     * Holds the OR of the results of the cnf* calls. start() and cnfFinish() pass it to d() and
     * reset it to false, so each batch starts from false.
     */
    private static boolean _sFlgCnf;

    /* -----------------------------------------------------------------------------------------------
     * Static Initialization
     * ----------------------------------------------------------------------------------------------- */
    static {
        // Locale.ROOT keeps parsing independent of the device locale. If parsing fails, BUILD_DATE
        // falls back to class-load time, so it is never null.
        Date bd;
        try {
            bd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(BUILD_DATE_STR);
        } catch (Throwable ignored) {
            bd = new Date();
        }
        BUILD_DATE = bd;
    }


    /* -----------------------------------------------------------------------------------------------
     * Methods
     * ----------------------------------------------------------------------------------------------- */
    /** Private constructor to prevent instantiation. */
    private NCmqHelper() {
    }

    /** Getter for notification icon. */
    public static Icon _getNfIcon() {
        return _sNfIcon;
    }


    /** Used to execute preparation task. */
    private static <SBG extends NCmqSrvMgr, SAD extends NCmqSrvDevAct, SJ extends NCmqSrvJob> void _prepare(
            Application           i_app,
            String                i_kMqSdk,
            String                i_kAppSession,
            Class<SBG>            i_srvMgr,
            Class<SAD>            i_actDlg,
            Class<SJ>             i_srvJob) {

        // Prepare framework
        try {
            t0.a(i_kAppSession, new t0.k(i_srvMgr, i_actDlg, i_srvJob));
            q.a("MCsrvCtrl", "initialized");
        } catch (Throwable t) {
            // Errors are only logged. prepare has already returned when this runs, so callers
            // never see them.
            q.a(TAG, t);
        }
    }


    /* -----------------------------------------------------------------------------------------------
     * Initialization
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Initializes the MQ SDK.<br>
     * Must be called only once.
     * @param i_app           The Application object
     * @param i_kMqSdk        Object used to signal MQ SDK to work
     * @param i_kAppSession   An App specific authorization key. The framework will use this key.
     * @param i_actDlg   Activity of user dialog
     * @param <SAD>           Implementation of NCmqSrvDevAct
     */
    public static <SAD extends NCmqSrvDevAct> void prepareNoBackground(
            Application           i_app,
            String                i_kMqSdk,
            String                i_kAppSession,
            Class<SAD>            i_actDlg) {
        prepare(i_app,
                i_kMqSdk,
                i_kAppSession,
                null,
                i_actDlg,
                null);
    }


    /**
     * Initializes the MQ SDK without any delivered service, activity or job.<br>
     * Must be called only once.
     * @param i_app           The Application object
     * @param i_kMqSdk        Object used to signal MQ SDK to work
     * @param i_kAppSession   An App specific authorization key. The framework will use this key.
     */
    public static void prepareNoBackground(
            Application           i_app,
            String                i_kMqSdk,
            String                i_kAppSession) {
        prepare(i_app,
                i_kMqSdk,
                i_kAppSession,
                null,
                null,
                null);
    }


    /**
     * Initializes the MQ SDK.<br>
     * Must be called only once.
     * @param i_app           The Application object.
     * @param i_kMqSdk        Object used to signal MQ SDK to work.
     * @param i_kAppSession   An App specific authorization key. The framework will use this key.
     * @param i_srvMgr   Service of the delivered BackGround-Service Manager
     * @param i_actDlg   Activity of the delivered dialogs
     * @param i_srvJob Job of the delivered BackGround-Job (if required)
     * @param <SBG>           SBG  Implementation of NCmqSrvMgr
     */
    public static <SBG extends NCmqSrvMgr, SAD extends NCmqSrvDevAct, SJ extends NCmqSrvJob> void prepare(
            Application           i_app,
            String                i_kMqSdk,
            String                i_kAppSession,
            Class<SBG>            i_srvMgr,
            Class<SAD>            i_actDlg,
            Class<SJ>             i_srvJob) {

        // Checking parameters
        if (null == i_app || b0.c(i_kMqSdk) || b0.c(i_kAppSession)) {
            // Checked synchronously, before any handler is created or task posted, so the caller
            // gets the exception directly.
            throw new IllegalArgumentException("MQ: Invalid paramters!");
        }

        // Check SDK key unless the application is already of type d
        if (!(i_app instanceof d)) {
            c.a(i_app, i_kMqSdk, BUILD);
        }
        // All posted configuration methods use this handler, so calling them before prepare throws
        // NullPointerException. A second prepare replaces the handler, but tasks already posted
        // still run on the main looper.
        _sHandlerInit = new Handler(Looper.getMainLooper());

        // Initializing
        Runnable ri = () -> _prepare(i_app,
                i_kMqSdk,
                i_kAppSession,
                i_srvMgr,
                i_actDlg,
                i_srvJob);

        // Runs on the main thread about 50 ms later, so prepare returns before _prepare runs.
        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }



    /* -----------------------------------------------------------------------------------------------
     * API external
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Used to start during <b>prepare</b>.
     * @param i_flgAok_DdefaultNok startup value
     */
    public static void start(final boolean i_flgAok_DdefaultNok) {

        Runnable ri = () -> {
            // When t0.y0() is false, e() is not called and this term contributes false.
            _sFlgCnf |= t0.y0() && t0.H0().e(i_flgAok_DdefaultNok);
            // Same hand-off as cnfFinish. Flags collected by earlier posted cnf* calls are
            // included and then cleared.
            t0.H0().d(_sFlgCnf);
            _sFlgCnf = false;
        };

        // This task uses the same handler and delay as the cnf* tasks, so all of them run in call
        // order. Calls made after this one fall into the next batch.
        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Used to activate CNF State during <b>prepare</b> or initialisation.
     */
    public static void cnfActivate() {
        Runnable ri = () -> {
            // Only adds to the pending flag. Nothing reaches d() until start() or cnfFinish()
            // runs.
            _sFlgCnf |= t0.y0() && t0.H0().e(true);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Used to deactivate CNF State after <b>prepare</b> or initialisation.
     */
    public static void cnfDeactivate() {
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().e(false);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Set active mode for 2nd bssid part.<br>
     * @param i_flgAokDafaultNok <ul>
     *      <li><tt>TRUE</tt>, Enable 2nd bssid part</li>
     *      <li><tt>FALSE</tt>, Disable 2nd bssid part</li>
     */
    public static void cnfActivate2ndBSSIDPart(final boolean i_flgAokDafaultNok) {
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().f(i_flgAokDafaultNok);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Activates/deactivates the online mode.<br>
     * @param i_flgActivate <ul>
     *      <li><tt>TRUE</tt>, activate online mode</li>
     *      <li><tt>FALSE</tt>, deactivate online mode</li>
     */
    public static void cnfSetOnlineMode(final boolean i_flgActivate) {
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().j(i_flgActivate);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Activates/deactivates latency measurement.
     */
    public static void cnfActivateLatency(final boolean i_flgAokDDONok) {

        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().g(i_flgAokDDONok);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Used to enable/disable background processing of sampling.
     * @param i_flgEnbleAokDefalyBNok <ul>
     *      <li><tt>TRUE</tt>, enable background processing</li>
     *      <li><tt>FALSE</tt>, disable background processing</li>
     *      </ul>
     */
    public static void cnfCapEnableBackground(final boolean i_flgEnbleAokDefalyBNok) {
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().c(i_flgEnbleAokDefalyBNok);;
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }



    /**
     * Used to set times for location request.
     * @param i_tmNormalLoc       normal location request
     * @param i_tmHighPriorityLoc high priority location request
     * @param i_tmMinMinAgeMs     minimum age of location measurement
     * @param i_tmMinNetChg       minimum time to next sampling after network change
     */
    public static void cnfSetLocTimes(final int i_tmNormalLoc,
                                      final int i_tmHighPriorityLoc,
                                      final int i_tmMinMinAgeMs,
                                      final int i_tmMinNetChg) {
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().a(i_tmNormalLoc, i_tmHighPriorityLoc, i_tmMinMinAgeMs, i_tmMinNetChg);
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }



    /**
     * Enabling foreground location service / updates.<br>
     * Posted like the other cnf* calls.
     * @param i_flgEnbleLocForeGroundServiceAokDefalyBNok - enable flag
     */
    public static void cnfEnableLocForeGroundService(final boolean i_flgEnbleLocForeGroundServiceAokDefalyBNok) {
        // Runs on the main thread in call order with the other posted cnf* calls. The next
        // start() or cnfFinish() hands it on.
        Runnable ri = () -> {
            _sFlgCnf |= t0.y0() && t0.H0().h(i_flgEnbleLocForeGroundServiceAokDefalyBNok);;
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Finish configuration.
     */
    public static void cnfFinish() {
        Runnable ri = () -> {
            // Covers only the cnf* calls made before cnfFinish. Those use the same handler and
            // delay, so they run before this task.
            t0.H0().d(_sFlgCnf);
            _sFlgCnf = false;
        };

        _sHandlerInit.postDelayed(ri, TM_INIT_DELAYED_MS);
    }


    /**
     * Used to pass a custom notification icon.
     * @param bmpIcon           - use null for using standard app icon.
     * @hide intern
     */
    public static void setNotificationIcon(Bitmap bmpIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Icon exists only from API 23. On older versions the call does nothing and any
            // earlier icon stays. A null bitmap clears the field, so _getNfIcon returns null.
            _sNfIcon = (bmpIcon == null) ? null : Icon.createWithBitmap(bmpIcon);
        }
    }


    /**
     * Opens a dialog about the app's doze behavior.
     * @param i_context - should be <tt>Activity</tt>!!!
     */
    public static void openDialogAppDozeBehavior(Context i_context, int i_sidMsg, int i_sidMsgTitle, int i_sidBt) {
        // The three arguments are string resource IDs. An unknown ID throws
        // Resources.NotFoundException.
        Resources resources = i_context.getResources();
        b4.a(i_context,
                resources.getString(i_sidMsg),
                resources.getString(i_sidMsgTitle),
                resources.getString(i_sidBt));
    }


    /**
     * Opens a dialog about the app's doze behavior.
     * @param i_context - should be <tt>Activity</tt>!!!
     */
    public static void openDialogAppDozeBehavior(Context i_context, String i_sMsg, String i_sMsgTitle, String i_sBt) {
        b4.a(i_context,
                i_sMsg,
                i_sMsgTitle,
                i_sBt);
    }



    /* -----------------------------------------------------------------------------------------------
     * CAP
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Used to check if this service is in <b>background status</b>.
     * @return <tt>TRUE</tt> - the status is <b>background</b>.<br>
     *         <tt>FALSE</tt> - the status is <b>foreground</b> or MQ not active.
     */
    public static boolean capIsBackGround() {
        // Short-circuits, so t0.H0() is not called when t0.y0() is false.
        return (t0.y0() && t0.H0().h());
    }

    /* -----------------------------------------------------------------------------------------------
     * Dangerous Permissions Handling
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Requests the default set of dangerous permissions.
     * @param i_activity - the UI thread running the permission request dialog
     */
    public static void requestPermissionsDefault(final Activity i_activity) {

        // Request
        if (null == i_activity) {
            throw new IllegalArgumentException("MQ: permission() needs a valid activity!");
        }

        // Request dynamic permissions
        c.a(i_activity,
                c.b.ACTIVITY_RECOGNITION,
                c.b.ACCESS_COARSE_LOCATION,
                c.b.ACCESS_FINE_LOCATION,
                c.b.ACCESS_BACKGROUND_LOCATION,
                c.b.READ_PHONE_STATE,
                c.b.READ_CALL_LOG);

    }


    /**
     * Requests the given dangerous permissions together with the default set.
     * @param i_activity - the UI thread running the permission request dialog.
     * @param i_sarPermissions - dangerous permission string to expand defaults base set
     *        <tt>android.Manifest.permission...</tt>
     */
    public static void requestPermissionsExt(final Activity i_activity, final String... i_sarPermissions) {

        // Request
        if (null == i_activity) {
            throw new IllegalArgumentException("MQ: permission() needs a valid activity!");
        }

        // Check input
        if (null == i_sarPermissions) {
            // Only an explicit null array reaches this check. A call with no arguments gives an
            // empty array, which passes.
            throw new IllegalArgumentException("MQ: permission() strings not specified!");
        }

        // Merge given permissions with defaults into a single array
        Set<String> temp = new HashSet<>(Arrays.asList(i_sarPermissions));
        // Every c.b constant is added, so the default set is always requested as well. Duplicates
        // collapse in the set.
        for (c.b p : c.b.values()) {
            temp.add(p.a);
        }
        // HashSet order is unspecified, so the request order may differ from the caller's order.
        String[] permissions = temp.toArray(new String[temp.size()]);

        // Request dynamic permissions
        c.a(i_activity, permissions);
    }


    /**
     * Requests exactly the given dangerous permissions.
     * @param i_activity - the UI thread running the permission request dialog.
     * @param i_sarPermissions - all dangerous permission string as:
     *        <tt>android.Manifest.permission...</tt>
     */
    public static void requestPermissionsManually(final Activity i_activity, final String... i_sarPermissions) {

        Set<String> temp = new HashSet<>();
        if (null == i_activity) {
            throw new IllegalArgumentException("MQ: permission() needs a valid activity!");
        }

        // Check input
        if (null == i_sarPermissions) {
            throw new IllegalArgumentException("MQ: permission() strings not specified!");
        }

        // The array is passed through unchanged, including duplicates, and no defaults are added.
        c.a(i_activity, i_sarPermissions);
    }



    /* -----------------------------------------------------------------------------------------------
     * Environment
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Used to set the environment config.
     * @param i_enEnvTarget - environment to set
     */
    public static void setEnvironment(final NCqdImplStateIOE.enEnv i_enEnvTarget) {
        t0.H0().a(i_enEnvTarget);
    }


    /**
     * Used to get current settings of client-sided environment config.
     * @return enEnvTarget as current setting
     */
    public static NCqdImplStateIOE.enEnv getEnvironment() {
        return t0.H0().p0();
    }



    /* -----------------------------------------------------------------------------------------------
     * Attributes
     * ----------------------------------------------------------------------------------------------- */

    /**
     * Reads the unique MQ ID of this device.
     * @return the unique ID as string or null if MQ not active.
     */
    public static String getMyID() {
        // Returns null instead of calling t0.H0() when t0.y0() is false.
        return (!t0.y0()) ? null : t0.H0().u();
    }

    /**
     * No operation.
     */
    public static void reconnect () {
    }


    /**
     * Deletes all locally stored data.
     */
    public static void dropMyData() {
        if (!t0.y0()) {
            return;
        }

        t0.H0().l();
    }


    /**
     * Initiates a request for a sample of the offered data immediately.
     */
    public static void newSample() {

        if (!t0.y0()) {
            return;
        }

        // N0().l() is called only when h() is false, and always before the sample request below.
        if (!t0.H0().h()) {
            if (null != t0.N0()) {
                t0.N0().l();
            }
        }

        t0.H0().b(-1L, de.garrotec.data.impl.a.j.EXTERNAL);
    }


    /**
     * Perform latency test now.
     */
    public static void latencyTest() {
        if (t0.y0()) {
            r3.j_2.a(false);
        }
    }



    /**
     * Register App-Tool.<br>
     * <b>Attention: No control about exclusive usage will be performed.</b><br>
     * @param i_appTool - object controlling operation
     * @return <tt>TRUE</tt> - registration was successful<br>
     *         <tt>FALSE</tt> - <tt>newTool</tt> was rejected for registration or MQ not active
     */
    public static boolean registerTool(final NCmqAppTool i_appTool) {
        // Returns false without calling t0.H0() when t0.y0() is false.
        return (!t0.y0() ? false : t0.H0().a(i_appTool));
    }


    /**
     * Unregister App-Tool<br>
     * <b>Attention: No control about exclusive usage will be performed.</b><br>
     */
    public static void unregisterTool() {
        if (!t0.y0()) {
            return;
        }

        t0.H0().Q0();
    }


    /**
     * Start measurement.<br>
     * @param i_assertCallUaProcess <ul>
     *     <li><tt>TRUE</tt> - assure consideration of call activations.</li>
     *     <li><tt>FALSE</tt> - ignore state</li>
     *     </ul>
     *
     * @return <tt>TRUE</tt> - success<br>
     *     <tt>FALSE</tt> - operation failed
     */
    public static boolean startTool(final boolean i_assertCallUaProcess) {
        return (!t0.y0() ? false : t0.H0().m(i_assertCallUaProcess));
    }


    /**
     * Stop measurement.<br>
     */
    public static void stopTool() {
        if (!t0.y0()) {
            return;
        }

        t0.H0().M0();
    }


    /**
     * Activate throughput measurement now.
     */
    public static void startThroughputMeasurement() {

        v3.j_2.d();
    }
}
