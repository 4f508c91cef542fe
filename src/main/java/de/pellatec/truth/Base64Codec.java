package de.pellatec.truth;

import android.util.Base64;

/**
 * Platform-backed Base64 implementation for Android runtime.
 */
public final class Base64Codec implements Base64Api {
    /**
     * The one shared instance. The constructor is private, so no other instance exists.
     */
    public static final Base64Codec instance = new Base64Codec();

    private Base64Codec() {
    }

    @Override
    public String encodeToBase64(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }

    @Override
    public byte[] decodeBase64(String input, int flags) {
        return Base64.decode(input, flags);
    }

    @Override
    public String encodeStringToBase64(String input, int flags) {
        // The string's bytes are taken in charset kotlin.text.Charsets.UTF_8 before encoding. Flags pass
        // unchanged to android.util.Base64.
        return Base64.encodeToString(input.getBytes(kotlin.text.Charsets.UTF_8), flags);
    }
}
