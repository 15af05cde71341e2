/*
 * Holds shared constants for saving update files and for the install-permission request code.
 */
package com.cyvovik.update;

public class Contents {
    // authority的设置,用于文件的保存
    public static String authority = "net.tuiguangzhuan.android.fileProvider";

    // Activity请求安装apk文件的REQUEST_CODE
    public static final int REQUEST_CODE_APP_INSTALL = 238942;
}
