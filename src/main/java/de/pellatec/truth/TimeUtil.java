package de.pellatec.truth;

/**
 * Both methods work in plain milliseconds and do not clamp, so end before start gives a negative
 * result.
 */
public abstract class TimeUtil
{

   // Bit 0 of mask set: the current time is used as end instead of the given one
   public static long elapsedWithDefaults(long start, long end, int mask, Object marker)
   {
      // The marker argument is never read; only bit 0 of mask changes the result.
      if ((mask & 1) != 0)
      {
         end = System.currentTimeMillis();
      }

      start = elapsed(start, end);

      return start;

   }

   public static final long elapsed(long start, long end)
   {
      return (end - start) + 0;

   }

}
