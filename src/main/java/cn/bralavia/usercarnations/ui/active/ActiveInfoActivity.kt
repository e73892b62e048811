package cn.bralavia.usercarnations.ui.active

import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.ActiveInfoModel

import kotlinx.android.synthetic.main.activity_active_info.*

/**
 * 活动详情: the promotion with the "id" ActiveFragment passes. Its content is HTML; a promotion
 * with no content shows the page at its url instead.
 */
class ActiveInfoActivity : BaseActivity<ActiveInfoPresenter>(), ActiveContract.InfoView {

    override fun getActivityLayoutID(): Int = R.layout.activity_active_info

    override fun initPresenter(): ActiveInfoPresenter = ActiveInfoPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "活动详情")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        mPresenter.getActiveInfo(intent.getIntExtra("id", 0))
    }

    override fun setActiveInfo(model: ActiveInfoModel) {
        tvTitle.text = model.title
        tvTime.text = model.create_time
        val content = model.content
        val url = model.url
        if (!content.isNullOrEmpty()) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        } else if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }
}
