/*
 * Forwards telephony callbacks for signal strength, data connection, cell info and service state
 * to the shared MobileCollector instance, which keeps the resulting state. Null signal strength
 * and service state updates are dropped here.
 */
package sdk.network;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import java.util.List;

import sdk.network.repository.collectors.mobile.MobileCollector;

public final class MobileStateListener extends PhoneStateListener
{

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength != null) {
          MobileCollector.INSTANCE.updateSignal(signalStrength);
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
      // Arguments go out in reverse order: network type first, then connection state.
      MobileCollector.INSTANCE.updateSimCardNetworkType(networkType, state);
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
      // The cell list is passed without a null check.
      MobileCollector.INSTANCE.updateSimCardCells(cellInfo);
    }


    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        if (serviceState != null) {
    MobileCollector.INSTANCE.updateSimCardServiceMetadata(serviceState);
    }
  }
}
