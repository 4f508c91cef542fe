package de.zenrevan;

/**
 * Radio facts seen in the latest signal strength reading, shared by the samplers.
 */
public final class RadioState {

    private static final RadioState INSTANCE = new RadioState();

    /**
     * True while the last reading held both an LTE and an NR strength (EN-DC, 5G non-standalone).
     */
    public volatile boolean lteAndNr;

    public static RadioState getInstance() {
        return INSTANCE;
    }

    public void setLteAndNr(boolean lteAndNr) {
        this.lteAndNr = lteAndNr;
    }
}
