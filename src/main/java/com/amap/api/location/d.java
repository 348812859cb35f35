package com.amap.api.location;

/** How the client locates; Battery_Saving uses the network (cells and Wi-Fi) only. */
public enum d {
    Battery_Saving
}
