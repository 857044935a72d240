package com.garrivo.jsmodel;

/** Answers a call the H5 page made through the bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
