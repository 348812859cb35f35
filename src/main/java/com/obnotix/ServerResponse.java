package com.obnotix;

/** The location server's raw answer and the id it gave the request. */
final class ServerResponse {
    byte[] data;
    String csid;
}
