package com.obnotix;

/** The one-time upload passes, one per check strategy; a consumed pass is cleared. */
final class UploadFlags {
    private boolean extraUpload;
    private boolean firstLaunchUpload;
    private boolean simCheckUpload;

    void setExtraUpload(boolean value) {
        extraUpload = value;
    }

    boolean isExtraUpload() {
        return extraUpload;
    }

    void setFirstLaunchUpload(boolean value) {
        firstLaunchUpload = value;
    }

    boolean isFirstLaunchUpload() {
        return firstLaunchUpload;
    }

    void setSimCheckUpload(boolean value) {
        simCheckUpload = value;
    }

    boolean isSimCheckUpload() {
        return simCheckUpload;
    }
}
