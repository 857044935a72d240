package com.android.travelorange;

import android.os.Bundle;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The base of the tab fragments: listens on the bus while it lives, see handleBusEventImpl. */
public class BaseFragment extends RxFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BusEvent event) {
        handleBusEventImpl(event);
    }

    /** The fragment's view, from onCreateView on; throws when there is none (as later Fragment versions do). */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    /** Fragments override this to act on bus events. */
    public void handleBusEventImpl(BusEvent event) {
    }
}
