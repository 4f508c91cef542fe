/*
 * Wraps the three PendingIntent factory calls so callers pass one set of flags on any platform
 * level. Each factory runs those flags through getFlags, which keeps the four standard flags and
 * forwards mutability requests only where the running version supports them.
 */
package org.velrolia.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

public class CompatPendingIntent {

  public static final int FLAG_ONE_SHOT = PendingIntent.FLAG_ONE_SHOT;
  public static final int FLAG_NO_CREATE = PendingIntent.FLAG_NO_CREATE;
  public static final int FLAG_CANCEL_CURRENT = PendingIntent.FLAG_CANCEL_CURRENT;
  public static final int FLAG_UPDATE_CURRENT = PendingIntent.FLAG_UPDATE_CURRENT;

  /**
   * Caller-side request bits for mutability that getFlags looks for in its input; for the
   * immutable request it emits the platform constant rather than this value.
   */
  public static final int FLAG_MUTABLE = 0x02000000;
  public static final int FLAG_IMMUTABLE = 0x04000000;

  public static PendingIntent getBroadcast(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
    return PendingIntent.getBroadcast(context, requestCode, intent, getFlags(flags));
  }
  public static PendingIntent getActivity(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
    return PendingIntent.getActivity(context, requestCode, intent, getFlags(flags));
  }
  public static PendingIntent getService(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
    return PendingIntent.getService(context, requestCode, intent, getFlags(flags));
  }

  // Drops mutability flags on platform versions that don't know them
  private static int getFlags(int flags){
    int result = 0;
    // Any bit not tested below is dropped. Example: FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT gives
    // only FLAG_UPDATE_CURRENT on API 21, while on API 23 both survive.
    if((flags & FLAG_MUTABLE) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      result = FLAG_MUTABLE;
    }
    if((flags & FLAG_IMMUTABLE) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      result |= PendingIntent.FLAG_IMMUTABLE;
    }
    if((flags & FLAG_ONE_SHOT) != 0) result |= FLAG_ONE_SHOT;
    if((flags & FLAG_NO_CREATE) != 0) result |= FLAG_NO_CREATE;
    if((flags & FLAG_CANCEL_CURRENT) != 0) result |= FLAG_CANCEL_CURRENT;
    if((flags & FLAG_UPDATE_CURRENT) != 0) result |= FLAG_UPDATE_CURRENT;
    return result;
  }

}
