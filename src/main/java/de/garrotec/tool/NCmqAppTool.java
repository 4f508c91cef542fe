/*
 * Abstract base that holds six switches for cell, battery, Wi-Fi, traffic, latency and sensor
 * data, and receives finished samples through onSampleCreated, which every subclass must
 * implement. The switches are public and writable, so the getters return whatever was set last,
 * not only the constructor values.
 */
package de.garrotec.tool;

import de.garrotec.data.tool.model.NCmqAppToolData;
import de.garrotec.z0;

import java.util.List;

public abstract class NCmqAppTool {

    public boolean cellData;

    public boolean batteryData;

    public boolean wifiData;

    public boolean trafficData;

    public boolean latencyData;

    public boolean sensorsData;

    /**
     * Takes the six switches in field order; the getters below read them back in a different
     * order.
     */
    public NCmqAppTool(
            boolean cellData, boolean batteryData, boolean wifiData,
            boolean trafficData, boolean latencyData, boolean sensorsData) {
        this.cellData = cellData;
        this.batteryData = batteryData;
        this.wifiData = wifiData;
        this.trafficData = trafficData;
        this.latencyData = latencyData;
        this.sensorsData = sensorsData;
    }

    public void addActiveTestingData(NCmqAppToolData data) {
        // Hands the data straight to z0.a and keeps none of it in this object.
        z0.a(data);
    }

    public abstract void onSampleCreated(List<NCmqAppToolData> t);

    public boolean isBatteryData() {
        return batteryData;
    }

    public boolean isCellData() {
        return cellData;
    }

    public boolean isLatencyData() {
        return latencyData;
    }

    public boolean isSensorsData() {
        return sensorsData;
    }

    public boolean isTrafficData() {
        return trafficData;
    }

    public boolean isWifiData() {
        return wifiData;
    }

}
