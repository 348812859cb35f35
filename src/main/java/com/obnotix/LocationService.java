/*
 * Produces network location fixes from cell and Wi‑Fi observations. Each result comes from the
 * last in-memory result, a keyed cache or a server request, and an offline locator created by
 * reflection is the fallback when the online result is invalid. init, initAll and start set up the
 * context, Wi‑Fi scanner, cell tracker, connectivity manager, request parameters and broadcast
 * receiver; locate returns code 1 until a context exists. Each locate refreshes scans, builds a
 * cell key and a Wi‑Fi key, then picks cache or network from cell change, elapsed time and
 * accuracy. Scan lists shared across threads are guarded by scanLock, most entry points
 * synchronize on the instance, and destroy undoes all setup.
 */
package com.obnotix;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

import com.location.core.data.model.LocationResult;

public final class LocationService {

    /**
     * Static, so every instance shares it. -1 means initAuth has not loaded the switch
     * configuration since the last destroy; initAuth sets it to 1 and destroy resets it to -1.
     */
    private static int authState = -1;

    /**
     * Created lazily by bindOfflineService; locate reads its last location when no cell key could
     * be built and errorCode is 0.
     */
    ServiceBinder serviceBinder;
    /**
     * Holds the application context from init. It is null before init and after destroy, and
     * locate and requestLocation return code 1 while it is null.
     */
    volatile Context context = null;
    private ConnectivityManager connectivityManager = null;
    volatile WifiScanner wifiScanner = null;
    private volatile CellTracker cellTracker = null;
    /**
     * Working copy of the scan list used for keys and requests. copyScanResults fills it,
     * sortWifiResults reorders and filters it, and several paths clear it when Wi‑Fi is off.
     */
    private ArrayList<ScanResult> wifiResults = new ArrayList();
    /**
     * Shared raw scan list. Every access in this class goes through scanLock. collectWifiScan
     * waits on it and refills it from the scanner when empty.
     */
    volatile ArrayList<ScanResult> scanResults = new ArrayList();
    private HashMap<String, ArrayList<ScanResult>> scanResultsByGroup = new HashMap();
    private WifiStateReceiver receiver = null;
    private volatile WifiInfo connectedWifi = null;
    private JSONObject extraParams = null;
    /**
     * Result returned by the last locate or first locate. It is reused for repeat calls within 800
     * ms and for memory-cache hits, and destroy and a settings change null it.
     */
    private volatile LocationResult lastLocation = null;
    /**
     * Set only by full (non lastOnce) requests. locate uses it for the 800 ms repeat window and
     * the 20 s rule that forces a fresh server request.
     */
    private volatile long lastOnceTime = 0L;
    private long lastScanTime = 0L;
    long startTime = 0L;
    private volatile boolean cellOnlyMode = false;
    private boolean reportFlag = false;
    private long lastWifiScanTime = 0L;
    /**
     * Time the scan results were last taken from the scanner. It gates rescans (1.5 s and 3 s),
     * expires results after one hour and feeds wifiAge. clearWifiState sets it to 0.
     */
    volatile long lastScanRequestTime = 0L;
    private int locateCount = 0;
    /**
     * The all-zero form means unknown. buildLocKey replaces it from the connected Wi‑Fi and
     * persists it, and locate restores it from the "smac" preference.
     */
    private volatile String macAddress = "00:00:00:00:00:00";
    private String poiId = null;
    private RequestParams requestParams = null;
    volatile Timer uploadTimer = null;
    volatile TimerTask uploadTask = null;
    int uploadResult = 0;
    /**
     * Collector object created by reflection in startCollector. Every use goes through
     * ReflectCaller, and isCollectorReady only tests it for null.
     */
    Object collector = null;
    private volatile Object offlineLocator = null;
    private boolean ignoreWifi = false;
    private String lastErrorDesc = null;
    /**
     * lastLocKey and lastLocTime keep the previous cell key from being replaced by a different one
     * within 3 s of the last change.
     */
    private String lastLocKey = null;
    private long lastLocTime = 0L;
    /**
     * Non-zero after a cache miss. For the next 3 s locate may still return lastLocation from
     * memory, as long as the other memory-cache conditions hold.
     */
    private volatile long lastCacheTime = 0L;
    /**
     * String form of the Wi‑Fi key captured when the last valid result was produced;
     * CacheStore.matches compares it with the current Wi‑Fi key.
     */
    private volatile String cacheKey = null;
    private CellInfo lastCell = null;
    private UploadHelper uploader = null;
    private StringBuilder logBuffer = new StringBuilder();
    /**
     * locate polls it after binding the service and uses the service location only when it reads
     * 0; destroy resets it to -1.
     */
    volatile int errorCode = -1;
    boolean isBound = false;
    private boolean reverseGeo = true;
    private boolean isOffset = true;
    private volatile boolean cacheEnabled = true;
    private boolean hasInitReceiver = false;
    private boolean onceLatest = false;
    Object scanLock = new Object();
    public boolean initialized = false;
    public String nativeCollectorClass = "com.data.carrier_v4.CollectorManager";
    public String offlineLocatorClass = "com.autonavi.aps.amapapi.offline.Off";
    private volatile boolean paramsReady = false;
    volatile boolean offlineStarted = false;
    /**
     * Code returned when no cell key can be built: buildCellKey sets 2 for too little Wi‑Fi data,
     * 11 for an unknown cell type and 12 when there are no cells and no scans.
     */
    int errorState = 12;
    /**
     * Reused between sortWifiResults calls; its reverse key order puts the highest key first.
     */
    TreeMap<Integer, ScanResult> sortedWifi = null;
    boolean collectEnabled = true;
    ScanListener scanListener = new ScanListener(this);
    private long lastAuthTime = 0L;
    private int authVersion = -1;
    private String cellKey = null;
    private String locParams = null;
    /**
     * Wi‑Fi key built by buildLocKey. locate empties it and sets it to null after each call, so
     * only a following initFirstLocate gives it a value again.
     */
    StringBuilder wifiKey = null;
    /**
     * Set when initFirstLocate has built the keys. locate and destroy clear it, so locateFirst
     * rebuilds the keys only after one of those.
     */
    private boolean initDone = false;

    /* 执行离线定位查询 */
    private LocationResult getOfflineLocation(String preStr, String postStr, JSONObject extra, String cgi) {
        // Returns null when the offline locator is not ready, when the reflective call throws or
        // when its reply is not valid JSON. The reply text is parsed into a LocationResult.
        try {
            if (isOfflineReady()) {
                String response = (String) ReflectCaller.invoke(offlineLocator, "getPureOfflineLocation", preStr, postStr, extra, cgi);
                return new LocationResult(new JSONObject(response));
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /*
     * 从云端拉取定位结果；lastOnce 为 true 时只发送请求，不解析响应。
     * 网络不通返回错误码4；响应解密失败或业务返回数据出错返回错误码6
     */
    private LocationResult requestLocation(boolean lastOnce, boolean update) throws UnsupportedEncodingException {
        // An empty result. When lastOnce is true it only gets a cost, so saveLocation's validity
        // check rejects it.
        LocationResult locationResult = new LocationResult();
        if (!lastOnce) {
            // Only full requests stamp the time; locateNow's lastOnce send leaves the repeat and
            // interval windows alone.
            this.lastOnceTime = CommonUtil.nowMillis();
            if (this.context == null) {
                this.logBuffer.append("context is null");
                locationResult = new LocationResult();
                locationResult.setCode(1);
                locationResult.setDesc(this.logBuffer.toString());
                return locationResult;
            }
        }
        // Parameter phase. Any throwable here, such as a missing cell tracker or request
        // parameters before initAll, ends the call with code 3 and the message in the description.
        try {
            // 获取参数
            if (this.cellTracker.needsRefresh(this.cellOnlyMode)) {
                this.cellTracker.refresh();
            }

            String dk = DeviceUtil.deviceKey(this.context);

            ErrorLogger.cellExtra = "";
            // randomSeq spans the signed 16-bit range; a draw of -12 is sent as the text "-12".
            int randomSeq = CommonUtil.randomInt(-32768, Short.MAX_VALUE);
            String key;
            String appid;
            // isOffset picks which constant pair fills licenseKey and productId below.
            if (!this.isOffset) {
                key = "YOUR_LICENSE_KEY_NLP";
                appid = "YOUR_PRODUCT_ID_NLP";
            } else {
                key = "YOUR_LICENSE_KEY_SERVER";
                appid = "YOUR_PRODUCT_ID_SERVER";
            }
            StringBuilder neighborCells = new StringBuilder();
            StringBuilder nbr = new StringBuilder();
            StringBuilder accessWifi = new StringBuilder();

            CellTracker ct = this.cellTracker;
            int networkType = ct.networkType();
            TelephonyManager tm = ct.telephonyManager();
            ArrayList<CellInfo> cellList = ct.cellList();

            // "1" only for network type 2, the type whose cell XML below carries sid, nid and bid.
            String cdmaFlag = networkType == 2 ? "1" : "0";
            String cellDesc;
            String netState;
            if (tm != null) {
                // The identifiers are cached in static ErrorLogger fields, so they are looked up
                // once per process. They are only looked up when a TelephonyManager exists, and
                // they fall back to a fixed string when empty.
                if (TextUtils.isEmpty(ErrorLogger.imei)) {
                    try {
                        ErrorLogger.imei = DeviceIdProvider.imei(this.context);
                    } catch (Throwable e3) {
                        ErrorLogger.log(e3, "APS", "getApsReq part4");
                    }
                }
                if (TextUtils.isEmpty(ErrorLogger.imei)) {
                    ErrorLogger.imei = "888888888888888";
                }
                if (TextUtils.isEmpty(ErrorLogger.imsi)) {
                    try {
                        ErrorLogger.imsi = tm.getSubscriberId();
                    } catch (Throwable e2) {
                        ErrorLogger.log(e2, "APS", "getApsReq part2");
                    }
                }
                if (TextUtils.isEmpty(ErrorLogger.imsi)) {
                    ErrorLogger.imsi = "888888888888888";
                }
            }
            NetworkInfo ni;
            // A failure to read the active network is treated like having no network.
            try {
                ni = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable t) {
                ErrorLogger.log(t, "APS", "getApsReq part");
                ni = null;
            }
            // With a network, netState is "2" when Wi‑Fi is enabled and the connected access point
            // passes isConnectedWifiValid, otherwise "1". Without a network (type -1) the
            // connected Wi‑Fi, netState and cellDesc are blanked.
            if (CommonUtil.networkType(ni) != -1) {
                cellDesc = CommonUtil.cellInfoStr(tm);
                if (isWifiEnabled() && isConnectedWifiValid(connectedWifi)) {
                    netState = "2";
                } else {
                    netState = "1";
                }
                // When the Wi‑Fi radio is off, both scan lists are emptied so no old access points
                // are sent.
                if (!isWifiEnabled()) {
                    clearWifiState();
                    if (this.wifiResults != null) {
                        wifiResults.clear();
                    }
                }
            } else {
                connectedWifi = null;
                netState = "";
                cellDesc = "";
            }
            // poiid is kept only when non-empty and at most 32 characters. A 40-character value
            // sets poiId to null, and a read error leaves the previous value.
            if (CommonUtil.hasKey(this.extraParams, "poiid")) {
                try {
                    String poiValue = this.extraParams.getString("poiid");
                    if (TextUtils.isEmpty(poiValue)) {
                        this.poiId = null;
                    } else if (poiValue.length() > 32) {
                        this.poiId = null;
                    } else {
                        this.poiId = poiValue;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "setPoiid");
                }
            } else
                this.poiId = null;
            StringBuilder xmlBuilder = new StringBuilder();
            String cellXml = "";
            CellInfo cellInfo;
            // The first cell is the serving cell and goes into cellXml. For type 1 the other cells
            // become neighborCells as "lac,cid,signal" joined by "*", e.g. two neighbors give
            // "100,11,-80*100,12,-85".
            if (!cellList.isEmpty()) {
                switch (networkType) {
                case 1:
                    invokeOffline("resetCdmaData");
                    cellInfo = cellList.get(0);
                    xmlBuilder.delete(0, xmlBuilder.length());
                    xmlBuilder.append("<mcc>").append(cellInfo.mcc).append("</mcc>");
                    xmlBuilder.append("<mnc>").append(cellInfo.mnc).append("</mnc>");
                    xmlBuilder.append("<lac>").append(cellInfo.lac).append("</lac>");
                    xmlBuilder.append("<cellid>").append(cellInfo.cid);
                    xmlBuilder.append("</cellid>");
                    xmlBuilder.append("<signal>").append(cellInfo.signal);
                    xmlBuilder.append("</signal>");
                    cellXml = xmlBuilder.toString();
                    for (int i = 1; i < cellList.size(); i++) {
                        CellInfo neighbor = cellList.get(i);
                        neighborCells.append(neighbor.lac).append(",");
                        neighborCells.append(neighbor.cid).append(",");
                        neighborCells.append(neighbor.signal);
                        if (i < cellList.size() - 1) {
                            neighborCells.append("*");
                        }
                    }
                    break;
                // The type 2 XML carries sid, nid and bid instead of mnc, lac and cellid.
                case 2:
                    cellInfo = cellList.get(0);
                    xmlBuilder.delete(0, xmlBuilder.length());
                    xmlBuilder.append("<mcc>").append(cellInfo.mcc).append("</mcc>");
                    xmlBuilder.append("<sid>").append(cellInfo.sid).append("</sid>");
                    xmlBuilder.append("<nid>").append(cellInfo.nid).append("</nid>");
                    xmlBuilder.append("<bid>").append(cellInfo.bid).append("</bid>");
                    // Coordinates are sent, and passed to the offline locator, only when both are
                    // positive; otherwise the offline CDMA data is reset.
                    if (cellInfo.lon > 0 && cellInfo.lat > 0) {
                        if (isOfflineReady()) {
                            ReflectCaller.invoke(offlineLocator, "setCdmaLatLon", cellInfo.lat, cellInfo.lon);
                        }
                        xmlBuilder.append("<lon>").append(cellInfo.lon).append("</lon>");
                        xmlBuilder.append("<lat>").append(cellInfo.lat).append("</lat>");
                    } else {
                        invokeOffline("resetCdmaData");
                    }
                    xmlBuilder.append("<signal>").append(cellInfo.signal).append("</signal>");
                    cellXml = xmlBuilder.toString();
                    break;
                // Other cell types send no cell XML, and the offline CDMA data is reset.
                default:
                    invokeOffline("resetCdmaData");
                    break;
                }
                xmlBuilder.delete(0, xmlBuilder.length());
            }
            if (isWifiEnabled())

            {
                // accessWifi becomes "bssid,rssi,ssid" for the connected access point, built only
                // when it passes isConnectedWifiValid.
                if (isConnectedWifiValid(connectedWifi)) {
                    accessWifi.append(connectedWifi.getBSSID()).append(",");
                    int rssi = connectedWifi.getRssi();
                    // An RSSI outside the signed byte range -128..127 is sent as 0, e.g. -200
                    // becomes 0.
                    if (rssi < -128) {
                        rssi = 0;
                    } else if (rssi > 127) {
                        rssi = 0;
                    }
                    accessWifi.append(rssi).append(",");
                    String ssid = connectedWifi.getSSID();
                    int wifiNameBytes;
                    try {
                        // An SSID of 32 or more UTF-8 bytes is sent as "unkwn". An encoding
                        // failure sets the count to 32, which gives the same result.
                        wifiNameBytes = connectedWifi.getSSID().getBytes("UTF-8").length;
                    } catch (Throwable t) {
                        ErrorLogger.log(t, "APS", "getApsReq");
                        wifiNameBytes = 32;
                    }
                    if (wifiNameBytes >= 32) {
                        ssid = "unkwn";
                    }
                    // "*" separates list entries, so any "*" inside an SSID becomes ".".
                    accessWifi.append(ssid.replace("*", "."));
                }
                // At most 15 scan entries are sent, in the order left by sortWifiResults (highest
                // level first), each as "bssid,level,ssid*".
                int count = Math.min(this.wifiResults.size(), 15);
                for (int i = 0; i < count; i++) {
                    ScanResult wifiResult = this.wifiResults.get(i);
                    nbr.append(wifiResult.BSSID).append(",");
                    nbr.append(wifiResult.level).append(",");
                    nbr.append(wifiResult.SSID).append("*");
                }
            } else {
                clearWifiState();
            }
            // The trailing "*" is dropped. With no scan entries, the connected access point string
            // is sent as the Wi‑Fi list instead.
            if (nbr.length() == 0)
                nbr.append(accessWifi);
            else
                nbr.deleteCharAt(nbr.length() - 1);
            boolean reverse = true;
            if (CommonUtil.hasKey(this.extraParams, "reversegeo")) {
                try {
                    reverse = this.extraParams.getBoolean("reversegeo");
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "getApsReq part");
                }
            }
            // reqType is 0 with reverse geocoding and 2 without. "multi" set to "1" then overrides
            // either to 1.
            if (!reverse)
                this.requestParams.reqType = 2;
            else
                this.requestParams.reqType = 0;
            if (CommonUtil.hasKey(this.extraParams, "multi")) {
                try {
                    String multi = this.extraParams.getString("multi");
                    if (multi.equals("1")) {
                        this.requestParams.reqType = 1;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "getApsReq");
                }
            }
            // Every field of the shared RequestParams is overwritten, so values from the previous
            // call do not carry over.
            RequestParams params = this.requestParams;
            params.productId = appid;
            params.licenseKey = key;
            params.model = CommonUtil.deviceModel();
            params.os = "android" + CommonUtil.osVersion();
            params.appKey = CommonUtil.appKey(this.context);
            params.cdmaFlag = cdmaFlag;
            params.fixedFlag = "0";
            // reportFlag is never set to true in this class, so this always sends "0".
            params.reportFlag = ((this.reportFlag) ? "1" : "0");
            params.spareFlag = "0";
            params.reserveFlag = "0";
            params.extraFlag = "0";
            params.deviceKey = dk;
            params.imei = ErrorLogger.imei;
            params.imsi = ErrorLogger.imsi;
            params.randomSeq = String.valueOf(randomSeq);
            params.mac = this.macAddress;
            params.sdkVersion = "2.8.0";
            params.collVersion = getCollectorVersion();
            params.poiId = this.poiId;
            params.cellExtra = ErrorLogger.cellExtra;
            params.cellDesc = cellDesc;
            params.netState = netState;
            params.cellType = String.valueOf(networkType);
            params.cellXml = cellXml;
            params.neighborCells = neighborCells.toString();
            params.wifiList = nbr.toString();
            // Milliseconds since scan results were last taken. After clearWifiState the base is 0,
            // so the age is the raw clock value.
            params.wifiAge = String.valueOf(CommonUtil.nowMillis() - this.lastScanRequestTime);
            params.accessWifi = accessWifi.toString();
            neighborCells.delete(0, neighborCells.length());
            nbr.delete(0, nbr.length());
            accessWifi.delete(0, accessWifi.length());
        } catch (Throwable t) {
            // The log buffer keeps earlier text from this call, and the exception message is
            // appended to it.
            this.logBuffer.append(
                    "get parames error:" + t.getMessage());
            locationResult.setCode(3);
            locationResult.setDesc(this.logBuffer.toString());
            return locationResult;
        }
        {
            // 获取aps响应
            byte[] locResponseData = null;
            // Response phase: send the request, then parse plain or encrypted bytes.
            ResponseParser parser = new ResponseParser();
            String csid = "";
            int lastCost;
            // Any failure while sending gives code 4; csid is appended only if the server returned
            // one before the failure.
            try {
                ServerResponse response = uploader.request(this.context,
                        this.extraParams, this.requestParams, ErrorLogger.baseSdkInfo(),
                        update);
                lastCost = uploader.lastCost();
                if (response != null) {
                    locResponseData = response.data;
                    csid = response.csid;
                } else {
                    csid = "";
                    locResponseData = null;
                }
                locationResult.setCost(lastCost);
                // A lastOnce call only needs the request sent, so it returns with just the cost
                // set and the response not parsed.
                if (lastOnce) {
                    return locationResult;
                }
            } catch (Throwable t) {
                locationResult.setCode(4);
                this.logBuffer.append("please check the network");
                if (!TextUtils.isEmpty(csid)) {
                    this.logBuffer.append(" #csid:" + csid);
                }
                locationResult.setDesc(this.logBuffer.toString());
                return locationResult;
            }
            // A null or empty body also gives code 4.
            if (locResponseData != null && locResponseData.length != 0) {
                // 解析aps响应
                String originStr = new String(locResponseData, "UTF-8");
                // A body containing a "status" of "0" is read as plain JSON text; any other body
                // is decrypted and parsed as binary.
                if (originStr.contains("\"status\":\"0\"")) {
                    locationResult = parser.parseText(originStr);
                    locationResult.setCost(lastCost);
                } else {
                    byte[] decryptedData = Decryptor.decrypt(locResponseData);
                    // A decryption failure gives code 6 and leaves the rest of the result empty.
                    if (decryptedData == null) {
                        locationResult.setCode(6);
                        this.logBuffer.append("decrypt response data error");
                        if (!TextUtils.isEmpty(csid)) {
                            this.logBuffer.append(" #csid:" + csid);
                        }
                        locationResult.setDesc(this.logBuffer.toString());
                    } else {
                        // A non-zero type from the parser means it reported an error, so only the
                        // csid is added to its description.
                        locationResult = parser.parse(decryptedData);
                        locationResult.setCost(lastCost);
                        if (locationResult.getType() != 0) {
                            if (!TextUtils.isEmpty(csid)) {
                                locationResult.setDesc(locationResult.getDesc() + " #csid:" + csid);
                            }
                        } else if (CommonUtil.isValidResult(locationResult)) {
                            if (locationResult.getExtras() != null) {
                            }
                            // A successful fix is typed 5 when its retype is one of -5, 1, 2, 14,
                            // 24 or -1, and 6 for any other. For example retype "14" gives type 5,
                            // and "14" plus the csid becomes the description.
                            if (locationResult.getType() == 0 && locationResult.getCode() == 0) {
                                if ("-5".equals(locationResult.getRetype()) || "1".equals(locationResult.getRetype())
                                        || "2".equals(locationResult.getRetype()) || "14".equals(locationResult.getRetype())
                                        || "24".equals(locationResult.getRetype()) || "-1".equals(locationResult.getRetype())) {
                                    locationResult.setType(5);
                                } else {
                                    locationResult.setType(6);
                                }
                                this.logBuffer.append(locationResult.getRetype());
                                if (!TextUtils.isEmpty(csid)) {
                                    this.logBuffer.append(" #csid:" + csid);
                                }
                                locationResult.setDesc(this.logBuffer.toString());
                            }
                            locationResult.setOffset(isOffset);
                            locationResult.setReverseGeo(reverseGeo);
                        } else {
                            // A parsed result that fails the validity check becomes code 6, with
                            // retype and rdesc (or "null") in the description.
                            lastErrorDesc = locationResult.getRdesc();
                            locationResult.setCode(6);
                            this.logBuffer.append(new StringBuilder("location faile retype:").append(locationResult.getRetype())
                                    .append(" rdesc:").append((lastErrorDesc != null) ? lastErrorDesc : "null").toString());
                            if (!TextUtils.isEmpty(csid)) {
                                this.logBuffer.append(" #csid:" + csid);
                            }
                            locationResult.setDesc(this.logBuffer.toString());
                        }
                    }
                }
            } else {
                // An empty body is reported like a network failure, with code 4.
                locationResult.setCode(4);
                this.logBuffer.append("please check the network");
                if (!TextUtils.isEmpty(csid)) {
                    this.logBuffer.append(" #csid:" + csid);
                }
                locationResult.setDesc(this.logBuffer.toString());
            }
            return locationResult;
        }
    }

    // 定时上传采集数据
    final void startUploadTimer() {
        // Nothing happens without a collector. If the switch is off, timers are cancelled.
        // Otherwise the task and timer are each created once; the timer thread is named "T-U", is
        // not a daemon, and runs the task after 2 s and then every 2 s.
        if (isCollectorReady()) {
            if (!SwitchConfig.isCollectorEnabled()) {
                cancelTimers();
            } else {
                if (uploadTask == null) {
                    uploadTask = new UploadTimerTask(this);
                }
                if (uploadTimer == null) {
                    uploadTimer = new Timer("T-U", false);
                    uploadTimer.schedule(uploadTask, 2000L, 2000L);
                }
            }
        }
    }

    /**
     * When the locator exists but is no longer ready, it is stopped instead and offlineStarted is
     * cleared so locate can start it again later. Errors are ignored.
     */
    private void invokeOffline(String methodName) {
        try {
            if (isOfflineReady()) {
                ReflectCaller.invoke(offlineLocator, methodName);
            } else {
                if (offlineLocator != null) {
                    ReflectCaller.invoke(offlineLocator, "stopOff");
                    offlineStarted = false;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * WifiManager maps the RSSI to one of 20 levels, 0..19, and only level 0 is rejected. If the
     * mapping throws ArithmeticException, the level stays 20 and the signal counts as usable.
     */
    private static boolean isSignalUsable(int rssi) {
        int level = 20;
        try {
            level = WifiManager.calculateSignalLevel(rssi, 20);
        } catch (ArithmeticException a) {
            ErrorLogger.log(a, "APS", "wifiSigFine");
        }
        return level > 0;
    }

    private static boolean isConnectedWifiValid(WifiInfo wifiInfo) {
        // Rejects a null info, an empty BSSID or SSID, the all-zero BSSID and a BSSID containing "
        // :".
        return wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID()) && !TextUtils.isEmpty(wifiInfo.getSSID()) && !wifiInfo.getBSSID().equals("00:00:00:00:00:00") && !wifiInfo.getBSSID().contains(" :");
    }

    /**
     * Builds a "#"-joined key. For type 1, each neighbor cell (the serving cell is skipped) adds
     * "mnc|lac|cid"; then each scan adds "bssid,nb" or "bssid,access". For example one neighbor
     * and scans A (connected) and B give "0|100|12#A,access#B,nb".
     */
    private synchronized StringBuilder buildLocKey(boolean flushMac) {
        boolean connectedInList = false;
        CellTracker ct = this.cellTracker;
        if (this.cellOnlyMode) {
            ct.update();
        }
        StringBuilder result = new StringBuilder(700);
        int networkType = ct.networkType();
        ArrayList<CellInfo> cellList = ct.cellList();
        switch (networkType) {
        case 1:
            for (int i = 1; i < cellList.size(); i++) {
                result.append("#").append(cellList.get(i).mnc);
                result.append("|").append(cellList.get(i).lac);
                result.append("|").append(cellList.get(i).cid);
            }
            break;
        }
        // By Java precedence, the MAC is refreshed whenever it is the all-zero form, and when it
        // is empty only if flushMac is false. The new value is stored Base64-encoded as "smac" in
        // the "pref" preferences, which locate reads back.
        if ((!flushMac && TextUtils.isEmpty(this.macAddress)) || this.macAddress.equals("00:00:00:00:00:00")) {
            if (this.connectedWifi != null) {
                this.macAddress = this.connectedWifi.getMacAddress();
                if (this.context != null && !TextUtils.isEmpty(this.macAddress)) {
                    SharedPreferences prefs = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String b64 = null;
                    try {
                        b64 = Base64Util.encode(this.macAddress.getBytes("UTF-8"));
                    } catch (Throwable t) {
                        ErrorLogger.log(t, "APS", "setSmac");
                    }
                    if (!TextUtils.isEmpty(b64))
                        prefs.edit().putString("smac", b64).commit();
                }
                if (TextUtils.isEmpty(this.macAddress))
                    this.macAddress = "00:00:00:00:00:00";
            }
        }
        // The connected BSSID is marked "access". If it does not appear in the scan list, it is
        // appended at the end so it still reaches the key.
        if (isWifiEnabled()) {
            String bssid = "";
            if (isConnectedWifiValid(this.connectedWifi)) {
                bssid = this.connectedWifi.getBSSID();
            }
            int count = this.wifiResults.size();
            for (int i = 0; i < count; i++) {
                String mac = this.wifiResults.get(i).BSSID;
                String role = "nb";
                if (bssid.equals(mac)) {
                    connectedInList = true;
                    role = "access";
                }
                result.append(String.format(Locale.US, "#%s,%s", mac, role));
            }
            if (!connectedInList && !TextUtils.isEmpty(bssid)) {
                result.append("#").append(bssid);
                result.append(",").append("access");
            }
        } else {
            clearWifiState();
            if (this.wifiResults != null) {
                this.wifiResults.clear();
            }
        }
        // Every entry starts with "#", so removing the first character leaves the key without a
        // leading separator.
        if (result.length() > 0) {
            result.deleteCharAt(0);
        }
        return result;
    }

    private void setLastLocation(JSONObject fields) {
        // Only forwards the fields while the offline locator is ready; errors are ignored.
        try {
            if (isOfflineReady()) {
                ReflectCaller.invoke(offlineLocator, "setLastLoc", fields);
            }
        } catch (Throwable t) {
        }
    }

    private void initOfflineLocator(Context ctx) {
        // The locator is created only once, through its Context constructor; later calls keep the
        // existing object.
        try {
            SdkInfo info = ErrorLogger.sdkInfo("OfflineLocation", "1.0.0");
            if (this.offlineLocator == null) {
                this.offlineLocator = ReflectFactory.create(ctx, info, this.offlineLocatorClass, null, new Class[] { Context.class }, new Object[] { ctx });
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "initOffLocation");
        }
    }

    /**
     * The three flags default to true. If a read throws, the flags read before it keep their
     * values and the rest stay true.
     */
    private void applyExtraParams() {
        boolean reverse = true;
        boolean offset = true;
        boolean cache = true;
        try {
            if (CommonUtil.hasKey(this.extraParams, "reversegeo")) {
                reverse = this.extraParams.getBoolean("reversegeo");
            }
            if (CommonUtil.hasKey(this.extraParams, "isOffset")) {
                offset = this.extraParams.getBoolean("isOffset");
            }
            if (CommonUtil.hasKey(this.extraParams, "isLocationCacheEnable")) {
                cache = this.extraParams.getBoolean("isLocationCacheEnable");
            }

            // When any flag differs from the stored one, every cached result is dropped. This
            // keeps a result computed under other offset, geocoding or cache settings from being
            // returned.
            if (offset != this.isOffset || reverse != this.reverseGeo || cache != cacheEnabled) {
                try {
                    this.cacheKey = null;
                    this.lastLocation = null;
                    setLastLocation(null);
                    this.lastCacheTime = 0L;
                    this.lastOnceTime = 0L;

                    FusionCache.instance().clear();
                } catch (Throwable e) {
                    ErrorLogger.log(e, "APS", "cleanCache");
                }
            }
        } catch (Throwable t) {
        }
        // The flags are stored even when the cache clear failed. cellOnlyMode is recomputed from
        // the context, and paramsReady lets locateFirst and getCachedLocation skip this step.
        this.isOffset = offset;
        this.reverseGeo = reverse;
        this.cacheEnabled = cache;
        this.cellOnlyMode = CommonUtil.isCellOnly(this.context);
        this.paramsReady = true;
    }

    private void resetOfflineCache() {
        // Only acts while the offline locator is ready; errors are ignored.
        try {
            if (isOfflineReady()) {
                ReflectCaller.invoke(offlineLocator, "resetPureOfflineCache");
            }
        } catch (Throwable t) {
        }
    }

    /**
     * One receiver instance is reused and registered for Wi‑Fi, scan, screen, airplane, GPS-fix
     * and connectivity broadcasts, then a scan is started. Callers mark hasInitReceiver even if
     * this failed and was only logged.
     */
    private void registerReceivers() {
        try {
            if (this.receiver == null) {
                this.receiver = new WifiStateReceiver(this);
            }
            IntentFilter filters = new IntentFilter();
            filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filters.addAction("android.net.wifi.SCAN_RESULTS");
            filters.addAction("android.intent.action.SCREEN_ON");
            filters.addAction("android.intent.action.SCREEN_OFF");
            filters.addAction("android.intent.action.AIRPLANE_MODE");
            filters.addAction("android.location.GPS_FIX_CHANGE");
            filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.receiver, filters);
            updateWifiScan();
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "initBroadcastListener");
        }
    }

    /**
     * Cell-only mode calls update, otherwise refreshNow. When Wi‑Fi is on the connected access
     * point is read again; when it is off both scan lists are cleared.
     */
    private synchronized String buildCellKey() {
        if (cellOnlyMode) {
            cellTracker.update();
        } else {
            cellTracker.refreshNow();
        }

        String cellKey = "";
        boolean usable = false;
        if (isWifiEnabled()) {
            connectedWifi = wifiScanner.latestInfo();
        } else {
            clearWifiState();
            if (wifiResults != null) {
                wifiResults.clear();
            }
        }

        int networkType = cellTracker.networkType();
        ArrayList<CellInfo> cellList = cellTracker.cellList();
        // By Java precedence, a key is attempted when either cells or scan results exist.
        if (cellList != null && !cellList.isEmpty() || wifiResults != null && !wifiResults.isEmpty()) {
            switch (networkType) {
            // Type 9 uses only Wi‑Fi. It needs two or more scans, or one scan whose BSSID differs
            // from the connected one. A connected access point with no scans, one scan with
            // nothing connected, or one scan equal to the connected BSSID gives an empty key and
            // errorState 2.
            case 9: {
                boolean hasWifi;
                if (wifiResults.isEmpty() && !isConnectedWifiValid(connectedWifi)) {
                    hasWifi = false;
                } else {
                    hasWifi = true;
                }
                if (isConnectedWifiValid(connectedWifi) && wifiResults.isEmpty()) {
                    errorState = 2;
                    logBuffer.append("⊗ around wifi(s) & has access wifi");
                } else if (wifiResults.size() == 1) {
                    errorState = 2;
                    if (!isConnectedWifiValid(connectedWifi)) {
                        logBuffer.append("⊗ access wifi & around wifi 1");
                    } else {
                        String aroundBssid = wifiResults.get(0).BSSID;
                        if (connectedWifi.getBSSID().equals(aroundBssid)) {
                            logBuffer.append("same access wifi & around wifi 1");
                        } else {
                            usable = hasWifi;
                        }
                    }
                } else {
                    usable = hasWifi;
                }
                cellKey = String.format(Locale.US, "#%s#", "network");
                if (usable) {
                    cellKey += "wifi";
                    break;
                }
                if ("network".equals("network")) {
                    cellKey = "";
                    errorState = 2;
                    logBuffer.append("is network & no wifi");
                }
                break;
            }
            // Type 1 key: "mcc#mnc#lac#cid#network#" plus "cgi" when there is no Wi‑Fi at all, or
            // "cgiwifi" otherwise.
            case 1:
                if (!cellList.isEmpty()) {
                    CellInfo cellInfo = cellList.get(0);
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(cellInfo.mcc).append("#");
                    keyBuilder.append(cellInfo.mnc).append("#");
                    keyBuilder.append(cellInfo.lac).append("#");
                    keyBuilder.append(cellInfo.cid).append("#");
                    keyBuilder.append("network").append("#");
                    if (wifiResults.isEmpty() && !isConnectedWifiValid(connectedWifi)) {
                        cellKey = keyBuilder.append("cgi").toString();
                    } else {
                        cellKey = keyBuilder.append("cgiwifi").toString();
                    }
                }
                break;
            // Type 2 key uses "mcc#mnc#sid#nid#bid#network#" with the same cgi or cgiwifi suffix.
            case 2:
                if (!cellList.isEmpty()) {
                    CellInfo cellInfo = cellList.get(0);
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(cellInfo.mcc).append("#");
                    keyBuilder.append(cellInfo.mnc).append("#");
                    keyBuilder.append(cellInfo.sid).append("#");
                    keyBuilder.append(cellInfo.nid).append("#");
                    keyBuilder.append(cellInfo.bid).append("#");
                    keyBuilder.append("network").append("#");
                    if (wifiResults.isEmpty() && !isConnectedWifiValid(connectedWifi)) {
                        cellKey = keyBuilder.append("cgi").toString();
                    } else {
                        cellKey = keyBuilder.append("cgiwifi").toString();
                    }
                }
                break;
            default:
                errorState = 11;
                logBuffer.append("get cgi failure");
                break;
            }
            // A non-empty key gets a leading "#" and then the CommonUtil prefix. For example
            // "1#0#100#12#network#cgiwifi" becomes the prefix plus "#1#0#100#12#network#cgiwifi".
            if (!TextUtils.isEmpty(cellKey)) {
                if (!cellKey.startsWith("#")) {
                    cellKey = "#" + cellKey;
                }
                cellKey = CommonUtil.cellPrefix() + cellKey;
            }
        } else {
            logBuffer.append("⊗ lstCgi & ⊗ wifis");
            errorState = 12;
        }
        return cellKey;
    }

    private void collectWifiScan() {
        // With a poiid the scan is always renewed. Without one, it is renewed only when Wi‑Fi is
        // on and either no scan was started yet, or 3 s have passed since the last scan start and
        // 1.5 s since results were last taken.
        boolean rescan = true;
        long now = CommonUtil.nowMillis();
        if (TextUtils.isEmpty(poiId)) {// 判断 poiid 是否为空
            rescan = false; // poiid 为空时，仅在满足扫描间隔时重新扫描wifi
            if (isWifiEnabled()) {// 如果wifi可用
                if (lastWifiScanTime == 0L) {// 如果wifi还没有扫描过
                    rescan = true;
                } else if (CommonUtil.nowMillis() - lastWifiScanTime >= 3000L && CommonUtil.nowMillis() - lastScanRequestTime >= 1500L) {
                    rescan = true;
                }
            }
        }
        // Results older than 3 s also force a renewal.
        if (rescan || CommonUtil.nowMillis() - lastScanRequestTime > 3000L) {
            int i = 20;
            // If 10 s have passed since locate last scanned, the shared list is emptied. The code
            // then waits up to 20 times 150 ms (3 s) for the list to fill again after the scan
            // request.
            if (now - lastScanTime >= 10000L) {
                synchronized (scanLock) {
                    scanResults.clear();
                }
            }
            updateWifiScan();
            if (now - lastScanTime >= 10000L) {
                while (i > 0 && scanResults.isEmpty()) {
                    try {
                        Thread.sleep(150L);
                    } catch (Throwable t) {
                    }
                    i--;
                }
            }

            synchronized (scanLock) {

            }

        }
        // If the list is still empty, the scanner's current results are copied in and
        // lastScanRequestTime is stamped.
        if (scanResults.isEmpty() && wifiScanner != null) {
            lastScanRequestTime = CommonUtil.nowMillis();
            List<ScanResult> latestScans = wifiScanner.scanResults();
            if (latestScans != null) {
                synchronized (scanLock) {
                    scanResults.addAll(latestScans);
                }
            }
        }
    }

    /**
     * The shared list is copied while holding scanLock; the working list is cleared before that,
     * so an empty shared list leaves it empty.
     */
    private synchronized void copyScanResults() {
        List<ScanResult> scans = scanResults;
        wifiResults.clear();
        synchronized (scanLock) {
            if (scans != null && scans.size() > 0) {
                wifiResults.addAll(scans);
            }
        }
    }

    private synchronized void sortWifiResults() {
        if (wifiResults != null && !wifiResults.isEmpty()) {
            // Results taken more than one hour (3600000 ms) ago are discarded together with the
            // shared state, which leaves nothing to sort.
            if (CommonUtil.nowMillis() - lastScanRequestTime > 3600000L) {
                clearWifiState();
                wifiResults.clear();
            }
            // When cnSsid is true, real SSIDs are kept with "*" changed to ".". When it is false,
            // each SSID is replaced by its index. "nbssid" set to "1" or "0" overrides the
            // CommonUtil default.
            boolean cnSsid = CommonUtil.defaultWifiOrder();
            if (CommonUtil.hasKey(extraParams, "nbssid")) {
                try {
                    if (extraParams.getString("nbssid").equals("1")) {
                        cnSsid = true;
                    } else if (extraParams.getString("nbssid").equals("0")) {
                        cnSsid = false;
                    }
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "setWifiOrder part");
                }
            }
            if (sortedWifi == null) {
                sortedWifi = new TreeMap<Integer, ScanResult>(Collections.reverseOrder());
            }
            sortedWifi.clear();
            int count = wifiResults.size();
            // 此循环采用 level * count + i 的算法对每一个wifi结果进行赋值，使每一个wifi结果的取值不相同。这里的赋值结果只影响wifi排序，与wifi结果本身无关系
            // 挑选合法的wifi结果，并对一些字段作替换操作，并使用TreeMap对数据进行排序
            for (int i = 0; i < count; i++) {
                ScanResult scanResult = wifiResults.get(i);
                if (!CommonUtil.isValidScan(scanResult)) {
                    continue; // 挑选合法的wifi结果
                }
                // With more than 20 entries, entries whose signal maps to level 0 are dropped as
                // well.
                if (count > 20) {
                    if (!isSignalUsable(scanResult.level)) {
                        continue;
                    }
                }
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    scanResult.SSID = "unkwn";
                } else {
                    if (cnSsid) {
                        scanResult.SSID = scanResult.SSID.replace("*", ".");
                        int length = 32;
                        try {
                            length = scanResult.SSID.getBytes("UTF-8").length;
                        } catch (Throwable t) {
                            ErrorLogger.log(t, "APS", "setWifiOrder");
                        }
                        // An SSID of 32 or more UTF-8 bytes is replaced by its index, e.g. entry 4
                        // becomes "4".
                        if (length >= 32) {
                            scanResult.SSID = String.valueOf(i);
                        }
                    } else {
                        scanResult.SSID = String.valueOf(i);
                    }
                }
                // The key level*count+i is unique because 0 <= i < count. With count 3, levels
                // -50, -60, -50 at indexes 0..2 give -150, -179 and -148, so the reverse order is
                // index 2, 0, 1.
                sortedWifi.put(scanResult.level * count + i, scanResult);
            }
            // The working list is rebuilt in descending key order, and the map is emptied for the
            // next call.
            wifiResults.clear();
            Iterator<ScanResult> iterator = sortedWifi.values().iterator();
            while (iterator.hasNext()) {
                wifiResults.add(iterator.next());
            }
            sortedWifi.clear();
        }

    }

    final void clearWifiState() {
        // Zeroing lastScanRequestTime makes the next collectWifiScan see stale results and scan
        // again.
        lastScanRequestTime = 0L;
        connectedWifi = null;
        synchronized (scanLock) {
            scanResults.clear();
            scanResultsByGroup.clear();
        }
    }

    /**
     * An active scan is tried only on SDK levels above CUPCAKE and below JELLY_BEAN_MR2, and only
     * when "wifiactivescan" is "1". Otherwise, or if it fails, a normal scan is requested.
     * lastWifiScanTime is stamped only when a scan starts.
     */
    private void updateWifiScan() {
        boolean started = false;
        if (isWifiEnabled()) {
            boolean activeScan;
            if (CommonUtil.sdkLevel() < Build.VERSION_CODES.JELLY_BEAN_MR2 && CommonUtil.sdkLevel() > Build.VERSION_CODES.CUPCAKE && CommonUtil.hasKey(extraParams, "wifiactivescan")) {
                try {
                    activeScan = "1".equals(extraParams.getString("wifiactivescan"));
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "updateWifi part1");
                    activeScan = false;
                }
            } else {
                activeScan = false;
            }
            // 主动扫描,只对api 18以下有效
            if (activeScan) {
                try {
                    started = wifiScanner.startActiveScan();
                    if (started) {
                        lastWifiScanTime = CommonUtil.nowMillis();
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e, "APS", "updateWifi part");
                }
            }
            // 主动扫描未成功时发起普通扫描
            try {
                if (!started && wifiScanner.requestScan()) {
                    lastWifiScanTime = CommonUtil.nowMillis();
                }
            } catch (Throwable t) {
                ErrorLogger.log(t, "APS", "updateWifi");
            }
        }
    }

    private boolean isWifiEnabled() {
        // False before init creates the scanner.
        return wifiScanner != null ? wifiScanner.isEnabled() : false;
    }

    final boolean isCollectorReady() {
        return collector != null;
    }

    private boolean isCollectorStarted() {
        // False when there is no collector or the reflective query throws.
        boolean started = false;
        try {
            if (isCollectorReady()) {
                started = queryCollectorStarted();
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "collStarted");
        }
        return started;
    }

    private boolean queryCollectorStarted() {
        boolean started = false;
        try {
            started = (Boolean) ReflectCaller.invoke(collector, "isStarted");
        } catch (Throwable t) {
        }
        return started;
    }

    final void checkUploadQuota() {
        if (isCollectorReady())
            if (isCollectorReady()) {
                int count = leftUploadCount();
                if (count > 0)
                    return;
                else
                    return;
            } else {
                return;
            }
        return;
    }

    final void stopCollector() {
        // The scan interval goes back to 20, the same default setExtraParams uses, before the
        // collector is destroyed. A collector that is not started is left alone.
        if (isCollectorReady()) {
            if (isCollectorStarted()) {
                ErrorLogger.scanInterval = 20;
                try {
                    ReflectCaller.invoke(collector, "destroy");
                } catch (Throwable t) {
                    ErrorLogger.log(t, "APS", "stop3rdCM");
                }
            }
        }
    }

    final int leftUploadCount() {
        // A failed query returns 0, which UploadTimerTask treats as an exhausted quota and cancels
        // its timer.
        int leftCnt = 0;
        try {
            leftCnt = (Integer) ReflectCaller.invoke(collector, "getLeftUploadNum");
        } catch (Throwable t) {
        }
        return leftCnt;
    }

    final synchronized void cancelTimers() {
        // Synchronized so the timer thread and other callers do not race. Nulling both lets
        // startUploadTimer create a new task and timer later.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer.purge();
            uploadTimer = null;
        }
    }

    final boolean hasWifiConnection() {
        // False before the scanner and connectivity manager exist.
        if (wifiScanner != null && connectivityManager != null) {
            return wifiScanner.isConnected(connectivityManager);
        } else {
            return false;
        }
    }

    private String getCollectorVersion() {
        // Null without a collector or on failure; the value is sent as collVersion.
        try {
            if (collector != null) {
                return (String) ReflectCaller.invoke(collector, "getInnerString", "version");
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "getCollVer");
        }
        return null;
    }

    private synchronized void initFirstLocate() {
        // Keys from an earlier call are dropped first, so a failure below cannot leave old keys in
        // use.
        if (cellKey != null) {
            cellKey = null;
            locParams = null;
            wifiKey = null;
        }
        try {
            if (!cellOnlyMode) {
                cellTracker.configure(cellOnlyMode, true);
            }
            // If extraParams is null, this throws; the error is logged and the steps after it are
            // skipped, but the keys below are still built.
            onceLatest = extraParams.optBoolean("isOnceLocationLatest", false);// 是否返回最新位置
            // With "isOnceLocationLatest", the receivers are registered once and a fresh scan is
            // collected before copying.
            if (onceLatest) {
                if (!hasInitReceiver) {
                    registerReceivers();
                    hasInitReceiver = true;
                }
                collectWifiScan();
            }
            copyScanResults();
            // If the working list is still empty, the scanner's current results fill it, and also
            // fill the shared list if that list is empty too.
            if (wifiResults != null && wifiResults.isEmpty()) {
                lastScanRequestTime = CommonUtil.nowMillis();
                List<ScanResult> latestScans = wifiScanner.scanResults();
                if (latestScans != null) {
                    wifiResults.addAll(latestScans);
                    synchronized (scanLock) {
                        if (scanResults != null && scanResults.isEmpty()) {
                            scanResults.addAll(latestScans);
                        }
                    }
                }
            }
            sortWifiResults();
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "initFirstLocateParam");
        }
        // Built outside the try so it runs even after a failure above. With a key, locParams joins
        // it with the flags and the Wi‑Fi key is built, refreshing the MAC first.
        cellKey = buildCellKey();
        if (!TextUtils.isEmpty(cellKey)) {
            locParams = cellKey + "&" + isOffset + "&" + reverseGeo;
            wifiKey = buildLocKey(true);
        }
        initDone = true;
    }

    private boolean isOfflineReady() {
        // Needs both switch checks and an existing locator object.
        return SwitchConfig.isOfflineEnabled() && (offlineLocator != null) && (SwitchConfig.isOfflineAvailable());
    }

    /*
     * 在线定位入口方法：先执行在线定位，如果在线定位失败，则进行离线定位。
     */
    public final synchronized LocationResult locate() throws UnsupportedEncodingException {
        LocationResult locationResult = null;
        // Cleared per call, so error descriptions cover only this call.
        if (this.logBuffer.length() > 0) {
            this.logBuffer.delete(0, this.logBuffer.length());
        }
        if (this.context == null) {
            logBuffer.append("context is null");
            locationResult = new LocationResult();
            locationResult.setCode(1);
            locationResult.setDesc(logBuffer.toString());
            return locationResult;
        }
        /* 1 加载参数 */
        applyExtraParams();
        // 记录请求次数
        locateCount++;

        /* 2 检查数据上传 */
        checkUploadQuota();

        /* 3 通知wifiScanner */
        if (wifiScanner != null && this.context != null && ignoreWifi) {
            // Forwarded only when ignoreWifi is true; a false value is never sent to the scanner.
            wifiScanner.setIgnoreWifi(ignoreWifi);
        }
        if (this.context != null) {
            /* 4.1 通知收集进行上报 */
            if (isCollectorReady()) {
                try {
                    // Reflective calls on the collector and offline locator swallow every error,
                    // so neither can fail a locate.
                    ReflectCaller.invoke(this.collector, "getColUpHist");
                } catch (Throwable t) {
                }
            }
            /* 4.2 离线定位状态 */
            try {
                if (isOfflineReady()) {
                    ReflectCaller.invoke(this.offlineLocator, "getOffDlHist");
                } else if (this.offlineLocator != null) {
                    ReflectCaller.invoke(this.offlineLocator, "stopOff");
                    this.offlineStarted = false;
                }
            } catch (Throwable t) {
            }
            // Restores the MAC stored by buildLocKey. An entry that cannot be decoded is removed,
            // and the all-zero form is ignored.
            SharedPreferences sp = this.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            if (this.context != null && sp != null) {
                String smac = null;
                if (sp.contains("smac")) {
                    try {
                        String tmp = sp.getString("smac", null);
                        smac = new String(Base64Util.decode(tmp), "UTF-8");
                    } catch (Throwable e) {
                        ErrorLogger.log(e, "APS", "getSmac");
                        sp.edit().remove("smac").commit();
                    }
                }
                if ((!TextUtils.isEmpty(smac)) && (!smac.equals("00:00:00:00:00:00"))) {
                    this.macAddress = smac;
                }
            }
        }

        // A call within 800 ms of the last full request repeats the last result if that result is
        // valid and at most 10 s old by uptime. For example, 500 ms after a call whose valid fix
        // is 3 s old, the same object comes back, typed 2 if caching allows.
        boolean askedAgain = (CommonUtil.nowMillis() - lastOnceTime < 800)
                && ((CommonUtil.isValidResult(lastLocation)) ? CommonUtil.uptimeMillis() - lastLocation.getTime() : 0) <= 10000;
        if (askedAgain && CommonUtil.isValidResult(lastLocation)) {
            if (cacheEnabled && SwitchConfig.isCacheValid(lastLocation.getTime())) {
                lastLocation.setType(2);//存储类型
            }
            return lastLocation;
        } else {

            /* 5 刷新基站和wifi */
            this.cellTracker.configure(this.cellOnlyMode, false);
            // The order matters: scan, stamp lastScanTime, copy the shared list, then sort the
            // copy. A scan error is logged and the current lists are used.
            try {
                collectWifiScan();
                this.lastScanTime = CommonUtil.nowMillis();
                copyScanResults();
                sortWifiResults();
            } catch (Throwable e1) {
                ErrorLogger.log(e1, "APS", "getLocation");
            }
            /* 6 生成缓存字段 */
            this.cellKey = buildCellKey();

            try {
                // The offline locator is started once with the extra params and cell key;
                // offlineStarted blocks a restart until a stop clears it.
                if (isOfflineReady() && !this.offlineStarted) {
                    ReflectCaller.invoke(this.offlineLocator, "startOff", new Object[] { this.extraParams, this.cellKey });
                    this.offlineStarted = true;
                }
            } catch (Throwable e2) {
                ErrorLogger.log(e2, "APS", "getLocation:isOffLineLoc");
            }

            // Without a cell key the location service is bound and errorCode is polled up to 4
            // times at 500 ms, so about 2 s at most. Its location is returned when errorCode reads
            // 0 and the location is not null; otherwise the result has errorState as its code.
            if (TextUtils.isEmpty(this.cellKey)) {
                if (!isBound) {
                    bindOfflineService(true, this.context);
                }
                int keyTimes;
                for (keyTimes = 4; (keyTimes > 0) && (this.errorCode != 0); keyTimes--) {
                    SystemClock.sleep(500);
                }
                if (this.errorCode == 0) {
                    this.lastLocation = this.serviceBinder.getLastLocation();
                    if (this.lastLocation != null) {
                        return this.lastLocation;
                    }
                }
                locationResult = new LocationResult();
                locationResult.setCode(this.errorState);
                locationResult.setDesc(this.logBuffer.toString());
                return locationResult;
            }

            /* 7 生成缓存Key和缓存索引 */
            this.wifiKey = buildLocKey(false);
            // Cell-only mode leaves currentCell null, so a change is then seen only when a
            // previous cell exists.
            CellInfo currentCell = null;
            if (!this.cellOnlyMode) {
                currentCell = this.cellTracker.currentCell();
            }
            /* 7.1 基站变化 */
            boolean cellChange = false;
            // cellChange compares the serving cell with the cell of the last valid fix. Type 1
            // matches on lac, cid and a non-null equal mnc, and type 2 on bid, nid and sid. Other
            // types or mismatched types count as a change, and with no previous cell any current
            // cell counts as one.
            if (currentCell != null || this.lastCell != null) {
                if (this.lastCell != null) {
                    CellInfo prevCell = this.lastCell;
                    boolean cellEq = false;
                    if (currentCell != null) {
                        switch (currentCell.type) {
                        case 1:
                            if (prevCell.type == 1) {
                                cellEq = currentCell.lac == prevCell.lac && currentCell.cid == prevCell.cid && currentCell.mnc != null && currentCell.mnc.equals(prevCell.mnc);
                            }
                            break;
                        case 2:
                            if (prevCell.type == 2) {
                                cellEq = currentCell.bid == prevCell.bid && currentCell.nid == prevCell.nid && currentCell.sid == prevCell.sid;
                            }
                            break;
                        }
                    }
                    cellChange = !cellEq;
                } else {
                    cellChange = true;
                }
            }
            /* 7.2 最后一次请求操作时间间隔超过了20秒 */
            boolean timeInterval = this.lastOnceTime == 0L ? true : CommonUtil.nowMillis() - this.lastOnceTime > 20000;
            /* 7.3 上一次定位结果精度大于299米并且每次定位请求Wifi数量大于5 */
            boolean lowAccuracy = false;
            // A last fix worse than 299 m while more than 5 access points are visible counts as
            // low accuracy. That bypasses both caches and forces a server request.
            if (this.lastLocation != null) {
                int wfsCnt = this.wifiResults.size();
                lowAccuracy = (this.lastLocation.getAccuracy() > 299.0F) && (wfsCnt > 5);
            }
            /* 7.4 上一次定位结果存在并且缓存没有过期 */
            boolean cacheCheck = false;
            // The memory result is reused only if it exists, a Wi‑Fi key was captured, accuracy is
            // acceptable, the cell is unchanged, caching is on and SwitchConfig still finds the
            // result's time valid.
            if (this.lastLocation != null && this.cacheKey != null && !lowAccuracy && !cellChange && cacheEnabled && SwitchConfig.isCacheValid(this.lastLocation.getTime())) {
                CacheStore.getInstance();
                cacheCheck = CacheStore.matches(this.cacheKey, this.wifiKey);
                // A reuse needs either matching Wi‑Fi keys or being within 3 s of the last miss.
                // The cell tracker is refreshed first if it asks for it, and the result is marked
                // "mem" with type 2.
                if (cacheCheck || (this.lastCacheTime != 0) && (CommonUtil.nowMillis() - this.lastCacheTime < 3000)) {
                    if (this.cellTracker.needsRefresh(this.cellOnlyMode))
                        this.cellTracker.refresh();
                    if (CommonUtil.isValidResult(this.lastLocation)) {
                        this.lastLocation.setSource("mem");
                        this.lastLocation.setType(2);
                        return this.lastLocation;
                    }
                }
            }
            /* 10.1 缓存配置 */
            if (!cacheCheck) {
                // A miss starts the 3 s window that the check above uses; a hit closes it.
                this.lastCacheTime = CommonUtil.nowMillis();
            } else {
                this.lastCacheTime = 0L;
            }
            /* 10.2 这次定位Key与上次的不同 */
            if ((this.lastLocKey != null) && (!this.cellKey.equals(this.lastLocKey))) {
                if (CommonUtil.uptimeMillis() - this.lastLocTime < 3000) {
                    this.cellKey = this.lastLocKey;
                } else {
                    this.lastLocTime = CommonUtil.uptimeMillis();
                    this.lastLocKey = this.cellKey;
                }
            } else {
                if (this.lastLocKey == null) {
                    this.lastLocTime = CommonUtil.uptimeMillis();
                    this.lastLocKey = this.cellKey;
                } else {
                    this.lastLocTime = CommonUtil.uptimeMillis();
                }
            }
            // Joining the flags, e.g. "K&true&false", keeps cache entries made under different
            // settings apart.
            this.locParams = (this.cellKey + "&" + this.isOffset + "&" + this.reverseGeo);
            /* 10.3 缓存引索赋值 */
            LocationResult li = null;
            // The keyed cache is consulted only when caching is on, accuracy is fine and fewer
            // than 20 s have passed since the last full request.
            if (cacheEnabled && !lowAccuracy && !timeInterval) {
                li = CacheStore.getInstance().lookup(this.locParams, this.wifiKey, cacheEnabled);
            }

            // After 20 s a server request is made. Otherwise a valid cache entry is returned as
            // type 4, and low accuracy or a cache miss falls to a server request marked "new".
            if ((timeInterval || CommonUtil.isValidResult(li)) && !lowAccuracy) {
                if (timeInterval) {
                    this.lastLocation = requestLocation(false, true);
                    if (CommonUtil.isValidResult(this.lastLocation)) {
                        this.cacheKey = this.wifiKey.toString();
                        this.lastCell = currentCell;
                        resetOfflineCache();
                    }
                } else {
                    this.lastCacheTime = 0L;
                    li.setType(4);
                    this.lastLocation = li;
                    setLastLocation(li.getLocation(1));
                    resetOfflineCache();
                }
            } else {
                this.lastLocation = requestLocation(false, true);
                if (CommonUtil.isValidResult(this.lastLocation)) {
                    this.lastLocation.setSource("new");
                    this.cacheKey = this.wifiKey.toString();
                    this.lastCell = currentCell;
                    resetOfflineCache();
                }
            }
            // The result is saved and recorded whether or not it is valid.
            CacheStore.getInstance().save(this.locParams, this.wifiKey, this.lastLocation, this.context, true);
            LocationHistory.getInstance().record(this.context, this.cellKey, this.lastLocation);
            // For an invalid online result, the offline locator is queried with a freshly built
            // cell key. A valid offline answer becomes type 8, with the online error in its
            // description.
            if (!CommonUtil.isValidResult(this.lastLocation)) {
                LocationResult offlineResult = getOfflineLocation(this.cellKey, this.wifiKey.toString(), this.extraParams, buildCellKey());
                if (CommonUtil.isValidResult(offlineResult)) {
                    this.cacheKey = this.wifiKey.toString();
                    LocationResult online = this.lastLocation;
                    offlineResult.setType(8);
                    this.lastLocation = offlineResult;
                    offlineResult.setDesc("离线定位，在线定位失败原因:" + online.getErrorDesc());
                }
            }

            // The Wi‑Fi key is used up here. A saveLocation call made before the next key rebuild
            // receives null.
            this.wifiKey.delete(0, this.wifiKey.length());
            this.wifiKey = null;
            // The first-locate keys are used up too.
            this.initDone = false;
            return this.lastLocation;
        }

    }

    public final LocationResult filterLocation(LocationResult location) {
        // The cache switch is passed on before filtering, so FusionCache follows the current
        // isLocationCacheEnable setting.
        FusionCache.instance().setCacheEnabled(this.cacheEnabled);
        return FusionCache.instance().filter(location);
    }

    public final synchronized LocationResult locateFirst(boolean update) throws UnsupportedEncodingException {
        if (this.logBuffer.length() > 0) {
            this.logBuffer.delete(0, this.logBuffer.length());
        }
        LocationResult locationResult = null;
        // Parameters are loaded once until destroy. Keys are built once until locate or destroy
        // clears initDone.
        if (!this.paramsReady) {
            applyExtraParams();
        }
        if (!this.initDone) {
            initFirstLocate();
        }
        CellInfo currentCell = null;
        try {
            if (!this.cellOnlyMode) {
                currentCell = this.cellTracker.currentCell();
            }
        } catch (Throwable e1) {
            ErrorLogger.log(e1, "APS", "doFirstNetLocate");
        }
        // Without a cell key nothing is sent, and errorState with the log text is returned.
        if (TextUtils.isEmpty(this.cellKey)) {
            locationResult = new LocationResult();
            locationResult.setCode(this.errorState);
            locationResult.setDesc(this.logBuffer.toString());
        } else {
            // A valid fix becomes the memory result and the base for later cell-change checks. Its
            // Wi‑Fi key is captured for memory-cache matching.
            locationResult = requestLocation(false, update);
            if (CommonUtil.isValidResult(locationResult)) {
                locationResult.setSource("new");
                this.cacheKey = this.wifiKey.toString();
                this.lastCell = currentCell;
                this.lastLocation = locationResult;
                setLastLocation(locationResult.getLocation(1));
                resetOfflineCache();
            } else {
                // initFirstLocate built wifiKey whenever cellKey is non-empty, so it is present on
                // this branch.
                String wiFiKey = this.wifiKey.toString();
                // Creates the offline locator if it does not exist yet, then queries it; a valid
                // answer is marked "file" and type 8.
                initOfflineLocator(this.context);

                LocationResult offlineResult = getOfflineLocation(this.cellKey, wiFiKey, this.extraParams, buildCellKey());
                if (CommonUtil.isValidResult(offlineResult)) {
                    this.cacheKey = this.wifiKey.toString();
                    offlineResult.setSource("file");
                    offlineResult.setType(8);
                    offlineResult.setDesc("离线定位结果，在线定位失败原因:" + locationResult.getErrorDesc());
                    this.lastLocation = offlineResult;
                    setLastLocation(offlineResult.getLocation(1));
                    locationResult = offlineResult;
                }
            }
        }
        return locationResult;
    }

    public final void setExtraParams(JSONObject params) {
        // Values are converted only for collwifiscan. The scanner and tracker receive the object
        // only if they already exist; otherwise init passes extraParams to their constructors.
        this.extraParams = params;
        if (CommonUtil.hasKey(params, "collwifiscan")) {
            try {
                // Milliseconds become whole seconds by integer division: "45000" gives 45 and
                // "999" gives 0. An empty value resets to 20, and a non-numeric value is logged
                // and leaves the interval unchanged.
                String scanValue = this.extraParams.getString("collwifiscan");
                if (TextUtils.isEmpty(scanValue)) {
                    ErrorLogger.scanInterval = 20;
                } else {
                    ErrorLogger.scanInterval = Integer.parseInt(scanValue) / 1000;
                }
            } catch (Throwable t) {
                ErrorLogger.log(t, "APS", "setExtra");
            }
        }
        if (cellTracker != null) {
            cellTracker.setExtra(params);
        }
        if (wifiScanner != null) {
            wifiScanner.setExtraParams(params);
        }
    }

    public final synchronized void bindOfflineService(boolean bind, Context context) {
        // Acts only while unbound, and only when bind is true or a locate has already run. The
        // binder is created once from the application context and reports to scanListener.
        if ((locateCount > 0 && !isBound) || (bind && !isBound)) {
            if (serviceBinder == null) {
                serviceBinder = new ServiceBinder(context.getApplicationContext());
                serviceBinder.setListener(scanListener);
            }
            try {
                if (serviceBinder != null) {
                    if (bind) {
                        serviceBinder.bind();
                    } else {
                        serviceBinder.unbind();
                    }
                }
                // isBound becomes true even when bind or unbind threw, so no retry happens until
                // destroy resets it.
                isBound = true;
            } catch (Throwable e) {
                ErrorLogger.log(e, "APS", "bindService");
                isBound = true;
            }
        }
    }

    public final synchronized boolean init(Context context) {
        // Returns true once a context is stored and false for a null argument. The scanner,
        // tracker and cache are set up only on the first successful call.
        if (this.context != null) {
            return true;
        } else if (context == null) {
            return false;
        } else {
            this.context = context.getApplicationContext();
            SwitchConfig.init(this.context);
            CommonUtil.appKey(this.context);
            if (wifiScanner == null) {
                WifiManager wifiManager = (WifiManager) CommonUtil.systemService(this.context,
                        "wifi");
                this.wifiScanner = new WifiScanner(this.context, wifiManager, this.extraParams);
            }
            if (cellTracker == null) {
                this.cellTracker = new CellTracker(this.context, extraParams);
            }
            CacheStore.getInstance().init(this.context);
            return true;
        }

    }

    public final void locateNow() {
        // Loads parameters and rebuilds the keys, then sends a lastOnce request whose result holds
        // only a cost. saveLocation then skips it unless CommonUtil accepts it as valid.
        try {
            applyExtraParams();
            initFirstLocate();
            LocationResult location = requestLocation(true, true);
            saveLocation(location);
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "doFusionLocation");
        }
    }

    // cache缓存赋值
    public final synchronized void saveLocation(LocationResult li) {
        // Only valid results are saved, under the current locParams and Wi‑Fi key.
        if (CommonUtil.isValidResult(li)) {
            CacheStore.getInstance().save(this.locParams, this.wifiKey, li, this.context, true);
        }
    }

    /*
     * 对参数和请求对象进行初始化
     */
    public final synchronized boolean initAll(Context context) {
        // The uploader and request parameters are recreated on every call; the connectivity
        // manager is looked up once.
        if (!init(context)) {
            return false;
        }

        this.uploader = UploadHelper.create();
        if (this.connectivityManager == null) {
            this.connectivityManager = (ConnectivityManager) CommonUtil.systemService(this.context,
                    "connectivity");
        }
        this.requestParams = new RequestParams();
        return true;
    }

    public final synchronized void destroy() {
        // Clearing these flags makes the next first-locate reload parameters and rebuild keys.
        this.paramsReady = false;
        this.initDone = false;
        this.initialized = false;
        ErrorLogger.serviceActive = false;
        // The collector is stopped before its reference is dropped, and the upload timers are
        // cancelled below.
        stopCollector();
        this.collector = null;
        this.cacheKey = null;
        resetOfflineCache();
        if (this.serviceBinder != null) {
            this.serviceBinder.release();
            this.serviceBinder = null;
            this.isBound = false;
            this.errorCode = -1;
        }
        cancelTimers();
        try {
            ServiceHelper.getInstance().stop(this.context);
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "destroy part");
        }
        FusionCache.instance().clear();
        CommonUtil.clearCaches();
        try {
            // The receiver reference is cleared in finally, even if unregistering fails, so a
            // later start registers a fresh one.
            if ((this.context != null) && (this.receiver != null)) {
                this.context.unregisterReceiver(this.receiver);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "destroy");
        } finally {
            this.receiver = null;
        }
        this.hasInitReceiver = false;
        if (this.cellTracker != null) {
            this.cellTracker.stop();
        }
        LocationHistory.getInstance().clear();
        invokeOffline("stopOff");
        invokeOffline("destroy");
        this.offlineStarted = false;
        this.lastLocTime = 0;
        clearWifiState();
        if (wifiResults != null) {
            this.wifiResults.clear();
        }
        this.lastLocation = null;
        this.context = null;
        if (sortedWifi != null) {
            sortedWifi.clear();
            sortedWifi = null;
        }
        // Resetting the shared auth state makes the next initAuth perform a full load.
        authState = -1;
        this.collector = null;
        this.offlineLocator = null;
    }

    public final synchronized void start(Context context) {
        // Runs only after a successful initAll. startTime starts the 10 s warm-up that
        // UploadTimerTask waits for, and the receivers are registered at most once per lifetime.
        if (initAll(context)) {
            ErrorLogger.serviceActive = true;
            initOfflineLocator(this.context);
            startTime = CommonUtil.nowMillis();
            if (!this.hasInitReceiver) {
                registerReceivers();
                hasInitReceiver = true;
            }
            // The cell tracker is initialised, refreshed and started in that order before the
            // service counts as initialized.
            cellTracker.init();
            cellTracker.refresh();
            cellTracker.start();
            LocationHistory.getInstance().init(this.context);
            initialized = true;
        }

    }

    public final synchronized LocationResult getCachedLocation() {
        if (logBuffer.length() > 0) {
            logBuffer.delete(0, logBuffer.length());
        }
        LocationResult localLocationResult = null;
        if (!paramsReady) {
            applyExtraParams();
        }
        // Unlike locateFirst, the keys are rebuilt on every call, and only the keyed cache is
        // consulted; nothing is sent.
        initFirstLocate();
        if (TextUtils.isEmpty(this.cellKey)) {
            localLocationResult = new LocationResult();
            localLocationResult.setCode(this.errorState);
            localLocationResult.setDesc(this.logBuffer.toString());
        } else {
            localLocationResult = CacheStore.getInstance().lookup(this.locParams, this.wifiKey, this.cacheEnabled);
            // A valid cache hit becomes type 4 and the new memory result, and is passed to the
            // offline locator.
            if (CommonUtil.isValidResult(localLocationResult)) {
                this.lastCacheTime = 0;
                localLocationResult.setType(4);
                this.lastLocation = localLocationResult;
                setLastLocation(localLocationResult.getLocation(1));
                resetOfflineCache();
            }
        }
        return localLocationResult;
    }

    public final synchronized void initAuth(Context context) {
        try {
            boolean needInit = true;
            // The first call after start or destroy always loads. A later reload needs a context,
            // at least 30 min (1800000 ms) since the last check, and a stored version above
            // authVersion.
            if (authState != -1) {
                if ((this.context != null) && (CommonUtil.nowMillis() - this.lastAuthTime >= 1800000L)) {
                    // The timestamp moves even when no reload follows. A check at 31 min that
                    // finds the same version skips the load and waits another 30 min.
                    this.lastAuthTime = CommonUtil.nowMillis();
                    if (CommonUtil.storedVersion(this.context) <= this.authVersion) {
                        needInit = false;
                    }
                } else {
                    needInit = false;
                }
                if (!needInit) {
                    return;
                }
            }
            // The state is set before loading, so a failed load is only logged and is not retried
            // until the 30 min rule allows.
            authState = 1;
            SwitchConfig.load(context);
            this.authVersion = SwitchConfig.authVersion();
            CommonUtil.saveAuthVersion(context, this.authVersion);
            this.lastAuthTime = (CommonUtil.nowMillis());
        } catch (Throwable t) {
            ErrorLogger.log(t, "APS", "initAuth");
        }
    }

    public final void startCollector() {
        boolean collect = true;
        // The collector is created by reflection only when the switch allows, using its Context
        // constructor.
        if (SwitchConfig.isCollectorEnabled()) {
            Context realContext = this.context;

            try {
                if (this.collector == null) {
                    SdkInfo info = ErrorLogger.sdkInfo("Collection", "1.0.0");
                    this.collector = ReflectFactory.create(realContext, info, this.nativeCollectorClass, null, new Class[] { Context.class }, new Object[] { realContext });
                }
            } catch (Throwable t) {
                ErrorLogger.log(t, "APS", "initCollection");
            }
        }
        // Starting needs the collect flag, the switch, an existing collector and a collector that
        // is not yet running. "coll" set to "0" stops it instead.
        if (this.collectEnabled && SwitchConfig.isCollectorEnabled() && !isCollectorStarted() && isCollectorReady()) {
            if (!SwitchConfig.isCollectorEnabled()) {
                stopCollector();
            } else {
                if (CommonUtil.hasKey(this.extraParams, "coll")) {
                    try {
                        String collValue = this.extraParams.getString("coll");
                        if (collValue.equals("0")) {
                            collect = false;
                        } else {
                            collect = true;
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(t, "APS", "start3rdCM");
                    }
                }
                if (!collect) {
                    stopCollector();
                } else {
                    if (!isCollectorStarted()) {
                        try {
                            checkUploadQuota();
                        } catch (Throwable t) {
                            ErrorLogger.log(t, "APS", "start3rdCM");
                            return;
                        }

                        // A start failure is ignored and the collector simply stays stopped.
                        try {
                            ReflectCaller.invoke(collector, "start");
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }
    }
}
