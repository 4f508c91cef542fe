package de.zenrevan;

public class LevenshteinDistance extends StringScorer {
   private static final boolean assertionsOff = true;

   /**
    * Returns a normalized edit distance: 0.0 for equal strings, up to 1.0.
    */
   @Override
   public final double similarity(String s1, String s2) {
      if(!assertionsOff && s1 == null) {
         throw new AssertionError();
      } else if(!assertionsOff && s2 == null) {
         throw new AssertionError();
      } else {
         // Swap so that s2 is the longer string, because distance requires y to be at least as
         // long as x.
         if(s1.length() >= s2.length()) {
            String t = s1;
            s1 = s2;
            s2 = t;
         }

         // the longer string comes first
         return this.distance(s2.toCharArray(), s1.toCharArray());
      }
   }

   /**
    * Overrides must stay at or below 1.0, as distance asserts.
    */
   public double substitutionCost(char c1, char c2) {
      return c1 == c2?0.0D:1.0D;
   }

   /**
    * Two-row table, divided by the longer length. For example, "sitting" vs "kitten" gives 3/7 ≈
    * 0.43.
    */
   public final double distance(char[] y, char[] x) {
      if(!assertionsOff && (y == null || x == null)) {
         throw new AssertionError();
      } else if(!assertionsOff && y.length < x.length) {
         throw new AssertionError();
      } else {
         if(x.length == 0) {
            // Empty shorter string: 0.0 if both are empty, else 1.0.
            return y.length == 0 ? 0.0D : 1.0D;
         }

         int m = x.length;
         int n = y.length;
         int deletionCost = x.length + 1;
         double[] lastRow = new double[deletionCost];
         double[] nextRow = new double[x.length + 1];

         for(int i = 0; i < deletionCost; ++i) {
            lastRow[i] = (double)i;
         }

         int row;
         for(row = 1; row <= n; ++row) {
            char rowNum = y[row - 1];
            nextRow[0] = (double)row;

            for(int xi = 1; xi <= m; ++xi) {
               char xi1 = x[xi - 1];
               double cost = this.substitutionCost(rowNum, xi1);
               if(!assertionsOff && !(cost <= 1.0D)) {
                  throw new AssertionError();
               }

               nextRow[xi] = Math.min(lastRow[xi - 1] + cost, Math.min(lastRow[xi] + 1.0D, nextRow[xi - 1] + 1.0D));
            }

            double[] swap = lastRow;
            lastRow = nextRow;
            nextRow = swap;
         }

         row = x.length;
         return lastRow[row] / (double)n;
      }
   }
}
