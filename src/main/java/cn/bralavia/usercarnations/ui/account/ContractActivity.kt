package cn.bralavia.usercarnations.ui.account

import android.view.View
import android.webkit.WebView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.AppConfigModel

/**
 * Shows the service agreement HTML taken from the "content" app config.
 */
class ContractActivity : BaseActivity<AccountPresenter>(), AccountContract.View {

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_contract
    }

    override fun initPresenter(): AccountPresenter {
        return AccountPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "服务协议")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })
        mPresenter.getAppConfig("content")
    }

    override fun setAppConfig(model: AppConfigModel) {
        // Loaded as HTML text rather than a data URL, so "#" and "%" in it stay as written; the
        // text is read as UTF-8.
        findViewById<WebView>(R.id.webView)
                .loadDataWithBaseURL(null, model.content, "text/html", "UTF-8", null)
    }
}
