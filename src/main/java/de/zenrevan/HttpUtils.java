/*
 * Holds a pattern for "time=… ms" text and reads the platform's http.agent property.
 */
package de.zenrevan;

import java.util.regex.Pattern;

public abstract class HttpUtils {

    public static final Pattern TIME_PATTERN = Pattern.compile("time=[\\d\\.]+\\sms");

    public static String getUserAgent() {
        // Null when the property is unset.
        final String userAgent = System.getProperty("http.agent");
        return userAgent;
    }

}
