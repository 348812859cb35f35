/*
 * Keeps a snapshot list of CellInfo records under the object lock. store() is its only writer and
 * also sets type and readTime, so every read, listener callback, airplane switch and stop goes
 * through it. init() must run first: without a TelephonyManager, update() stores an empty list and
 * start() registers nothing. Readers get a copy of the list from cellList(), so it cannot change
 * under them.
 */
package com.obnotix;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The cells the phone sees, serving cell first. networkType() is 1 for GSM, WCDMA and LTE, 2 for
 * CDMA and 9 when no cell is known. Started, it follows cell changes; otherwise it reads on demand.
 */
final class CellTracker {
    /**
     * Cells read longer ago than this (30 s) count as stale in needsRefresh.
     */
    private static final long MAX_AGE = 30000L;
    private final Context context;
    private TelephonyManager telephonyManager;
    private JSONObject extras;
    private final ArrayList<CellInfo> cells = new ArrayList<CellInfo>();
    /**
     * Volatile so networkType() can read it without the lock; 9 until a store finds a cell.
     */
    private volatile int type = 9;
    /**
     * Set on every store, even an empty one, so an empty read still delays the next refresh.
     */
    private volatile long readTime;
    /**
     * While set, update() stores nothing and listener callbacks are ignored.
     */
    private boolean airplane;
    private PhoneStateListener listener;

    CellTracker(Context context, JSONObject extras) {
        this.context = context;
        this.extras = extras;
    }

    void setExtra(JSONObject extras) {
        this.extras = extras;
    }

    void init() {
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        telephonyManager = (TelephonyManager) CommonUtil.systemService(context, "phone");
    }

    TelephonyManager telephonyManager() {
        return telephonyManager;
    }

    int networkType() {
        return type;
    }

    synchronized ArrayList<CellInfo> cellList() {
        // A new list on each call; the CellInfo objects inside are shared with the tracker.
        return new ArrayList<CellInfo>(cells);
    }

    synchronized CellInfo currentCell() {
        return cells.isEmpty() ? null : cells.get(0);
    }

    /** In airplane mode (cellOnly) nothing is refreshed; otherwise cells older than 30 s are. */
    boolean needsRefresh(boolean cellOnly) {
        // E.g. read at 10 000 ms and now 40 001 ms: 30 001 > 30 000, so a refresh is due; at
        // exactly 30 000 ms it is not.
        return !cellOnly && CommonUtil.nowMillis() - readTime > MAX_AGE;
    }

    /** Sets the mode; in airplane mode the cells are dropped, else they are read when forced or old. */
    void configure(boolean cellOnly, boolean force) {
        airplane = cellOnly;
        if (cellOnly) {
            // Clears the list and sets type to 9 at once rather than waiting for the next read.
            store(null);
        } else if (force || needsRefresh(false)) {
            refresh();
        }
    }

    void refresh() {
        update();
    }

    /** Reads the cells unless they were read within the last second. */
    void refreshNow() {
        // More than 1000 ms must have passed; this throttles repeated calls, while refresh() and
        // update() always read.
        if (CommonUtil.nowMillis() - readTime > 1000L) {
            update();
        }
    }

    /** Reads the cells now. */
    void update() {
        try {
            // getAllCellInfo needs location permission; a null list clears the cells, while a
            // SecurityException is logged before store runs, so the old cells and readTime stay.
            store(telephonyManager == null || airplane ? null : telephonyManager.getAllCellInfo());
        } catch (SecurityException e) {
            ErrorLogger.log(e, "CellTracker", "update");
        }
    }

    void start() {
        // Registers at most once; a second start while listening does nothing.
        if (telephonyManager != null && listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onCellInfoChanged(List<android.telephony.CellInfo> cellInfo) {
                    // Callbacks that arrive in airplane mode are dropped, so the list configure
                    // cleared stays empty.
                    if (!airplane) {
                        store(cellInfo);
                    }
                }
            };
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_INFO);
        }
    }

    void stop() {
        if (telephonyManager != null && listener != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        // listener is cleared even without a manager, so a later start can register again.
        listener = null;
        store(null);
    }

    private synchronized void store(List<android.telephony.CellInfo> infos) {
        cells.clear();
        if (infos != null) {
            for (android.telephony.CellInfo info : infos) {
                CellInfo cell = convert(info);
                // CDMA cells are kept as they are; other cells need a cid above 0 and not
                // Integer.MAX_VALUE, which the platform reports for an unknown id. Registered
                // cells go to index 0 and others to the end, so of two registered cells the later
                // one ends up first.
                if (cell != null && (cell.type == 2 || cell.cid > 0 && cell.cid != Integer.MAX_VALUE)) {
                    // The serving cell leads.
                    cells.add(info.isRegistered() ? 0 : cells.size(), cell);
                }
            }
        }
        // type follows the first cell, normally the registered one: a lone CDMA cell gives 2, an
        // empty list gives 9.
        type = cells.isEmpty() ? 9 : cells.get(0).type;
        readTime = CommonUtil.nowMillis();
    }

    private static CellInfo convert(android.telephony.CellInfo info) {
        CellInfo cell = new CellInfo();
        // Defaults to 1; only the CDMA branch changes it, and any other kind, such as CellInfoNr,
        // returns null and is skipped by store.
        cell.type = 1;
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid());
            // The signal is kept in dBm for every cell type.
            cell.signal = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid());
            cell.signal = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoLte) {
            // For LTE, the tracking area code fills lac and the cell identity fills cid.
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            set(cell, id.getMccString(), id.getMncString(), id.getTac(), id.getCi());
            cell.signal = ((CellInfoLte) info).getCellSignalStrength().getDbm();
        } else if (info instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
            cell.type = 2;
            cell.sid = id.getSystemId();
            cell.nid = id.getNetworkId();
            cell.bid = id.getBasestationId();
            // The base station's lat and lon are kept as the platform's integers, unconverted.
            cell.lat = id.getLatitude();
            cell.lon = id.getLongitude();
            cell.signal = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
        } else {
            return null;
        }
        return cell;
    }

    /**
     * Shared by the GSM, WCDMA and LTE branches; mcc and mnc stay strings, so leading zeros such
     * as "01" survive.
     */
    private static void set(CellInfo cell, String mcc, String mnc, int lac, int cid) {
        cell.mcc = mcc;
        cell.mnc = mnc;
        cell.lac = lac;
        cell.cid = cid;
    }
}
