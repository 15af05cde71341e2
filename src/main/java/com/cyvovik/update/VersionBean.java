/*
 * Immutable holder of one version file's fields: the newest version code, its message, the
 * download address, the forced-update version code and the file size.
 */
package com.cyvovik.update;

/**
 * 版本文件内容
 */
public class VersionBean {
    private int versionCode;
    private String versionMsg;
    private String downloadUrl;
    private int forceUpVersionCode;
    /**
     * 0 when the version file omits it, because the parser reads it with optLong.
     */
    private long fileSize;

    public VersionBean(int versionCode, String versionMsg, String downloadUrl, int forceUpVersionCode, long fileSize) {
        this.versionCode = versionCode;
        this.versionMsg = versionMsg;
        this.downloadUrl = downloadUrl;
        this.forceUpVersionCode = forceUpVersionCode;
        this.fileSize = fileSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionMsg() {
        return versionMsg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpVersionCode() {
        return forceUpVersionCode;
    }

    public long getFileSize() {
        return fileSize;
    }
}
