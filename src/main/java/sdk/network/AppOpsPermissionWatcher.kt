/*
 * Watches app-op mode changes for this app's package on Android 11 and later, and reports once
 * when an op becomes allowed while its matching runtime permission is granted. watchOpMode
 * registers one listener per op string in listeners. The listener rechecks the permission and op
 * mode, records the op in grantedOps, and then unregisters itself. watchPermissions wires fine
 * location and phone state to one callback.
 */
package sdk.network

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import java.util.concurrent.ConcurrentHashMap

class AppOpsPermissionWatcher(private val context: Context) {
  private val packageName = context.packageName
  private val appOps = context.getSystemService(AppOpsManager::class.java)!!
  private val listeners = ConcurrentHashMap<String, AppOpsManager.OnOpChangedListener>()
  private val grantedOps: MutableSet<String> = ConcurrentHashMap.newKeySet()

  fun watchOpMode(opStr: String, permission: String, onChanged: (Boolean) -> Unit) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
    // A repeat call for an op already being watched is ignored, so the first callback stays the
    // only one.
    if (listeners.containsKey(opStr)) return

    // The system can deliver changes for other ops or packages, so the next line drops everything
    // except this package and opStr.
    val listener = AppOpsManager.OnOpChangedListener onOpChanged@{ op: String?, pkg: String? ->
      if (pkg != packageName || op != opStr) return@onOpChanged

      val hasPerm = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
      var hasOp = false
      if (Build.VERSION.SDK_INT >= 29) {
        // The op counts only when the permission is also granted, and any exception from the mode
        // check counts as not allowed.
        hasOp = hasPerm && runCatching {
          val uid = Process.myUid()
          val mode = appOps.unsafeCheckOpNoThrow(opStr, uid, packageName)
          mode == AppOpsManager.MODE_ALLOWED
        }.getOrDefault(false)
      }

      // add returns false when the op is already recorded, so onChanged runs at most once per op.
      if (hasOp && grantedOps.add(opStr)) {
        onChanged(true)
        listeners.remove(opStr)?.let { l ->
          runCatching { appOps.stopWatchingMode(l) }
        }
      }
    }

    // The listener is stored before registering, so a change delivered at once can still find it
    // and stop watching.
    listeners[opStr] = listener
    appOps.startWatchingMode(opStr, packageName, listener)
  }

  /**
   * Only grants are forwarded, so false never reaches onGrantedOnce.
   */
  fun watchPermissions(onGrantedOnce: (PermissionName, Boolean) -> Unit) {
    watchOpMode(
      AppOpsManager.OPSTR_FINE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION
    ) { granted ->
      if (granted) onGrantedOnce(PermissionName.ACCESS_FINE_LOCATION, true)
    }

    watchOpMode(
      AppOpsManager.OPSTR_READ_PHONE_STATE,
      Manifest.permission.READ_PHONE_STATE
    ) { granted ->
      if (granted) onGrantedOnce(PermissionName.READ_PHONE_STATE, true)
    }
  }
}
