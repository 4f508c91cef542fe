/*
 * Outcome codes, each holding an int in code equal to its position, from 0 for SUCCESS to 6 for
 * USE_ERROR. all wraps values(), and allCodes returns a new array in the same order.
 */
package de.zenrevan;

public enum ResultCode {
    SUCCESS(0),
    TIMEOUT(1),
    ERROR(2),
    URL_ERROR(3),
    UNKNOWN(4),
    IO_ERROR(5),
    USE_ERROR(6);

    public static final ImmutableArray    all     = ImmutableArray.of(ResultCode.values());
    public final int    code;

    ResultCode(int value) {
        this.code = value;
    }

    public static ResultCode[]   allCodes() {
        return new ResultCode[] {
            SUCCESS,
            TIMEOUT, ERROR, URL_ERROR, UNKNOWN, IO_ERROR, USE_ERROR,
        };
    }
}
// end enum ResultCode
