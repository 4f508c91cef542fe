/*
 * Converts a Date to its epoch-millisecond Long and back, mapping null to null in both directions
 * so an absent value survives a round trip.
 */
package io.draderia.sdk;

import java.util.Date;

public final class DateConverter {
   public final Long toTimestamp(Date date) {
      Long result;
      if (date != null) {
         result = date.getTime();
      } else {
         result = null;
      }

      return result;
   }

   public final Date toDate(Long timestamp) {
      Date result;
      if (timestamp != null) {
         result = new Date(timestamp);
      } else {
         result = null;
      }

      return result;
   }
}
