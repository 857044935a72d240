/**
 * Stand-in for xUtils 2 (not served by any registry): sends a request through its own Apache DefaultHttpClient (15 s timeouts; its cookie store
 * keeps the cookies the server sets) on a background thread, and answers the callback on the main
 * thread: onSuccess with the body as text for a status below 300, else onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class HttpUtils {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DefaultHttpClient client = new DefaultHttpClient();

    public HttpUtils() {
        client.getParams().setParameter("http.connection.timeout", 15000);
        client.getParams().setParameter("http.socket.timeout", 15000);
    }

    public HttpClient getHttpClient() {
        return client;
    }

    /**
     * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
     * returns nothing and hands the body over as text whatever T is.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        BACKGROUND.execute(() -> {
            try {
                HttpRequestBase request = method == HttpRequest.HttpMethod.GET ? new HttpGet(url) : new HttpPost(url);
                if (params != null) params.applyTo(request);
                int status;
                String reason, body;
                // Requests on one instance run one at a time because of this lock on the client,
                // whereas xUtils 2 gives its client a thread-safe connection manager.
                synchronized (client) {
                    HttpResponse response = client.execute(request);
                    status = response.getStatusLine().getStatusCode();
                    reason = response.getStatusLine().getReasonPhrase();
                    body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                if (status < 300) {
                    final ResponseInfo<T> info = new ResponseInfo<>((T) body);
                    MAIN.post(() -> callBack.onSuccess(info));
                } else {
                    fail(callBack, new HttpException("HTTP " + status + " " + reason), reason);
                }
            } catch (IOException | RuntimeException e) {
                fail(callBack, new HttpException(e), String.valueOf(e.getMessage()));
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        MAIN.post(() -> callBack.onFailure(error, msg));
    }
}
