package com.obnotix;

/** One cell: type 1 (GSM, WCDMA, LTE) with mcc, mnc, lac, cid; type 2 (CDMA) with sid, nid, bid and the station's lat and lon. */
final class CellInfo {
    int type;
    String mcc;
    String mnc;
    int lac;
    int cid;
    int sid;
    int nid;
    int bid;
    int lat;
    int lon;
    int signal;
}
