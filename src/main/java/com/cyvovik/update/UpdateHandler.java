/*
 * Receives version-check results on the thread whose looper it was built on and routes them. A
 * parsed version with a download URL goes to UpdateManage for comparison and prompting, and every
 * outcome is also reported to the static callback in UpdateHttpUtil.
 */
package com.cyvovik.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class UpdateHandler extends Handler {

    private Activity mActivity;

    public UpdateHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UpdateHttpUtil.SUCCESS) {
            // A SUCCESS message carries the parsed VersionBean as obj, and it may be null.
            VersionBean bean = (VersionBean) msg.obj;
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getDownloadUrl())) {
                    UpdateManage.getInstance().checkUpdate(mActivity,
                            bean.getVersionCode(),
                            bean.getVersionMsg(),
                            bean.getDownloadUrl(),
                            UpdateHttpUtil.ROOT_PATH + UpdateHttpUtil.UPDATE_FILE_NAME,
                            bean.getForceUpVersionCode(),
                            bean.getFileSize());
                } else {
                    if (UpdateHttpUtil.mCallback != null) {
                        UpdateHttpUtil.mCallback.onFail("UpdateHttpUtil.SUCCESS but download url is null");
                    }
                }
            }
            // onVersionSuccess fires for every SUCCESS, even with a null bean or right after
            // onFail for a missing URL, and only after checkUpdate has run.
            if (UpdateHttpUtil.mCallback != null) {
                UpdateHttpUtil.mCallback.onVersionSuccess(bean);
            }
        } else if (msg.what == UpdateHttpUtil.FAIL) {
            if (UpdateHttpUtil.mCallback != null) {
                UpdateHttpUtil.mCallback.onFail("UpdateHttpUtil.FAIL");
            }
        }
    }
}
