/*
 * Immutable value that pairs a user-agent string with a list of used dates, and rejects null for
 * either one. Equality is checked against any s through its c() and b() accessors, so an a can
 * equal another s with the same values, not only another a.
 */
package com.google.firebase.heartbeatinfo;

import java.util.List;

final class a extends s {
   private final String userAgent;
   private final List usedDates;

   a(final String userAgent, final List usedDates) {
      if (userAgent == null) {
         throw new NullPointerException("Null userAgent");
      } else {
         this.userAgent = userAgent;
         if (usedDates == null) {
            throw new NullPointerException("Null usedDates");
         } else {
            this.usedDates = usedDates;
         }
      }
   }

   public List b() {
      return this.usedDates;
   }

   public String c() {
      return this.userAgent;
   }

   public boolean equals(final Object other) {
      return other == this ? true : (other instanceof s ? (this.userAgent.equals(((s)other).c()) && this.usedDates.equals(((s)other).b()) ? true : false) : false);
   }

   public int hashCode() {
      // Combines the hashes of both fields so that instances that are equal under equals also get
      // the same hash.
      return (this.userAgent.hashCode() ^ 1000003) * 1000003 ^ this.usedDates.hashCode();
   }

   public String toString() {
      return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
   }
}
