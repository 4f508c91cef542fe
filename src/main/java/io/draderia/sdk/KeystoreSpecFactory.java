/*
 * Returns a new KeyGenParameterSpec builder for the given key alias and purpose bit flags.
 */
package io.draderia.sdk;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeystoreSpecFactory {
   public static KeyGenParameterSpec.Builder createBuilder(String alias, int purposes) {
      return new KeyGenParameterSpec.Builder(alias, purposes);
   }
}
