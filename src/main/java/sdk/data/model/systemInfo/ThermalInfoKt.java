/*
 * Turns an integer thermal status code into a readable label; codes 0 through 6 map to NONE up to
 * SHUTDOWN with a STATUS prefix.
 */
package sdk.data.model.systemInfo;

public final class ThermalInfoKt {
    public static final String statusToString(int status) {
        switch (status) {
            case 0:
                return "STATUS NONE";
            case 1:
                return "STATUS LIGHT";
            case 2:
                return "STATUS MODERATE";
            case 3:
                return "STATUS SEVERE";
            case 4:
                return "STATUS CRITICAL";
            case 5:
                return "STATUS EMERGENCY";
            case 6:
                return "STATUS SHUTDOWN";
            // Any other code, including negative values, yields UNKNOWN with no STATUS prefix.
            default:
                return "UNKNOWN";
            }
        }
    }
