/*
 * Shows the wallet screen, where the toolbar's left button closes it and its right button and the
 * two in-page buttons each start another screen. The balance is requested from WalletPresenter on
 * every resume and written to tvCurrentMoney when setMoney is called.
 */
package cn.bralavia.usercarnations.ui.mine.wallet

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.ui.mine.balancebill.BalanceBillActivity
import cn.bralavia.usercarnations.ui.mine.coupon.MyCouponActivity

class MyWalletActivity : BaseActivity<WalletPresenter>(),WalletContract.View {
    override fun getActivityLayoutID(): Int = R.layout.activity_my_wallet

    override fun initPresenter(): WalletPresenter = WalletPresenter()
    override fun initView() {
        setToolbarLayout(R.mipmap.back,"我的钱包","余额明细")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })
        setRightToolbarOnClickListener(View.OnClickListener {
            startActivity(Intent(this ,BalanceBillActivity::class.java))
        })

        findViewById<Button>(R.id.btnRecharge ).setOnClickListener {
            startActivity(Intent( this , RechargeActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.llBtnCoupon ).setOnClickListener {
            startActivity(Intent(this , MyCouponActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume rather than once in initView, so coming back from
        // RechargeActivity or the other launched screens requests a fresh balance.
        mPresenter.getMoney()
    }
    override fun setMoney(money: String?) {
        // A null money leaves the text view empty.
        findViewById<TextView>(R.id.tvCurrentMoney).text = money
    }
}
