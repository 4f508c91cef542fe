/*
 * Declares Base64 encode and decode operations that take platform flags, plus static helpers that
 * fill in a default flag value. Each helper throws UnsupportedOperationException when its trailing
 * object argument is non-null. Otherwise it replaces the flags argument with 2 whenever bit 2 of
 * its mask is set, then delegates to the given implementation.
 */
package de.pellatec.truth;

public interface Base64Api {
    String encodeToBase64(byte[] bytes, int flags);

    String encodeStringToBase64(String input, int flags);

    byte[] decodeBase64(String input, int flags);

    abstract class DefaultImpls {
        public static String encodeToBase64$default(Base64Api encodeToBase64, byte[] bArr, int i, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
            }
            // Example: mask 2 with flags 0 sends flags 2; mask 0 with flags 0 sends 0 as passed.
            if ((i2 & 2) != 0) {
                i = 2;
            }
            return encodeToBase64.encodeToBase64(bArr, i);
        }

        public static byte[] decodeBase64$default(Base64Api decodeBase64, String str, int i, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeBase64");
            }
            if ((i2 & 2) != 0) {
                i = 2;
            }
            return decodeBase64.decodeBase64(str, i);
        }

        public static String encodeStringToBase64$default(Base64Api encodeStringToBase64, String str, int i, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
            }
            if ((i2 & 2) != 0) {
                i = 2;
            }
            return encodeStringToBase64.encodeStringToBase64(str, i);
        }
    }
}
