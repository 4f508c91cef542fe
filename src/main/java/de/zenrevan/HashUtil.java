/*
 * Hashes strings to uppercase hex text. md5 digests the UTF-8 bytes of the input. sha512 digests
 * the md5 hex string rather than the input itself, so its result is SHA-512 over 32 hex
 * characters. Both return null for null or empty input and "HASH_ERROR" when the digest fails.
 */
package de.zenrevan;

import java.security.MessageDigest;

public abstract class HashUtil {

    private static final char HEX_ARRAY[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static byte[] DEFAULT_KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    public static String md5(String input) {
        if ((FileTools.isNullOrEmpty(input))) {
            return null;
        }

        try {
            MessageDigest hash = MessageDigest.getInstance("MD5");
            hash.update(input.getBytes(FileTools.UTF8));
            return toHex(hash.digest());
        } catch (Throwable e) {
            Logger.debug("FXtoolsCrypt", e);
            return "HASH_ERROR";
        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first, for example 0xAF gives "AF". A
     * null array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask turns a negative byte into 0..255, so -1 becomes 255 and prints as "FF"
            // instead of sign-extending.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >> 4 & 0x0F];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static String sha512(String input) {
        if ((FileTools.isNullOrEmpty(input))) {
            return null;
        }

        try {
            // The pre-hash is never null here, because the input is non-empty and md5 returns
            // either hex text or "HASH_ERROR".
            String preHash = md5(input);

            MessageDigest hash = MessageDigest.getInstance("SHA-512");
            hash.update(preHash.getBytes(FileTools.UTF8));
            return toHex(hash.digest());
        } catch (Throwable e) {
            Logger.debug("FXtoolsCrypt", e);
            return "HASH_ERROR";
        }
    }
}
