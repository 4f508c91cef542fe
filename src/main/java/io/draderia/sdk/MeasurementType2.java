/*
 * Enum of three measurement kinds, each read and written by Gson under exactly its constant name;
 * entries caches all three.
 */
package io.draderia.sdk;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MeasurementType2 {
   @SerializedName("COVERAGE")
   COVERAGE,
   @SerializedName("PRESENCE")
   PRESENCE,
   @SerializedName("SPEEDTEST")
   SPEEDTEST;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
