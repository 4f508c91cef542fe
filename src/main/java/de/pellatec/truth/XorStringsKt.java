/*
 * Transforms Base64 text by XORing its decoded bytes with a repeating key and re-encoding the
 * result. The default key joins the Base64 forms of two fixed words.
 */
package de.pellatec.truth;

public abstract class XorStringsKt {
    public static final String xorWithDefaultKey(String encoded) {
        Base64Codec codec = Base64Codec.instance;
        return xorBase64(encoded, Base64Api.DefaultImpls.encodeStringToBase64$default(codec, "method", 0, 2, null) + Base64Api.DefaultImpls.encodeStringToBase64$default(codec, "certificate", 0, 2, null));
    }

    public static final String xorBase64(String input, String key) {
        byte[] bytes = Base64Api.DefaultImpls.decodeBase64$default(Base64Codec.instance, input, 0, 2, null);
        byte[] keyBytes = key.getBytes(kotlin.text.d.b);
        byte[] result = new byte[bytes.length];
        int length = bytes.length;
        // The key repeats through i % keyBytes.length, and the output has as many bytes as the
        // input; for example, with a 3-byte key, byte 4 uses key byte 1.
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (bytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64Api.DefaultImpls.encodeToBase64$default(Base64Codec.instance, result, 0, 2, null);
    }
}
