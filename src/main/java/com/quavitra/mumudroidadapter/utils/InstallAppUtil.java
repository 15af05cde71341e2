/*
 * Reports which names from a fixed package list are installed, as a comma-separated string. The
 * answer is cached for an hour in static fields, so repeated calls skip the package manager.
 */
package com.quavitra.mumudroidadapter.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class InstallAppUtil {
    // 定义需要获取安装状态的包名
    public static final String[] shoppingPackageNames = {"com.jingdong.app.mall", "com.xunmeng.pinduoduo", "com.taobao" +
            ".taobao", "com.sankuai.meituan", "com.ss.android.ugc.aweme", "com.zhiliaoapp.musically","com.einnovation" +
            ".temu","com.amazon.mShop.android.shopping", "com.android.vending"};

    public static String cachedInstallApps = "";
    public static long lastCheckTime = 0;

    public static String getInstallApp(Context context) {
        long currentTime = System.currentTimeMillis();
        // Example: a check 30 minutes ago returns the cache, while one 61 minutes ago rebuilds it.
        // The first call always rebuilds because lastCheckTime starts at 0. Math.abs also treats a
        // clock moved backwards by under an hour as recent.
        if (Math.abs(currentTime - lastCheckTime) < 60 * 60 * 1000) { // 如果距离上次获取已更新时间小于 60 minutes，则不再更新
            return cachedInstallApps;
        }

        StringBuilder installList = new StringBuilder();
        for (String packageName : shoppingPackageNames) {
            if (!TextUtils.isEmpty(packageName) && isApkInstalled(context, packageName)) {
                installList.append(packageName).append(",");
            }
        }

        // Drops the trailing comma, so "a,b," becomes "a,b"; with no match the cached value is
        // empty.
        cachedInstallApps = installList.length() > 0 ? installList.substring(0, installList.length() - 1) : ""; // 去除末尾的逗号并缓存结果
        lastCheckTime = System.currentTimeMillis(); // 更新缓存时间

        return cachedInstallApps;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws for an unknown package, and any exception here is read as not
            // installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
