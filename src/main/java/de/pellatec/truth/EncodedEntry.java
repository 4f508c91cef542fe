/*
 * Holds four strings given at construction and passes the second argument through
 * KeyDeriver.derive before storing it.
 */
package de.pellatec.truth;

public final class EncodedEntry {
    private final String encoded;
    private final String label;
    private final String source;
    private final String key;

    public final String getLabel() {
        return label;
    }

    public EncodedEntry(String encryptedKey, String localPassphrase, String encryptedIv, String encryptedCertificate) {
        this.encoded = encryptedKey;
        // The third constructor argument becomes the label and the fourth the source.
        this.label = encryptedIv;
        this.source = encryptedCertificate;
        this.key = KeyDeriver.derive(localPassphrase);
    }

    public final String getEncoded() {
        return this.key;
    }

    public final String getKey() {
        return this.encoded;
    }
}
