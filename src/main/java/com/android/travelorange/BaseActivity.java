package com.android.travelorange;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.travelorange.view.ImageWatcherHelper;
import com.android.travelorange.view.TitleLayout;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of every screen, the Java and the Kotlin ones. It listens on the bus while it lives:
 * Bus.FINISH closes the screens whose class has the given simple name, Bus.FINISH_EXCEPT all
 * others, Bus.FINISH_ALL every one; each event is then handed to handleBusEventImpl.
 */
public class BaseActivity extends RxAppCompatActivity {

    /** Whether a swipe from the edge may close the screen; set before super.onCreate. */
    private boolean swipeBack = true;
    private String analyticsPageName;
    private TitleLayout layTitle;
    private ProgressDialog progressDialog;
    private ImageWatcherHelper iwHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View title = findViewById(R.id.layTitle);
        layTitle = title instanceof TitleLayout ? (TitleLayout) title : null;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BusEvent event) {
        String name = getClass().getSimpleName();
        if (event.getAct() == Bus.INSTANCE.getFINISH()) {
            if (name.equals(event.getObj())) finish();
        } else if (event.getAct() == Bus.INSTANCE.getFINISH_EXCEPT()) {
            if (!name.equals(event.getObj())) finish();
        } else if (event.getAct() == Bus.INSTANCE.getFINISH_ALL()) {
            finish();
        }
        handleBusEventImpl(event);
    }

    /** Screens override this to act on bus events. */
    public void handleBusEventImpl(BusEvent event) {
    }

    public TitleLayout getLayTitle() {
        return layTitle;
    }

    /** The picture viewer of this screen. */
    public ImageWatcherHelper iwHelper() {
        if (iwHelper == null) iwHelper = new ImageWatcherHelper(this);
        return iwHelper;
    }

    public boolean getSwipeBack() {
        return swipeBack;
    }

    public void setSwipeBack(boolean swipeBack) {
        this.swipeBack = swipeBack;
    }

    public String getAnalyticsPageName() {
        return analyticsPageName;
    }

    public void setAnalyticsPageName(String analyticsPageName) {
        this.analyticsPageName = analyticsPageName;
    }

    /** Whether the content is drawn under a translucent status bar. */
    public boolean isTranslucentStatus() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public void setStatusBackgroundColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Const.INSTANCE.colorBurn(color));
    }

    public void setStatusBarDarkTheme(boolean darkTheme) {
        Const.INSTANCE.setStatusBarDarkTheme(darkTheme, this);
    }

    public void setTransparentBackground(boolean transparent) {
        getWindow().getDecorView().setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!isFinishing()) progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /** Whether the screen still lives: neither finishing nor destroyed. */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    public void toastInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows a picture large, over the screen. */
    public com.android.travelorange.view.ImageWatcher imageWatcher() {
        return new com.android.travelorange.view.ImageWatcher(this);
    }
}
