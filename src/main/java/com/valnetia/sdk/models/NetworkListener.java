package com.valnetia.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkListener implements Parcelable {

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NetworkListener> CREATOR = new Creator<NetworkListener>() {
        @Override
        public NetworkListener createFromParcel(Parcel in) {
            return new NetworkListener(in);
        }

        @Override
        public NetworkListener[] newArray(int size) {
            return new NetworkListener[size];
        }
    };

    // Private Instance Variables
    private Boolean isConnected;
    private String type;

    /**
     * Initialize a new networkListener object with its value.
     *
     * @param type        The type of network
     * @param isConnected The state of its internet connection
     */
    public NetworkListener(String type, Boolean isConnected) {
        this.isConnected = isConnected;
        this.type = type;
    }

    /**
     * Leaves both isConnected and type null until the setters are called.
     */
    public NetworkListener() {

    }

    // Getters and Setters of the private instance fields of the class.

    /**
     * Get the state of the network listener.
     *
     * @return Returns true or false.
     */
    public Boolean getIsConnected() {
        return isConnected;
    }

    /**
     * Get the type of the network being used.
     *
     * @return Returns the type of the network.
     */
    public String getType() {
        return type;
    }

    /**
     * Set the state of the network listener.
     *
     * @param connected private instance field specifying the state of the network listener.
     */
    public void setIsConnected(Boolean connected) {
        isConnected = connected;
    }

    /**
     * Set the type of the network listener.
     *
     * @param type The private instance field specifying the network type.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is isConnected then type, and the Parcel constructor reads them back in that
        // same order, so any added or reordered field must change both methods together.
        dest.writeValue(isConnected);
        dest.writeValue(type);
    }

    /**
     * writeValue records nulls, so either field can come back null here, just as with the
     * no-argument constructor.
     */
    protected NetworkListener(Parcel in) {
        isConnected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
    }
}
