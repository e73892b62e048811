package cn.bralavia.usercarnations.ui.home.confirmorder

import android.content.Intent
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.main.MainActivity

import kotlinx.android.synthetic.main.activity_commit_success.*

/**
 * 下单成功
 */
class CommitSuccessActivity : BaseActivity<NullPresenter>() {

    override fun getActivityLayoutID(): Int = R.layout.activity_commit_success

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "下单成功")
        setLeftToolbarOnClickListener(View.OnClickListener { goMain(0) })
        btnGoHome.setOnClickListener { goMain(0) }
        btnSeeOrder.setOnClickListener { goMain(1) }
    }

    override fun onBackPressed() {
        goMain(0)
    }

    /**
     * Back to the main screen, closing the order screens above it. needFlushHomePage empties the
     * home form for the next shipment; item 1 opens the orders tab on its first child, the orders
     * waiting for a driver.
     */
    private fun goMain(item: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("needFlushHomePage", true)
        intent.putExtra("item", item)
        intent.putExtra("child", 0)
        startActivity(intent)
        finish()
    }
}
