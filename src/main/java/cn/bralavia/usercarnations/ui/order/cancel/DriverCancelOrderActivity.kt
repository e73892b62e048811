/*
 * Shows a contact card for the order passed in the "id" extra. initView asks the presenter for the
 * cancel reason, and the presenter's reply comes back through setCancelReason. That method fills
 * the avatar, number, name, rating, mobile and real-name views and wires the call button. Both the
 * toolbar back arrow and the submit button open MainActivity and close this screen, rather than
 * going back to the previous one.
 */
package cn.bralavia.usercarnations.ui.order.cancel

import android.Manifest
import android.content.Intent
import android.net.Uri

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CancelReasonModel
import cn.bralavia.usercarnations.ui.main.MainActivity

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_driver_cancel_order.*

class DriverCancelOrderActivity : BaseActivity<DriverCancelOrderPresenter>(), DriverCancelOrderContract.View {
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_driver_cancel_order
    }

    override fun initPresenter(): DriverCancelOrderPresenter {
        return DriverCancelOrderPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "订单详情")
        setLeftToolbarOnClickListener {
            startActivity(Intent(this@DriverCancelOrderActivity, MainActivity::class.java))
            finish()
        }
        // A missing extra gives 0, and that 0 is still sent to the presenter.
        val id = intent.getIntExtra("id", 0)
        mPresenter.getCancelReason(id)
        btnSubmit.setOnClickListener {
            startActivity(Intent(this@DriverCancelOrderActivity, MainActivity::class.java))
            finish()
        }
    }

    override fun setCancelReason(bean: CancelReasonModel) {
        // The avatar is loaded only when it is present and non-empty; otherwise ivAvatar keeps
        // whatever the layout gives it.
        if (bean.avatar != null && bean.avatar.isNotEmpty()) {
            Glide.with(this@DriverCancelOrderActivity).load(bean.avatar).into(ivAvatar)
        }
        tvNumber.text = bean.number
        // The name is wrapped in square brackets, so "abc" shows as "[abc]".
        tvName.text = "[" + bean.name + "]"
        rbStar.rating = bean.star
        tvMobile.text = bean.mobile
        tvTrueName.text = bean.truename
        // The listener captures this bean's mobile, so a later setCancelReason call replaces the
        // dialed number. The direct call needs CALL_PHONE; it is asked for here and the call placed
        // once granted.
        btnCall.setOnClickListener {
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    intent.action = "android.intent.action.CALL"
                    intent.data = Uri.parse("tel:" + bean.mobile)
                    startActivity(intent)
                }
            }
        }
    }

}
