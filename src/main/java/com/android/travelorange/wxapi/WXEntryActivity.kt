package com.android.travelorange.wxapi

import android.app.Activity
import android.os.Bundle
import com.android.travelorange.Bus
import com.android.travelorange.MyApplication
import com.android.travelorange.postEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Where WeChat hands its answer to a share (the SDK starts this class of the app's package): the
 * answer's errCode goes to the screens as Bus.WX_SHARE_CALLBACK, then the screen closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, MyApplication.APP_ID, true).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendMessageToWX.Resp) postEvent(Bus.WX_SHARE_CALLBACK, resp.errCode)
    }
}
