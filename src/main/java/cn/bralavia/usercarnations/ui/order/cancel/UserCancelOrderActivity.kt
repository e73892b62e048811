/*
 * Lets the user cancel an order. initView reads "order_id", asks the presenter for the cancel fee,
 * and listens to two radio groups that together act as one choice list. setCancelFee uses the
 * order status and the seconds left to hide the fee, show it, or count down before showing it.
 * Submit sends the chosen reason and the trimmed advice text, and cancelSuccess returns to
 * MainActivity.
 */
package cn.bralavia.usercarnations.ui.order.cancel

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CancelModel
import cn.bralavia.usercarnations.ui.main.MainActivity

import com.blankj.utilcode.util.LogUtils

import kotlinx.android.synthetic.main.activity_user_cancel_order.*

class UserCancelOrderActivity : BaseActivity<UserCancelOrderPresenter>(), UserCancelOrderContract.View, RadioGroup.OnCheckedChangeListener {
    // Set while one group clears the other, so the callback that clearCheck fires is ignored.
    private var checked: Boolean = false
    private var mCountTimer: CountDownTimer? = null
    var time = 0
    // This is the reason sent if the user never picks a radio button.
    private var reason = "无人接单"
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_user_cancel_order
    }

    override fun initPresenter(): UserCancelOrderPresenter {
        return UserCancelOrderPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "取消订单")

        setLeftToolbarOnClickListener {
            finish()
        }

        val order_id = intent.getIntExtra("order_id", 0)

        mPresenter.getCancelFee(order_id)


        rgReason1.setOnCheckedChangeListener(this)
        rgReason2.setOnCheckedChangeListener(this)

        btnSubmit.setOnClickListener {
            val advice = etAdvice.text.toString().trim()
            mPresenter.cancelOrder(order_id, 0, reason, advice)
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Clearing the other group fires this listener again with checkedId -1. The flag makes
        // that call skip, so reason is read only from the group the user touched.
        if (!checked) {
            if (group.id == R.id.rgReason1) {
                checked = true
                rgReason2.clearCheck()
                checked = false

            } else if (group.id == R.id.rgReason2) {
                checked = true
                rgReason1.clearCheck()
                checked = false
            }
            reason = findViewById<RadioButton>(group.checkedRadioButtonId).text.toString()
            LogUtils.e(reason)
        }
    }

    override fun setCancelFee(model: CancelModel) {
        when (model.order_status) {
            0 -> {
                llFeeLayout.visibility = View.GONE
                tvEndTime.visibility = View.GONE

            }
            1 -> {
                // With no seconds left, the fee is shown at once unless it is zero. fee is text
                // and is read as a number only for this test; tvPrice shows the text as it is.
                if (model.s == 0) {
                    if (model.fee.toDouble() == 0.0) {
                        llFeeLayout.visibility = View.GONE
                        tvEndTime.visibility = View.GONE
                    } else {
                        tvEndTime.text = "取消订单将收取上门费用"
                        llFeeLayout.visibility = View.VISIBLE
                        tvPrice.text = model.fee
                    }

                } else {
                    time = model.s
                    tvPrice.text = model.fee
                    // Ticks once a second for s seconds. The first tick runs at start and
                    // decrements before display, so with s = 3 the text reads 2 right away and
                    // keeps falling until onFinish reveals the fee.
                    mCountTimer = object : CountDownTimer(model.s * 1000L, 1000) {
                        override fun onFinish() {
                            tvEndTime.text = "取消订单将收取上门费用"
                            llFeeLayout.visibility = View.VISIBLE
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            time--
                            tvEndTime.text = "倒计时" + time + "秒后将开始收取上门费"
                            llFeeLayout.visibility = View.GONE
                        }
                    }
                    mCountTimer!!.start()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the ticks and onFinish from touching views after the activity is gone.
        mCountTimer?.let {
            it.cancel()
            mCountTimer = null
        }
    }

    override fun cancelSuccess() {
        startActivity(Intent(this@UserCancelOrderActivity, MainActivity::class.java))
        finish()
    }
}
