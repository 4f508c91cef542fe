package de.zenrevan;

/**
 * An upload of the sample files failed; carries the network error code.
 */
public class UploadException extends NetworkException {

    public UploadException(NetErrorCode code, Throwable nested) {
        super(code, nested);
    }
}
