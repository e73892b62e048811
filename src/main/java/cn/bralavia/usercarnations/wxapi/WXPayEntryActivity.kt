package cn.bralavia.usercarnations.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.bralavia.usercarnations.common.Contacts

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this screen with the result of a payment. Its errCode (0 paid, -1 failed, -2
 * cancelled) goes to Contacts.WX_PAYCODE, which the paying screen reads when it resumes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Contacts.WX_APPID)
        // An intent that carries no WeChat result has nothing to report, so the screen closes.
        if (!api!!.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api!!.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Contacts.WX_PAYCODE = resp.errCode
        }
        finish()
    }
}
