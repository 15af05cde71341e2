/*
 * Starts a version check. It records where the update file will be saved and which callback to
 * notify, fetches the version document on a single background thread, parses it as XML or JSON,
 * and hands the result to an UpdateHandler bound to the caller's thread. The save path, file name
 * and callback are static, so each call replaces the previous values, which UpdateHandler and
 * UpdateManage read later.
 */
package com.cyvovik.update;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateHttpUtil {

    /**
     * Used only as Message.what tags understood by UpdateHandler.
     */
    protected static final int SUCCESS = 200;
    protected static final int FAIL = 400;
    protected static String ROOT_PATH;
    protected static String UPDATE_FILE_NAME;
    protected static Callback mCallback;
    /**
     * One worker thread runs checks in order, so overlapping calls queue instead of running in
     * parallel.
     */
    private static ExecutorService service = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onStart();

        void onVersionSuccess(VersionBean bean);

        void onFail(String msg);

        void onSuccess(String msg, boolean isHasUpdate);
    }

    public static void checkNewVersion(final Activity activity, String url, final boolean isXml, String saveFilePath,
                                       String updateFileName, Callback callback) {

        if (!TextUtils.isEmpty(saveFilePath)) {
            UpdateHttpUtil.ROOT_PATH = saveFilePath;
        } else {
            // Without a given path, the app's private files directory is used with a trailing
            // separator, because ROOT_PATH is later joined directly to the file name.
            UpdateHttpUtil.ROOT_PATH = activity.getFilesDir().toString() + File.separator;
        }
        if (!TextUtils.isEmpty(updateFileName)) {
            UpdateHttpUtil.UPDATE_FILE_NAME = updateFileName;
        } else {
            UpdateHttpUtil.UPDATE_FILE_NAME = "com.cyvovik.update.apk";
        }
        UpdateHttpUtil.mCallback = callback;
        if (mCallback != null) {
            mCallback.onStart();
        }

        // Created on the calling thread so its messages and posted runnables run there; a thread
        // without a Looper makes this constructor throw.
        final UpdateHandler handler = new UpdateHandler(activity);
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpClientUtil.simpleHttpGet(url);
                    System.out.println("checkNewVersion onSuccess result:" + result);
                    // An empty or null body, which simpleHttpGet returns on any network error, is
                    // reported through onFail instead of being parsed.
                    if (!TextUtils.isEmpty(result)) {
                        VersionBean bean = isXml ? VersionObject.parseObjFromXml(result) : VersionObject.parseObjFromJson(result);
                        Message msg = Message.obtain(handler, SUCCESS, bean);
                        msg.sendToTarget();
                    } else {
                        if (mCallback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onFail("result is null:" + result);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onFail(e.toString());
                            }
                        });
                    }
                }
            }
        });
    }
}
