package de.zenrevan;

/**
 * Outcome of one HTTP upload, read from the response code: any 2xx is a success.
 */
public enum HttpResult {
    SUCCESS, CLIENT_ERROR, SERVER_ERROR, OTHER;

    public static HttpResult getByCode(int responseCode) {
        if (responseCode >= 200 && responseCode < 300) {
            return SUCCESS;
        }
        if (responseCode >= 400 && responseCode < 500) {
            return CLIENT_ERROR;
        }
        if (responseCode >= 500 && responseCode < 600) {
            return SERVER_ERROR;
        }
        return OTHER;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
