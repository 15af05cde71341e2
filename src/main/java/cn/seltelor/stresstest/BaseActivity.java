/*
 * Activity base that keeps at most one loading dialog in a public field, which the browser view
 * closes, and resumes installing the downloaded APK once the user comes back from the
 * unknown-sources settings screen with install permission granted.
 */
package cn.seltelor.stresstest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;

import com.cyvovik.update.Contents;
import com.cyvovik.update.PackageUtils;
import com.cyvovik.update.UpdateManage;

/**
 * 带加载对话框的Activity基类
 */
public class BaseActivity extends Activity {

    /**
     * 当前显示的加载对话框，页面加载完成后由RDBrowserWebView关闭并置空
     */
    public Dialog loadingDialog;

    /**
     * 显示加载对话框，同一时间只显示一个
     */
    public void showLoadingDialog() {
        // A dialog that is still showing is kept, so repeated page starts never stack dialogs; one
        // already dismissed but still referenced is replaced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从安装未知来源权限设置界面返回后安装已下载的apk
        if (requestCode == Contents.REQUEST_CODE_APP_INSTALL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().canRequestPackageInstalls()) {
            PackageUtils.installNormal(this, UpdateManage.mSavePath);
        }
    }
}
