/*
 * Enum of the app's two states, which Gson reads and writes as lowercase "background" and
 * "foreground"; entries caches all constants.
 */
package io.draderia.sdk;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AppState {
   @SerializedName("background")
   BACKGROUND,
   @SerializedName("foreground")
   FOREGROUND;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
