package de.zenrevan;

import de.sellemex.data.impl.BatteryRecord;
import de.sellemex.data.impl.BrowsingResult;
import de.sellemex.data.impl.CallRecord;
import de.sellemex.data.impl.CellRecord;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.DownloadResult;
import de.sellemex.data.impl.EnvironmentSample;
import de.sellemex.data.impl.GsmCell;
import de.sellemex.data.impl.LatencySample;
import de.sellemex.data.impl.LocationSample;
import de.sellemex.data.impl.LteCell;
import de.sellemex.data.impl.NbCell;
import de.sellemex.data.impl.NbCellList;
import de.sellemex.data.impl.PingRecord;
import de.sellemex.data.impl.ScreenSample;
import de.sellemex.data.impl.SensorSample;
import de.sellemex.data.impl.SimInfo;
import de.sellemex.data.impl.SimSample;
import de.sellemex.data.impl.Throughput;
import de.sellemex.data.impl.Traffic;
import de.sellemex.data.impl.TrafficDetails;
import de.sellemex.data.impl.UploadRecord;
import de.sellemex.data.impl.WcdmaCell;
import de.sellemex.data.impl.WifiBatch;
import de.sellemex.data.impl.WifiInfo2;
import de.sellemex.data.impl.YoutubeRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Eagerly built singleton. The constructor registers every root expression once, in this order.
 */
public final class MetricRegistry implements Settings2 {

    public static final MetricRegistry INSTANCE = new MetricRegistry();
    /**
     * Maps both an expression's text and its detail, if present, to the same expression.
     */
    public final Map entriesByKey = new HashMap();

    public final ObjectList logger = ObjectList.create( BaseExpression.class );

    public MetricRegistry() {
        this.register(FileHeader.INSTANCE);
        this.register(PermissionsRecord.DEFAULT);
        this.register(AccountRecord.DEFAULT, AccountDetailsRecord.DEFAULT);
        this.register(SystemDisabledEvent.EMPTY);
        this.register(DeviceState.DEFAULT);
        this.register(SimSample.DEFAULT);
        this.register(LocationSample.DEFAULT);
        this.register(CellRecord.DEFAULT, GsmCell.INSTANCE, LteCell.INSTANCE, WcdmaCell.INSTANCE);
        this.register(NbCell.INSTANCE);
        this.register(NbCellList.INSTANCE);
        this.register(WifiInfo2.DEFAULT);
        this.register(WifiBatch.DEFAULT);
        this.register(Traffic.INSTANCE, TrafficDetails.INSTANCE);
        this.register(CallRecord.DEFAULT);
        this.register(LogEntry2.EMPTY);
        this.register( TrafficRecord.DEFAULT );
        this.register(SensorSample.DEFAULT);
        this.register(BatteryRecord.DEFAULT);
        this.register(EnvironmentSample.INSTANCE);
        this.register(SimInfo.INSTANCE);
        this.register(Throughput.INSTANCE);
        this.register(LatencySample.DEFAULT);
        this.register(ScreenSample.DEFAULT);
        this.register(ScreenStats.DEFAULT);
        this.register(PingRecord.DEFAULT);
        this.register(UploadRecord.DEFAULT);
        this.register(DownloadResult.DEFAULT);
        this.register(BrowsingResult.DEFAULT);
        this.register(YoutubeRecord.DEFAULT);
    }

    public static MetricRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for an unknown key.
     */
    public BaseExpression findByKey(String name) {
        return (BaseExpression) entriesByKey.get(name);
    }

    /**
     * The asserts run only when assertions are enabled. Otherwise a duplicate text silently
     * replaces the earlier entry.
     */
    public void register(BaseExpression ... specifics) {
        assert specifics != null;

        for (BaseExpression specific : specifics) {
            assert specific.isRoot();

            assert !entriesByKey.containsKey(specific.getText());

            entriesByKey.put( specific.getText(), specific);

            // The detail is a second lookup key and is not checked for duplicates.
            if( specific.getDetail() != null )
                entriesByKey.put( specific.getDetail(), specific );

            // Only non-constant expressions go into the logger list, in registration order.
            if( !specific.isConstant() ) {
                logger.add( specific );
            }


        }
    }
}
