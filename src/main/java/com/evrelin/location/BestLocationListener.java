/*
 * Runs the network, GPS and cell location providers together and passes the most accurate fix to
 * Observable observers. BeginUpdateLocation resets the state and restarts all three providers,
 * which report back through OnValidLocationGeted. Only the first fix from each provider is kept,
 * and that provider is then stopped. After each kept fix, DeterminFinish decides whether to notify
 * observers with the fix of smallest accuracy radius, and if so every provider is stopped. The
 * collected list and the per-provider flags are shared state that BeginUpdateLocation resets.
 */
package com.evrelin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BestLocationListener extends Observable implements LocationUpdateReceiver {
    LocationManager m_locationmgr;
    LocationProviderNetWork m_networkprovider = null;
    LocationProviderGps m_gpsprovider = null;
    LocationProviderCell m_cellprovider = null;

    /**
     * Fixes collected in the current round. The list is cleared on begin and on stop, so each
     * round starts empty.
     */
    List<Location> m_validlocationlist = new ArrayList<Location>();
    AwakeTimer m_lasttimer;
    /**
     * Set once that provider's first result arrives. Later results from the same provider are
     * ignored until the next BeginUpdateLocation.
     */
    boolean m_locationgettedfromnetwork;
    boolean m_locationgettedfromgps;
    boolean m_locationgettedfromcell;

    public BestLocationListener(LocationManager mgr) {
        m_locationmgr = mgr;
    }

    /**
     * Providers are created on first use and then reused. Each is stopped before it begins again,
     * so a request from an earlier round is restarted, not left running alongside the new one.
     */
    public void BeginUpdateLocation(Context context) {
        m_validlocationlist.clear();
        {
            if (m_networkprovider == null)
                m_networkprovider = new LocationProviderNetWork(m_locationmgr, this);
            m_networkprovider.StopRefreshLocation();
            m_networkprovider.BeginRefreshLocation();
            m_locationgettedfromnetwork = false;
        }

        {
            if (m_gpsprovider == null)
                m_gpsprovider = new LocationProviderGps(m_locationmgr, this);
            m_gpsprovider.StopRefreshLocation();
            m_gpsprovider.BeginRefreshLocation();
            m_locationgettedfromgps = false;
        }

        {
            // The cell provider is built from the Context passed in, not from the LocationManager.
            if (m_cellprovider == null)
                m_cellprovider = new LocationProviderCell(context, this);
            m_cellprovider.StopRefreshLocation();
            m_cellprovider.BeginRefreshLocation();
            m_locationgettedfromcell = false;
        }
    }

    /**
     * Stops every provider created so far and discards the collected fixes. OnValidLocationGeted
     * calls this after DeterminFinish has notified observers.
     */
    public void StopUpdateLocation() {
        m_validlocationlist.clear();

        if (m_networkprovider != null) {
            m_networkprovider.StopRefreshLocation();
        }
        if (m_gpsprovider != null) {
            m_gpsprovider.StopRefreshLocation();
        }
        if (m_cellprovider != null) {
            m_cellprovider.StopRefreshLocation();
        }
    }

    class AwakeTimer implements Runnable {
        @Override
        public void run() {

        }
    }

    @Override
    public void OnValidLocationGeted(Location location, String providername) {
        // 保存有效的定位结果，在合适的时候返回给调用者
        boolean isvalidupdate = false;
        // providername must not be null, because equals is called on it. Names other than the two
        // platform provider names and "cell" leave isvalidupdate false and are ignored.
        if (providername.equals(LocationManager.NETWORK_PROVIDER)) {
            if (!this.m_locationgettedfromnetwork) {
                if (m_networkprovider != null)
                    m_networkprovider.StopRefreshLocation();
                m_locationgettedfromnetwork = true;
                isvalidupdate = true;
            }
        } else if (providername.equals(LocationManager.GPS_PROVIDER)) {
            if (!this.m_locationgettedfromgps) {
                if (m_gpsprovider != null)
                    m_gpsprovider.StopRefreshLocation();
                m_locationgettedfromgps = true;
                isvalidupdate = true;
            }
        } else if (providername.equals("cell")) {
            if (!this.m_locationgettedfromcell) {
                if (m_cellprovider != null)
                    m_cellprovider.StopRefreshLocation();
                m_locationgettedfromcell = true;
                // 基站定位结果复制为精度2500米的新坐标
                if (location != null) {
                    final Location alocation = new Location("cell");
                    {
                        alocation.setAccuracy(2500);
                        alocation.setLatitude(location.getLatitude());
                        alocation.setLongitude(location.getLongitude());
                        alocation.setAltitude(location.getAltitude());
                        location = alocation;
                    }
                }
                isvalidupdate = true;
            }
        }
        // A null location still counts as that provider's result: its flag is already set and
        // DeterminFinish runs, but nothing is added to the list.
        if (isvalidupdate) {
            // 无论收到哪个结果都要进行统一的处理
            if (location != null) {
                m_validlocationlist.add(location);
            }
            final boolean canfinish = DeterminFinish();
            if (canfinish) {
                StopUpdateLocation();
            }
        }
    }

    /**
     * Finishes only when at least one fix is stored and a network or GPS result has arrived, or
     * when only cell has arrived and the network provider is disabled. For example, a cell fix
     * alone with network enabled keeps waiting.
     */
    boolean DeterminFinish() {
        boolean canfinish = false;
        if (m_validlocationlist.size() == 0)
            return false;

        if (this.m_locationgettedfromnetwork) {
            canfinish = true;
        } else if (this.m_locationgettedfromgps) {
            canfinish = true;
        } else {
            // Checked on every call, so with the network provider disabled a cell-only round
            // finishes rather than waiting for a network fix that would not come.
            final boolean issupportnetworkprovider = m_locationmgr
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!issupportnetworkprovider) {
                canfinish = true;
            }
        }

        if (canfinish) {
            // 根据精度大小，找出最佳坐标进行回传。
            Location bestlocation = null;
            // Picks the fix with the smallest getAccuracy value, and a tie keeps the one added
            // first. For example, a cell fix at 2500 followed by a GPS fix at 15 selects the GPS
            // fix.
            for (int i = 0; i < m_validlocationlist.size(); i++) {
                final Location location = m_validlocationlist.get(i);
                if (location != null) {
                    if (bestlocation == null) {
                        bestlocation = location;
                    } else {
                        if (bestlocation.getAccuracy() > location.getAccuracy()) {
                            bestlocation = location;
                        }
                    }
                }
            }

            // Observers receive the chosen Location as the notifyObservers argument. setChanged
            // must come first or no observer is called.
            if (bestlocation != null) {
                this.setChanged();
                this.notifyObservers(bestlocation);
            }
        }
        // True makes OnValidLocationGeted stop all providers. False leaves the remaining providers
        // running for more fixes.
        return canfinish;
    }

}
