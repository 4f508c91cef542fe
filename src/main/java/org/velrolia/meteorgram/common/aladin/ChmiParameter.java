/*
 * Lists forecast parameters, each pairing a numeric id with a field name string, and finds a
 * parameter by that name.
 */
package org.velrolia.meteorgram.common.aladin;

public enum ChmiParameter {

    temperature(11, "CLSTEMPERATURE"),
    pressure(1, "MSLPRESSURE"),
    relativeHumidity(52, "CLSHUMI_RELATIVE"),
    cloudsHigh(175, "SURFNEBUL_HAUTE"),
    cloudsMiddle(174, "SURFNEBUL_MOYENN"),
    cloudsLow(175, "SURFNEBUL_BASSE"),
    cloudsTotal(171, "SURFNEBUL_TOTALE"),
    totalPrecipitation(61, "SURFPREC_TOTAL"),
    fallsSnow(64, "SURFSNOWFALL"),
    windVelocityU(33, "CLSVENT_ZONAL"),
    windVelocityV(34, "CLSVENT_MERIDIEN"),
    gustVelocityU(130, "CLSU_RAF_MOD_XFU"),
    gustVelocityV(131, "CLSV_RAF_MOD_XFU");

    private int id;
    private String parameterName;

    ChmiParameter(int id, String parameterName) {
        this.id = id;
        this.parameterName = parameterName;
    }

    public int getId() {
        return id;
    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * Scans the constants in declaration order and returns the first whose name equals the
     * argument exactly, case included; returns null when none matches, a null argument included.
     */
    public static ChmiParameter getByParameterName(String parameterName) {
        for (ChmiParameter param : values()) {
            if (param.parameterName.equals(parameterName)) {
                return param;
            }
        }
        return null;
    }
}
