/*
 * Encodes a latitude/longitude pair as a geohash string. encode halves a longitude range and a
 * latitude range in turn, one bit at a time, and packs each five bits into one character of the
 * 32-character geohash alphabet from base32Char. isValid guards encode, and encodeOrNull wraps
 * encode so that any thrown error becomes null. The class keeps no state between calls and is
 * reached through its single instance.
 */
package de.pellatec.truth;

public final class GeoHash
{

   /**
    * The constructor is private, so this is the only instance.
    */
   public static final GeoHash instance = new GeoHash();


   private GeoHash()
   {
   }

   public final char base32Char(int index)
   {
      // encode builds each code from exactly five bits, so its values always fall in 0..31 and
      // pass this check.
      if (index < 0 || index >= 32)
      {
         throw new IllegalArgumentException("Failed requirement.");

      }
      else
      {
         return (char)"0123456789bcdefghjkmnpqrstuvwxyz".charAt(index);

      }

   }

   /**
    * precision is the number of output characters: 0 gives an empty string, and a negative value
    * fails when the char array is allocated. Example: encode(0, 0, 1) yields bits 0,0,1,1,1, so
    * code 7, so "7".
    */
   public final String encode(double latitude, double longitude, int precision)
   {
      boolean valid = this.isValid(latitude, longitude);

      if (!valid)
      {
         throw new IllegalArgumentException("Failed requirement.");

      }
      else
      {
         int i = 0;
         double[] lngRange = new double[]{-180.0D, 180.0D};
         double[] latRange = new double[]{-90.0D, 90.0D};
         char[] chars = new char[precision];

         byte code;

         int j = 0;
         while (j < precision)
         {
            code = 0;

            // i is the bit index within the current character, and j * 5 + i is the bit's overall
            // position in the hash.
            for (i = 0; i < 5; ++i)
            {
               // even bits encode longitude, odd bits latitude
               boolean isEven;

               isEven = (j * 5 + i) % 2 == 0;

               double v;
               if (isEven)
               {
                  v = longitude;

               }
               else
               {
                  v = latitude;

               }

               double[] r;
               if (isEven)
               {
                  r = lngRange;

               }
               else
               {
                  r = latRange;

               }

               double mid = (r[0] + r[1]) / 2.0D;
               // A value exactly at the midpoint counts as the lower half. For longitude 0 the
               // first bit is therefore 0 and the range becomes [-180, 0].
               if (v > mid)
               {
                  // The earlier bits shift left and the new bit becomes the lowest one, so the
                  // first bit of the five ends up as the most significant.
                  code = (byte)((byte)(code << 1) + 1);
                  r[0] = mid;

               }
               else
               {
                  code = (byte) (code << 1);
                  r[1] = mid;

               }

            } // end for i

            // i is reused here to hold the character; the for loop resets it for the next
            // character.
            i = base32Char(code);
            chars[j] = (char)i;
            ++j;

         } // end j

         return new String(chars);

      }

   }

   public final boolean isValid(double latitude, double longitude)
   {
      // This is the same as -90 <= latitude <= 90 and -180 <= longitude <= 180. NaN fails every
      // comparison, so it is rejected.
      boolean res = (0 <= latitude && latitude <= 90.0D || -90.0D <= latitude && latitude <= 0 ) && (0 <= longitude && longitude <= 180.0D || -180.0D <= longitude && longitude <= 0);

      return res;

   }

   /**
    * This catches every Throwable, including the IllegalArgumentException for bad coordinates and
    * the failure for a negative precision, and returns null in their place.
    */
   public final String encodeOrNull(double latitude, double longitude, int precision)
   {
      String tmp = null;
      try
      {
         tmp = encode(latitude, longitude, precision);

      }
      catch (Throwable e)
      {
         tmp = null;

      }
      return tmp;

   }

}
