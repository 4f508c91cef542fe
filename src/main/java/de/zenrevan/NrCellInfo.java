/*
 * Captures 5G-related state for one SIM slot by pulling values out of the text of the telephony
 * ServiceState with regular expressions. EN-DC, NR availability, DC-NR restriction and carrier
 * aggregation become tri-states, alongside the cell ID, channel number and cell bandwidth list.
 * The NR mode is read through a reflective getter first and falls back to text matching only when
 * that fails. All fields are final and set once in the constructor.
 */
package de.zenrevan;

import android.os.Build;
import android.telephony.ServiceState;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NrCellInfo implements Settings2 {
    /**
     * When no service state can be read, cellId and channelNumber hold MIN_VALUE. When the state
     * exists but lacks the field, the matchers give -1 instead, so the two values tell these cases
     * apart.
     */
    public final long cellId;
    public final TriState endcAvailable;
    public final TriState nrAvailable;

    public final TriState dcNrRestricted;
    public final TriState carrierAggregation;

    public final NetworkRestriction nrMode;

    public final int channelNumber;

    /**
     * Null when there is no readable state, no bandwidth list, or an empty list [].
     */
    public final int[] bands;

    /**
     * Turns a bracketed list such as [20000, 100000] into {20000, 100000} by stripping brackets
     * and whitespace and splitting on commas. An entry that fails to parse stays 0, so [5000, x]
     * gives {5000, 0}, and brackets holding only spaces give {0}.
     */
    public final int[] parseIntArray(String value) {
        if (value == null || value.equals("[]")) {
            return null;
        }

        String[] strings = value.replaceAll("\\[", "").
                replaceAll("\\]", "").
                replaceAll("\\s", "").split(",");

        int[] result = new int[strings.length];
        for (int ii = 0; ii < strings.length; ii++) {
            try {
                result[ii] = Integer.parseInt(strings[ii]);
            }
            catch (NumberFormatException nfe) {
                // ignore this
            }
        }

        return result;
    }


    public final NetworkRestriction parseNrState(Object serviceState, String stateString) {
        if (serviceState == null) {
            return NetworkRestriction.NONE;
        }

        Method m;
        try {
            // Tries getNrStatus first, then getNrState if that lookup throws. If both lookups
            // fail, or the call or the Integer cast fails, control moves to the text fallback.
            try {
                m = serviceState.getClass().getDeclaredMethod("getNrStatus");
            }
            catch (Exception e) {
                // if not "getNrStatus" then try "getNrState"
                m = serviceState.getClass().getDeclaredMethod("getNrState");
            }
            m.setAccessible(true);

            Integer nrStateInt = (Integer) m.invoke(serviceState);
            return NetworkRestriction.fromStatus(nrStateInt);
        }
        catch (Exception ignore) {
            // reflection failed, so parse the textual service state instead
            if (stateString != null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // Accepts forms such as nrState=CONNECTED or nrStatus = RESTRICTED and passes
                    // the first match's name to fromName. State text without a match gives
                    // UNKNOWN.
                    Pattern pattern = Pattern.compile("((nrState|nrStatus)\\s?\\=\\s?(?<nrState>RESTRICTED|NOT_RESTRICTED|" +
                            "CONNECTED|NONE))");
                    Matcher matcher = pattern.matcher(stateString);
                    if (matcher.find()) {
                        String nrState = matcher.group("nrState");
                        return NetworkRestriction.fromName(nrState);
                    }
                    return NetworkRestriction.UNKNOWN;
                }
                else {
                    return NetworkRestriction.NONE;
                }
            }
        }

        // Reached only when reflection failed and no state text was given.
        return NetworkRestriction.NONE;
    }


    public NrCellInfo(
            int slot) {
        ServiceState state;

        // Reading the state needs the READ_PHONE_STATE permission and API level 26 or higher;
        // otherwise every field takes its unknown value.
        if (DeviceServices.hasPermission(DeviceServices.Permission.READ_PHONE_STATE)
                && Build.VERSION.SDK_INT >= 26) {
            state = DeviceServices.getTelephonyManager(slot).getServiceState();
        }
        else {
            state = null;
        }

        String str = state != null ? state.toString() : null;

        // the values are read from the textual form of the service state; nrMode tries the NR
        // state getter first
        if (str != null && Build.VERSION.SDK_INT >= 26) {
            this.endcAvailable =
                    matchBoolean(str, "(isEnDcAvailable\\s*?\\=\\s*?(?<EnDc>true|false))",
                            "EnDc");
            this.nrAvailable =
                    matchBoolean(str, "(isNrAvailable\\s*?\\=\\s*?(?<NrAvail>true|false))",
                            "NrAvail");
            this.dcNrRestricted =
                    matchBoolean(str, "(isDcNrRestricted\\s*?\\=\\s*?(?<DcNrRes>true|false))",
                            "DcNrRes");
            this.carrierAggregation =
                    matchCarrierAggregation(str,
                            "((isUsingCarrierAggregation|mIsUsingCarrierAggregation)" +
                                    "\\s*?\\=\\s*?(?<CA>true|false))", "CA");

            // Matches either mCi or mNci, so whichever appears first in the text supplies the cell
            // ID.
            this.cellId =
                    matchCellId(str, "((mCi|mNci)\\s*?\\=\\s*?(?<CellID>\\d+))", "CellID");
            this.nrMode = parseNrState(state, str);


            this.channelNumber =
                    matchChannelNumber(str, "((mChannelNumber)\\s*?\\=\\s*?(?<Xarfcn>\\d+))",
                            "Xarfcn");

            // The lazy .*? stops at the first closing bracket, so only the first bandwidth list in
            // the text is captured.
            this.bands = matchBands(str, "(mCellBandwidths\\s*?\\=\\s*?" +
                    "(?<bands>\\[(.*?)\\]))", "bands");
        }
        else {
            this.endcAvailable = TriState.UNKNOWN;
            this.nrAvailable = TriState.UNKNOWN;

            this.dcNrRestricted = TriState.UNKNOWN;
            this.carrierAggregation = TriState.UNKNOWN;

            this.nrMode = NetworkRestriction.UNKNOWN;

            this.cellId = Long.MIN_VALUE;
            this.channelNumber = Integer.MIN_VALUE;

            this.bands = null;
        }
    }


    public final int[] matchBands(String str, String pattern, String groupName) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher m = compiledPattern.matcher(str);
        if (m.find()) {
            return parseIntArray(m.group(groupName));
        }
        else {
            return null;
        }
    }


    /**
     * A textual match returns TRUE or FALSE at once. The rest of the method runs only when the
     * text holds neither value.
     */
    public final TriState matchCarrierAggregation(String str, String pattern,
            String groupName) {
        TriState result = matchBoolean(str, pattern, groupName);
        if (result != TriState.UNKNOWN) {
            return result;
        }

        try {
            Method m = str.getClass().getDeclaredMethod("isUsingCarrierAggregation", new Class[]{null});
            m.setAccessible(true);
            return TriState.parse((String) m.invoke(str, new Object[]{null}));
        }
        catch (Exception ignored) {

        }

        return TriState.UNKNOWN;
    }


    /**
     * Compiles the pattern on every call and reads the named group from the first match.
     * isNrAvailable = true gives TRUE, false gives FALSE, and no match gives UNKNOWN.
     */
    public final TriState matchBoolean(String str, String pattern, String groupName) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher m = compiledPattern.matcher(str);
        if (m.find()) {
            boolean value = Boolean.parseBoolean(m.group(groupName));
            return value ? TriState.TRUE : TriState.FALSE;
        }
        else {
            return TriState.UNKNOWN;
        }
    }


    /**
     * The group holds only digits, so parsing can fail only on int overflow. Such a value, like an
     * absent field, gives -1, while mChannelNumber=632628 gives 632628.
     */
    public final int matchChannelNumber(String str, String pattern, String groupName) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher m = compiledPattern.matcher(str);
        if (m.find()) {
            String group = m.group(groupName);
            if (group.isEmpty()) {
                return -1;
            }

            try {
                return Integer.parseInt(group);
            }
            catch (NumberFormatException nfe) {
                return -1;
            }
        }
        else {
            return -1;
        }
    }


    /**
     * Follows the same scheme as matchChannelNumber but parses a long, since NR cell identities
     * can exceed the int range. mNci=12345 gives 12345, and a missing field gives -1.
     */
    public final long matchCellId(String str, String pattern, String groupName) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher m = compiledPattern.matcher(str);
        if (m.find()) {
            String group = m.group(groupName);
            if (group.isEmpty()) {
                return -1;
            }

            try {
                return Long.parseLong(group);
            }
            catch (NumberFormatException nfe) {
                return -1;
            }
        }
        else {
            return -1;
        }
    }

    public int[] getBands() {
        return bands;
    }


    public long getCellId() {
        return cellId;
    }


    public int getChannelNumber() {
        return channelNumber;
    }


    public TriState getCarrierAggregation() {
        return carrierAggregation;
    }


    public TriState getDcNrRestricted() {
        return dcNrRestricted;
    }


    public TriState getEndcAvailable() {
        return endcAvailable;
    }


    public NetworkRestriction getNrMode() {
        return nrMode;
    }


    public TriState getNrAvailable() {
        return nrAvailable;
    }


    @Override
    public String toString() {
        return "{endcAvail=" + endcAvailable + " nrAvail=" + nrAvailable + " "
                + "dcnrRestr=" + dcNrRestricted + " carrierAggr=" + carrierAggregation + " "
                + "nr_mode=" + nrMode + " cellID=" + cellId + " bands=" + Arrays.toString(bands) + "}";
    }

}
