/*
 * Drives the update flow after a version check. It compares the offered version code with the
 * installed one, shows the update notes, downloads the package on a background thread while a
 * progress dialog updates, then starts installation. One instance holds the activity, URL, save
 * path and sizes between these steps. A Handler made in the private constructor carries download
 * events back to its thread. Force mode is set when the installed version is at or below the
 * forced threshold; it kills the process when the user declines or cancels, and again once
 * installation has been started.
 */
package com.cyvovik.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UpdateManage {
    private Activity mActivity;
    private boolean mForceUp = false;
    private static ExecutorService service = Executors
            .newSingleThreadExecutor();
    /**
     * Static flag read by the download loop. The cancel button clears it, and download() sets it
     * again for each new attempt.
     */
    private static boolean isDownloadRun = true;
    public static String mSavePath;
    private Dialog mDialogProgress;
    private ProgressBar mProgressBar;
    private String mUpdateMsg, mDownloadUrl;
    private int mNewVersionCode;
    private static UpdateManage mInstance;
    private Handler mHandler = null;
    /**
     * Message codes for mHandler: SUCCESS starts installation, LOADING refreshes the progress bar,
     * and FAILURE shows a toast with the exception's class name.
     */
    private final int SUCCESS = 100;
    private final int LOADING = 101;
    private final int FAILURE = 102;
    /**
     * mTotal is the expected size from the version data. It is both the progress denominator and
     * the test for an already complete file. mCurrent counts the bytes written by the download
     * thread.
     */
    private long mTotal = 0, mCurrent = 0;
    private HttpURLConnection httpUrl = null;
    private static Future mFuture = null;

    /**
     * Lazily creates the single instance; the first call needs a thread with a Looper because the
     * constructor creates a Handler.
     */
    public static UpdateManage getInstance() {
        if (mInstance == null)
            mInstance = new UpdateManage();
        return mInstance;
    }

    /**
     * 发起更新
     *
     * @param activity
     * @param newVersionCode     新版本号
     * @param updateMsg          更新日志
     * @param downloadUrl        下载Url
     * @param saveFileName       下载到本地的文件路径
     * @param forceUpVersionCode 强制升级版本号(如果此版本号>=当前安装的版本号,则强制升级)
     * @param total              新版本文件的总大小,如果本地已有文件大小=total,则直接安装
     */
    public void checkUpdate(Activity activity, int newVersionCode, String updateMsg,
                            String downloadUrl, String saveFileName, int forceUpVersionCode,
                            long total) {
        // The fields are stored before any comparison, so they hold the latest offer even when no
        // update is needed.
        this.mActivity = activity;
        this.mNewVersionCode = newVersionCode;
        this.mUpdateMsg = updateMsg;
        this.mDownloadUrl = downloadUrl;
        this.mSavePath = saveFileName;
        this.mTotal = total;
        // A non-positive new version code, or an installed code of 0 or less, ends the check with
        // no callback at all.
        if (newVersionCode > 0) {
            int appVersionCode = PackageUtils.getAppVersionCode(activity);
            if (appVersionCode > 0) {
                if (mNewVersionCode > appVersionCode) {
                    // Example: with 5 installed and 7 offered, a force threshold of 5 gives force
                    // mode, while a threshold of 4 gives an optional update.
                    if (forceUpVersionCode >= appVersionCode) {
                        mForceUp = true;
                    } else {
                        mForceUp = false;
                    }
                    showUpdateMsg();// 发现新版本
                    if (UpdateHttpUtil.mCallback != null) {
                        UpdateHttpUtil.mCallback.onSuccess("发现新版本", true);
                    }
                } else {
                    if (UpdateHttpUtil.mCallback != null) {
                        UpdateHttpUtil.mCallback.onSuccess("已是最新版本", false);
                    }
                }
            }
        }
    }

    /**
     * Resets the byte counter and run flag before each attempt. Returns true only when a
     * background download was started, so the caller shows the progress dialog only then.
     */
    private boolean download() {
        mCurrent = 0;
        isDownloadRun = true;
        // A URL ending in .html or .htm is opened through an ACTION_VIEW intent instead of being
        // downloaded.
        if (this.mDownloadUrl != null && (this.mDownloadUrl.endsWith(".html") || this.mDownloadUrl.endsWith(".htm"))) {
            Uri uri = Uri.parse(this.mDownloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.mActivity.startActivity(intent);
            return false;
        }
        mFuture = service.submit(new Runnable() {
            @Override
            public void run() {
                saveToFile(mDownloadUrl, mSavePath);
            }
        });
        return true;
    }

    /**
     * 通过网络下载文件并保存为本地文件
     *
     * @param strUrl        网络url
     * @param absoluteFilePath 存放到本地的绝对路径(包含文件名)
     */
    public void saveToFile(String strUrl, String absoluteFilePath) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            httpUrl = (HttpURLConnection) (new URL(strUrl))
                    .openConnection();
            httpUrl.connect();
            bis = new BufferedInputStream(httpUrl.getInputStream());

            File file = new File(absoluteFilePath);
            // 如果保存文件的路径已经存在该文件,判断下载是否完整
            if (file.exists()) {
                if (file.length() == mTotal) {// 如果已经完整,直接安装该apk
                    mHandler.obtainMessage(SUCCESS).sendToTarget();
                    return;
                } else { // 删除不完整的安装包文件
                    file.delete();
                }
            }

            // 创建文件夹的路径
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();

            fos = new FileOutputStream(absoluteFilePath);
            int count = 0;
            byte[] buf = new byte[8096];
            System.out.println("正在获取链接[" + strUrl + "]的内容...\n将其保存为文件[" + absoluteFilePath + "]");
            // The flag is checked before each read, so a cancel stops after at most one more
            // 8096-byte chunk and leaves a partial file. The size check above deletes that file on
            // the next attempt.
            while (isDownloadRun && (count = bis.read(buf)) != -1) {
                fos.write(buf, 0, count);
                mCurrent += count;
                // One LOADING message is sent per chunk, and the handler reads mCurrent and mTotal
                // when it runs.
                mHandler.obtainMessage(LOADING).sendToTarget();
            }
            // A cancelled loop sends no SUCCESS, so installation starts only after the stream is
            // read to its end.
            if (isDownloadRun) {
                mHandler.obtainMessage(SUCCESS).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the exception's class name, such as UnknownHostException, reaches the user.
            mHandler.obtainMessage(FAILURE, e.getClass().getSimpleName()).sendToTarget();
        } finally {
            try {
                if (fos != null) fos.close();
                if (bis != null) bis.close();
                if (httpUrl != null) httpUrl.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private UpdateManage() {
        // Every download event is handled on the looper of the thread that constructed this
        // instance.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS:
                        try {
                            // Files under /data/ get chmod 755 on their directory and 644 on the
                            // file so other processes can read them. waitFor blocks until each
                            // command finishes.
                            if (mSavePath.toLowerCase().startsWith("/data/")) {
                                File file = new File(mSavePath);
                                if (file.exists()) {
                                    System.out.println("chmod dir and apk");
                                    String[] command = {"chmod", "755", file.getParentFile().getAbsolutePath()};
                                    ProcessBuilder builder = new ProcessBuilder(command);
                                    builder.start().waitFor();
                                    String[] apkCommand = {"chmod", "644", mSavePath};
                                    ProcessBuilder apkBuilder = new ProcessBuilder(apkCommand);
                                    apkBuilder.start().waitFor();
                                }
                            }
                            // From Android O, installing needs the unknown-sources permission.
                            // Without it, the settings screen opens and this message returns
                            // without installing or dismissing the progress dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!isHasInstallPermissionWithO(mActivity)) {
                                    startInstallPermissionSettingActivity(mActivity);
                                    return false;
                                }
                            }
                            PackageUtils.installNormal(mActivity, mSavePath);
                            mDialogProgress.dismiss();
                            if (mForceUp) {// 强制更新时退出应用
                                Process.killProcess(Process.myPid());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LOADING:
                        if (mTotal > 0 && mCurrent > 0) {
                            // Example: 2,500,000 of 10,000,000 bytes gives 0.25 times 100, so
                            // progress is 25; the double keeps the division from truncating to 0.
                            int value = (int) ((mCurrent / (double) mTotal) * 100);
                            mProgressBar.setProgress(value);
                        }
                        break;
                    case FAILURE:
                        // 下载失败
                        if (msg.obj != null) {
                            Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    /**
     * 显示更新日志
     */
    private void showUpdateMsg() {
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Dialog));
        ad.setTitle(mActivity.getString(R.string.title_new_version));
        ad.setMessage(mUpdateMsg);
        ad.setPositiveButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog appears only for a real download, not when a web page was
                // opened.
                if (download()) {//开始下载
                    showUpdateProgress();
                }
            }
        });
        ad.setNegativeButton(mActivity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mForceUp) {// 强制更新时退出应用
                    Process.killProcess(Process.myPid());
                }
            }
        });
        // Back and outside touches are ignored, so the user must pick a button, which in force
        // mode means updating or exiting.
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * 显示更新进度
     */
    private void showUpdateProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Dialog));
        builder.setTitle("更新进度");

        // Max 100 matches the percentage computed for LOADING.
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        builder.setView(mProgressBar);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The loop stops after its current chunk, and the partial file remains until the
                // next attempt replaces it.
                isDownloadRun = false;
                if (mForceUp) {// 强制更新时退出应用
                    Process.killProcess(Process.myPid());
                }
            }
        });
        builder.setCancelable(false);
        // Kept in a field so the SUCCESS handler can dismiss it once installation starts.
        mDialogProgress = builder.create();
        mDialogProgress.show();
    }

    /**
     * 判断是是否有允许安装未知来源的权限
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        // A null context counts as lacking the permission.
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 开启安装未知来源权限的设置界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // The outcome arrives in the activity's onActivityResult with REQUEST_CODE_APP_INSTALL,
        // and the cast below requires context to be an Activity.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        ((Activity) context).startActivityForResult(intent, Contents.REQUEST_CODE_APP_INSTALL);
    }
}
