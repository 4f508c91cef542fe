/*
 * Lists radio access technologies with UNKNOWN last. all wraps values() in an ImmutableArray, and
 * allTypes returns a new array in the same order.
 */
package de.zenrevan;

public enum NetworkType2
{
    GSM, CDMA, WCDMA, LTE,
    NR,
    UNKNOWN;
    
    public static final ImmutableArray    all             = ImmutableArray.of(NetworkType2.values());

    public static NetworkType2[]   allTypes() {
        return new NetworkType2[] {
            GSM, CDMA, WCDMA, LTE, NR, UNKNOWN,
        };
    }

}
// ================================================================================================
// end enum NetworkType2
