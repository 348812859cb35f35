package com.obnotix;

/** Name and version of the SDK or plug-in a request, a log or a crash record belongs to. */
public final class SdkInfo {
    private final String name;
    private final String version;

    public SdkInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
