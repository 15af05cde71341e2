/*
 * Launcher screen that makes a browser view the whole content and links it to this activity so it
 * can show the loading dialog, then opens the home address and starts a version check.
 */
package cn.seltelor.stresstest;

import android.os.Bundle;

import com.cyvovik.update.UpdateHttpUtil;

import cn.seltelor.widgets.RDBrowserWebView;

/**
 * 启动页：浏览器显示首页并检查新版本
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RDBrowserWebView webView = new RDBrowserWebView(this);
        setContentView(webView);
        webView.setBaseActivity(this);
        webView.loadUrl(getString(R.string.home_url));
        UpdateHttpUtil.checkNewVersion(this, getString(R.string.version_url), false, null, null, null);
    }
}
