/*
 * Enum of six cellular radio technologies, serialized by Gson under their own names except
 * TD_SCDMA, whose wire form is "TD-SCDMA"; entries caches them.
 */
package io.draderia.sdk;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RadioTechnology {
   @SerializedName("CDMA")
   CDMA,
   @SerializedName("GSM")
   GSM,
   @SerializedName("LTE")
   LTE,
   @SerializedName("NR")
   NR,
   @SerializedName("TD-SCDMA")
   TD_SCDMA,
   @SerializedName("WCDMA")
   WCDMA;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
