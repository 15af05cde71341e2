/*
 * A WebView that enables JavaScript and DOM storage, ties page start and finish to the loading
 * dialog of an owning BaseActivity, serves a fixed list of script, stylesheet and font files from
 * bundled assets instead of the network, and routes every link through handleUrl. activity and
 * headers are set after construction through setters and read later by the client callbacks, and
 * either may be null. Downloads and links that are not http or https leave the view as ACTION_VIEW
 * intents.
 */
package cn.seltelor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.seltelor.stresstest.BaseActivity;

import handlers.BannerAdListener;

import java.util.Map;

/**
 * webView视图控件
 */
public class RDBrowserWebView extends WebView {

    /**
     * May stay null; each callback checks it before use, so the view works without an owner but
     * shows no dialog or hint.
     */
    public BaseActivity activity;
    /**
     * Read only by handleUrl; null means followed links load without extra headers.
     */
    public Map<String, String> headers = null;

    public RDBrowserWebView(Context context) {
        super(context);
        initSettings();
    }

    public RDBrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public RDBrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * 设置所属Activity
     *
     * @param activity 页面显示的Activity
     */
    public void setBaseActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置加载URL时附带的请求头
     */
    public void setHeader(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Runs from every constructor and installs the download listener, the logging chrome client
     * and the navigation client.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void initSettings() {
        //初始化配置
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setUseWideViewPort(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // If no app handles the link, the exception is printed and the download is
                // dropped.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The download itself is not done in this view; the URL goes to whatever app
                    // opens browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);//交给浏览器打开下载链接
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //设置输出日志的Chrome客户端
        this.setWebChromeClient(new WebChromeLogger());
        //设置Web视图客户端
        setWebViewClient(new WebViewClient() {
            /**
             * 页面加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BannerAdListener.printDebug("onPageFinished url = " + url);
                try {
                    if (activity != null) {
                        // Dismissing and then nulling the field means a later finish for the same
                        // dialog skips the dismiss.
                        if (activity.loadingDialog != null) {
                            activity.loadingDialog.dismiss();
                            activity.loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 页面开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BannerAdListener.printDebug("onPageStarted url = " + url);
                try {
                    if (activity != null) {
                        // Each page start asks the activity for its dialog, which the matching
                        // onPageFinished dismisses.
                        activity.showLoadingDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 设置新的URL动作（5.0以上版本）
             * @param view 视图控件
             * @param request 请求对象
             */
            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading on its own; handleUrl decides,
                // loading http or https in this same view.
                String url = request.getUrl().toString();
                handleUrl(view, url);
                return true;
            }

            /**
             * 设置新的URL动作
             *
             * @param view 视图控件
             * @param url  地址链接
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same handling for API levels below 21, where only this String overload is
                // called.
                handleUrl(view, url);
                return true;
            }

            /**
             * 拦截请求
             *
             * @param view    视图控件
             * @param request 请求对象
             * @return 本地资源响应，无匹配时为默认响应
             */
            @Nullable
            @RequiresApi(api = 21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // A null result from loadLocalAsset falls back to the default network load.
                WebResourceResponse response = loadLocalAsset(url);
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Same asset lookup for API levels below 21.
                WebResourceResponse response = loadLocalAsset(url);
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * 加载本地资源
     *
     * @param url 请求地址
     * @return 本地资源响应，无匹配时为null
     */
    public final WebResourceResponse loadLocalAsset(String url) {
        // A failure to open an asset, or a null url, is caught and yields null, so the request
        // goes to the network instead.
        try {
            AssetManager assets = getResources().getAssets();
            // Matching is by substring anywhere in the URL and the first hit wins, so
            // ".../lib/fp.min.js?v=3" is served from the bundled fp.min.js.
            if (url.contains("mui.min.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/mui.min.js"));
            } else if (url.contains("jquery-1.11.1.min.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/jquery-1.11.1.min.js"));
            } else if (url.contains("clipboard.min.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/clipboard.min.js"));
            } else if (url.contains("fp.min.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/fp.min.js"));
            } else if (url.contains("jquery.md5.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/jquery.md5.js"));
            } else if (url.contains("uuid.min.js")) {
                return new WebResourceResponse("application/x-javascript", "utf-8", assets.open("cache/js/uuid.min.js"));
            } else if (url.contains("mui.min.css")) {
                return new WebResourceResponse("text/css", "utf-8", assets.open("cache/css/mui.min.css"));
            } else if (url.contains("mui.ttf")) {
                return new WebResourceResponse("application/x-font-ttf", "utf-8", assets.open("cache/fonts/mui.ttf"));
            } else if (url.contains("mui-icons-extra.ttf")) {
                return new WebResourceResponse("application/x-font-ttf", "utf-8", assets.open("cache/fonts/mui-icons-extra.ttf"));
            } else if (url.contains("font-awesome.css")) {
                return new WebResourceResponse("text/css", "utf-8", assets.open("cache/css/font-awesome.css"));
            } else if (url.contains("fontawesome-webfont.ttf")) {
                return new WebResourceResponse("application/x-font-ttf", "utf-8", assets.open("cache/fonts/fontawesome-webfont.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 处理新的地址链接
     *
     * @param view 视图控件
     * @param url  地址链接
     */
    public final void handleUrl(WebView view, String url) {
        try {
            String tmpUrl = url.toLowerCase();
            if (tmpUrl.startsWith("http:") || tmpUrl.startsWith("https:")) {
                // Headers apply only to links followed through this method.
                if (headers != null) {
                    view.loadUrl(url, headers);
                } else {
                    view.loadUrl(url);
                }
            } else {
                // Other schemes such as tel: or mailto: are handed to the system to open in a
                // matching app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A short hint to install a matching app is shown only when an owning activity is set.
            if (activity != null) {
                String tips = "若链接无法打开，请尝试安装对应的APP";
                Toast toast = Toast.makeText(activity, tips, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
