/*
 * Converts numeric mobile network codes to strings and splits combined MCC+MNC strings. The values
 * 0, Integer.MAX_VALUE and Short.MIN_VALUE count as missing and yield null. MNCs below 100 are
 * padded to two digits, and gain one more leading zero when the MCC, or the MCC followed by the
 * MNC, appears in a fixed set.
 */
package de.zenrevan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class NetworkCodes
{
    /**
     * Holds three-digit MCCs and five-digit MCC+MNC strings. formatMnc checks the MCC alone
     * against the first kind, and the MCC joined with the MNC against the second.
     */
    public static final Set knownMccMnc = new HashSet(Arrays.asList(
            "365", "722", "342",
            "35000", "346", "732", "366", "750", "352", "310", "708",
            "40445", "40534", "338",
            "33450", "33410", "33420", "33430", "33440",
            "71420",
            "376",
            "310", "311", "312", "316"));

    /**
     * Attempts to convert a code to string. Will return {@code null} if the code is {@code Integer.MAX_VALUE} or 0.
     */
    public static String intToCode(int code) {
        return (code == Integer.MAX_VALUE || code == 0) ? null : Integer.toString(code);
    }


    public static String shortToCode(short code) {
        return (code == Short.MIN_VALUE || code == 0) ? null : Short.toString(code);
    }


    /**
     * Only 5- or 6-character strings are split. For 26201 the MCC is 262 and getMnc gives 01;
     * shorter or longer input returns null.
     */
    public static String getMcc(String mccMnc) {
        return mccMnc == null || mccMnc.length() < 5 || mccMnc.length() > 6 ?
                null : mccMnc.substring(0, 3);
    }


    /**
     * Returns a MNC as string, padded to two digits, with a further preceding 0 if the MCC or
     * MCC and MNC are in the known set.
     */
    public static String formatMnc(String mcc, int mnc) {
        if (mcc == null || mnc == Integer.MAX_VALUE) {
            return null;
        }

        if (mnc >= 100) {
            return Integer.toString(mnc);
        }
        String mncString;
        if (mnc < 10) {
            mncString = "0" + mnc;
        }
        else {
            mncString = Integer.toString(mnc);
        }

        // For MCC 334 and MNC 50 the key is 33450, which is listed, so 50 becomes 050. For MCC 310
        // and MNC 5 the MCC itself is listed, so 05 becomes 005.
        if (knownMccMnc.contains(mcc) || knownMccMnc.contains(mcc + mnc)) {
            mncString = "0" + mncString;
        }
        return mncString;
    }


    public static String formatMncShort(String mcc, short mnc) {
        if (mcc == null || mnc == Short.MIN_VALUE) {
            return null;
        }

        if (mnc >= 100) {
            return Short.toString(mnc);
        }
        String mncString;
        if (mnc < 10) {
            mncString = "0" + mnc;
        }
        else {
            mncString = Short.toString(mnc);
        }

        if (knownMccMnc.contains(mcc) || knownMccMnc.contains(mcc + mnc)) {
            mncString = "0" + mncString;
        }
        return mncString;
    }


    public static String getMnc(String mccMnc) {
        return mccMnc == null || mccMnc.length() < 5 || mccMnc.length() > 6 ?
                null : mccMnc.substring(3);
    }


}
