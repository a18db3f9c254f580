/*
 * Renders a heat map image by running a bundled HTML page in a WebView and returning the result as
 * a Bitmap. setOption stores the settings and loads the page. When loading finishes, loadHeatMap
 * sends the view size, colours and screen points as JSON to the page. The page answers through the
 * Android bridge by calling loadSuccess with a PNG data URL, which the handler decodes and passes
 * to the listener. destroy drops pending results and recycles the last bitmap.
 */
package com.norbetor.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热力图渲染视图
 */
class FMHeatMapView extends WebView {
    private FMHeatMapOption option;
    private Bitmap bitmap;

    public FMHeatMapView(Context context) {
        this(context, null);
    }

    protected FMHeatMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected FMHeatMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOption(FMHeatMapOption option) {
        this.option = option;
        // Loading the page is what starts rendering, because data is pushed only from
        // onPageFinished, so option must be set first.
        loadUrl("file:///android_asset/heatmap/heatMap.html");
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        this.setLayerType(LAYER_TYPE_SOFTWARE,null);
        getSettings().setJavaScriptEnabled(true);
        // Exposes this view to page script as the global Android. On API 17 and later, only
        // @JavascriptInterface methods such as loadSuccess are callable.
        addJavascriptInterface(this, "Android");
        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowFileAccessFromFileURLs(true);
        }
        setWebViewClient(new HeatMapWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // Returning true marks prompt and confirm dialogs as handled, so WebView shows none.
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return true;
            }

            // Sends page console output to FMLog by level. Returning true stops WebView from
            // logging it again.
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();

                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    FMLog.le("error", "linenumber:" + consoleMessage.lineNumber() + ";message:" + consoleMessage.message());
                } else if (level == ConsoleMessage.MessageLevel.LOG) {
                    FMLog.li("console---linenumber:" + consoleMessage.lineNumber() + ";message:" + consoleMessage.message() + ";level:" + consoleMessage.messageLevel());
                } else if (level == ConsoleMessage.MessageLevel.WARNING) {
                    FMLog.lw("FMMapSdk_waring:", "linenumber:" + consoleMessage.lineNumber() + ";message:" + consoleMessage.message() + ";level:" + consoleMessage.messageLevel());
                } else {
                    FMLog.li("linenumber:" + consoleMessage.lineNumber() + ";message:" + consoleMessage.message() + ";level:" + consoleMessage.messageLevel());
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to any origin that asks. The false retain flag means the
                // grant is not remembered.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so every event goes back to the parent view.
        return false;
    }

    /**
     * Built with the no-argument constructor during view construction, so it runs on the thread
     * that created the view. loadSuccess arrives on a WebView bridge thread and posts here, so
     * decoding and the listener run on the creating thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            bitmap = buildBitMap((String) msg.obj);
            if (listener != null) {
                listener.loadComplete(bitmap);
            }
        }
    };

    private Bitmap buildBitMap(String str) {
        // Strips the data URL header the page sends. Base64.decode throws IllegalArgumentException
        // on bad text, and decodeByteArray returns null for bytes that are not an image, so the
        // listener can receive null.
        String imageStr = str.replace("data:image/png;base64,", "");
        byte[] b = Base64.decode(imageStr, Base64.DEFAULT);
        for (int i = 0; i < b.length; i++) {
            if (b[i] < 0) {
                b[i] += 256;
            }
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private FMHeatMapLoadCompleteListener listener;

    public void setCompleteListener(FMHeatMapLoadCompleteListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void loadSuccess(String obj) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public void destroy() {
        try {
            // Pending results are removed first so that no message is decoded and delivered once
            // the view is torn down.
            handler.removeCallbacksAndMessages(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destroy();
    }

    class HeatMapWebViewClient extends WebViewClient {
        /**
         * Every navigation is loaded in this same view, and returning true stops WebView's default
         * handling of the URL.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pushing data only now ensures the page's loadHeatMap function exists when the
            // javascript: URL runs.
            loadHeatMap();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FMLog.li("onReceivedError---errorCode:" + errorCode + "description:" + description + "failingUrl:" + failingUrl);
        }
    }

    public interface FMHeatMapLoadCompleteListener {
        void loadComplete(Bitmap bitmap);
    }

    private void loadHeatMap() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", this.getWidth());
            jsonObject.put("height", this.getHeight());
            jsonObject.put("alpha", option.getAlpha());
            jsonObject.put("radius", option.getRadius());
            jsonObject.put("maxValue", option.getMaxValue());
            jsonObject.put("minValue", option.getMinValue());

            // The five colours go under the keys t, b, g, y and a. With the defaults,
            // parseColor(2) turns 0xff00ff00 into "rgb(0,255,0)", and parseColor(0) gives
            // "rgb(0,0,0)".
            jsonObject.put("t", parseColor(0));
            jsonObject.put("b", parseColor(1));
            jsonObject.put("g", parseColor(2));
            jsonObject.put("y", parseColor(3));
            jsonObject.put("a", parseColor(4));
            JSONArray jsonArray = new JSONArray();
            // The count comes from points, while each x, y and weight is read from the same index
            // of screenPoints.
            for (int i = 0; i < option.getPoints().size(); i++) {
                JSONObject pointsObj = new JSONObject();
                FMHeatFactor heatFactor = option.getScreenPoints().get(i);
                FMMapCoord sourcePoint = heatFactor.position;
                // The cast drops any fraction, so a weight of 2.9 is sent as 2.
                int weight = (int) heatFactor.weight;
                pointsObj.put("x", sourcePoint.x);
                pointsObj.put("y", sourcePoint.y);
                pointsObj.put("value", weight);
                jsonArray.put(i, pointsObj);
            }
            jsonObject.put("points", jsonArray);
        } catch (Exception e) {
            // A failure keeps the keys added before it, and the call below still sends that
            // partial object.
            e.printStackTrace();
        }
        // The JSON text is wrapped in single quotes, so the page's loadHeatMap receives it as a
        // string.
        loadUrl("javascript:" + "loadHeatMap(" + "'" + jsonObject.toString() + "'" + ")");
    }

    String parseColor(int i) {
        return "rgb(" + Color.red(option.getColors()[i]) + "," + Color.green(option.getColors()[i]) + "," + Color.blue(option.getColors()[i]) + ")";
    }
}
