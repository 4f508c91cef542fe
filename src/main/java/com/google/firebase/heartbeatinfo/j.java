/*
 * Declares a(), which g implements to return the encoded heartbeat string.
 */
package com.google.firebase.heartbeatinfo;

import com.google.android.gms.tasks.l;

public interface j {
   l a();
}
