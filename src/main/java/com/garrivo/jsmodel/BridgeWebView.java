package com.garrivo.jsmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrivo.widgets.pullableview.Pullable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The WebView of the H5 pages, with the bridge between them and the native side. The page calls
 * window.MNBridge.send(handlerName, data, callbackId) (handlerName "" for the default handler);
 * the handler runs on the main thread and its answer goes back to
 * WebViewJavascriptBridge._handleResponseFromNative(callbackId, answer). send(data) hands a
 * message to the page's WebViewJavascriptBridge._handleMessageFromNative(data). Pulling down or
 * up (PullToRefreshLayout) is allowed as setCanPullDown/setCanPullUp say, and only at the top or
 * the bottom of the page.
 */
public class BridgeWebView extends WebView implements Pullable {

    /** Told when the page scrolls. */
    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    public static final String BRIDGE_NAME = "MNBridge";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler;
    private ScrollInterface scrollListener;
    private boolean canPullDown;
    private boolean canPullUp;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Hands a message (a JSON text) to the page. */
    public void send(String data) {
        loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(data) + ")");
    }

    public void setOnCustomScroolChangeListener(ScrollInterface listener) {
        scrollListener = listener;
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return canPullUp && getScrollY() + getHeight() >= (int) (getContentHeight() * getScale());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) scrollListener.onSChanged(l, t, oldl, oldt);
    }

    /** What the page calls; it may call from any thread. */
    public class Bridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlerName == null || handlerName.isEmpty() ? defaultHandler : handlers.get(handlerName);
                    if (handler == null) return;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId == null || callbackId.isEmpty()) return;
                            loadUrl("javascript:WebViewJavascriptBridge._handleResponseFromNative(" + JSONObject.quote(callbackId)
                                    + "," + JSONObject.quote(answer) + ")");
                        }
                    });
                }
            });
        }
    }
}
