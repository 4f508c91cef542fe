/*
 * Enum of seven SIM and service states, each mapped by Gson to a string equal to its constant
 * name. Because the mapping comes from the annotation, renaming a constant alone leaves the wire
 * value unchanged.
 */
package io.draderia.sdk;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SimServiceStatus {
   @SerializedName("ABSENT")
   ABSENT,
   @SerializedName("AIRPLANE_MODE")
   AIRPLANE_MODE,
   @SerializedName("EMERGENCY_ONLY")
   EMERGENCY_ONLY,
   @SerializedName("IN_SERVICE")
   IN_SERVICE,
   @SerializedName("OUT_OF_SERVICE")
   OUT_OF_SERVICE,
   @SerializedName("POWER_OFF")
   POWER_OFF,
   @SerializedName("UNKNOWN")
   UNKNOWN;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
