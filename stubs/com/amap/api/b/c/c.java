package com.amap.api.b.c;

/**
 * Stand-in for the geocode search SDK's item near the searched point: a() its name.
 */
public class c {
    private final String name;

    public c(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
