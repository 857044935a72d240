/*
 * Builds the single Retrofit ApiService and the helpers every request goes through. requester()
 * makes the service on first use and again whenever Const.serverUrl changes, with a client that
 * adds device details and keeps cookies through SessionCookies. Callers then chain
 * requestSchedulers and attach before subscribing, often with an observer from apiEmptyObserver.
 */
package com.android.travelorange.api

import com.android.travelorange.App
import com.android.travelorange.Const
import com.android.travelorange.api.interceptor.AddDeviceInfoInterceptor
import com.android.travelorange.api.resp.EmptyEntity
import com.android.travelorange.holderActivity
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's session cookies, kept in the "account" preferences so that a signed-in user
 * stays signed in after a restart.
 */
private object SessionCookies : CookieJar {
    /**
     * Reading the stored list and writing the merged one happen under one lock, so two responses
     * saving at once cannot drop each other's cookies.
     */
    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A new cookie replaces a stored one of the same name: stored a=1 and b=2 plus a response
        // setting b=3 give a=1 and b=3; expired ones fall out because loadForRequest filters them.
        val kept = loadForRequest(url).filter { old -> cookies.none { it.name() == old.name() } } + cookies
        Const.spWrite("account", "cookies", kept.joinToString("\n"))
    }

    /**
     * An empty or unparsable line, or a cookie that does not match this url, parses to null and is
     * dropped.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        Const.spReadString("account", "cookies").split("\n").mapNotNull { Cookie.parse(url, it) }
            .filter { it.expiresAt() > System.currentTimeMillis() }
}

private var service: ApiService? = null
private var serviceUrl: String? = null

/** The backend (at Const.serverUrl), made once. */
fun requester(holder: Any? = null): ApiService {
    val url = Const.serverUrl
    // Rebuilt when the address differs from the one the cached service was made with.
    if (service == null || serviceUrl != url) {
        val client = OkHttpClient.Builder()
            .addInterceptor(AddDeviceInfoInterceptor())
            .cookieJar(SessionCookies)
            .build()
        service = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(App.get().gson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
        serviceUrl = url
    }
    return service!!
}

/**
 * On the JVM this and requester(holder) would share one signature, so Java sees it as requesterOf;
 * the other JvmName lines below do the same.
 */
@JvmName("requesterOf")
fun Any.requester(): ApiService = requester(this)

/** Requests run on the io threads and answer on the main thread. */
fun <T> Observable<T>.requestSchedulers(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("requestSchedulersOf")
fun <T> requestSchedulers(o: Observable<T>): Observable<T> = o.requestSchedulers()

/** Ends the request when the holder's screen (or fragment) is destroyed. */
fun <T> Observable<T>.attach(holder: Any): Observable<T> = when (holder) {
    is RxFragment -> compose(holder.bindUntilEvent<T>(FragmentEvent.DESTROY))
    is RxAppCompatActivity -> compose(holder.bindUntilEvent<T>(ActivityEvent.DESTROY))
    else -> (holderActivity(holder) as? RxAppCompatActivity)?.let { compose(it.bindUntilEvent<T>(ActivityEvent.DESTROY)) } ?: this
}

@JvmName("attachOf")
fun <T> attach(o: Observable<T>, holder: Any): Observable<T> = o.attach(holder)

/** For requests whose answer nobody reads. */
fun apiEmptyObserver(holder: Any? = null): SimpleObserver<EmptyEntity, EmptyEntity> =
    object : SimpleObserver<EmptyEntity, EmptyEntity>() {
        override fun onSuccess(o: EmptyEntity) {}
    }

@JvmName("apiEmptyObserverOf")
fun Any.apiEmptyObserver(): SimpleObserver<EmptyEntity, EmptyEntity> = apiEmptyObserver(this)
