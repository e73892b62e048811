/*
 * Maps the push type to a message and to a target screen in two separate when-blocks, which have
 * to list the same types. Any type neither block names falls into the cancelled-order case in
 * both. The push id is passed on unchanged to the target screen, and the tip closes itself once
 * that screen is started.
 */
package cn.bralavia.usercarnations.base

import android.content.Intent

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.ui.order.DriverTakeOrderActivity
import cn.bralavia.usercarnations.ui.order.OrderCompleteActivity
import cn.bralavia.usercarnations.ui.order.cancel.DriverCancelOrderActivity
import cn.bralavia.usercarnations.ui.order.error.OrderErrorActivity

import kotlinx.android.synthetic.main.activity_show_tip.*

/**
 * The tip PushReceiver shows for a push that arrives while the app is in the foreground, with the
 * push's "type" and "id". Confirming opens the screen the push would have opened in the
 * background; cancelling only closes the tip.
 */
class ShowTipActivity : BaseActivity<NullPresenter>() {

    override fun getActivityLayoutID(): Int = R.layout.activity_show_tip

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        setToolbarLayout("消息提醒")
        // Missing extras read as 0, and a type that matches none of the listed constants takes the
        // else branch.
        val type = intent.getIntExtra("type", 0)
        val id = intent.getIntExtra("id", 0)
        tvTip.text = when (type) {
            Contacts.NOTIFICATION_VERIFY_GOODS -> "司机已核验货物，请确认货物信息"
            Contacts.NOTIFICATION_DRIVER_TAKE_ORDER -> "司机已接单，请查看订单"
            Contacts.NOTIFICATION_ORDER_COMPLETE -> "订单已完成，请查看订单"
            Contacts.NOTIFICATION_PICK_ERROR -> "司机接货时货物存在差异，请查看"
            Contacts.NOTIFICATION_SEND_ERROR -> "司机送达时货物存在差异，请查看"
            else -> "订单已被司机取消，请查看原因"
        }
        btnCancel.setOnClickListener { finish() }
        btnConfirm.setOnClickListener {
            val target = when (type) {
                // Verify and take-order open the same screen. isVerify is true only for
                // NOTIFICATION_VERIFY_GOODS.
                Contacts.NOTIFICATION_VERIFY_GOODS, Contacts.NOTIFICATION_DRIVER_TAKE_ORDER -> Intent(this, DriverTakeOrderActivity::class.java).putExtra("isVerify", type == Contacts.NOTIFICATION_VERIFY_GOODS)
                Contacts.NOTIFICATION_ORDER_COMPLETE -> Intent(this, OrderCompleteActivity::class.java)
                // Pick and send errors open one screen and get no flag to tell them apart.
                Contacts.NOTIFICATION_PICK_ERROR, Contacts.NOTIFICATION_SEND_ERROR -> Intent(this, OrderErrorActivity::class.java)
                else -> Intent(this, DriverCancelOrderActivity::class.java)
            }
            startActivity(target.putExtra("id", id))
            // Finishing after the start means that going back from the target screen skips the
            // tip.
            finish()
        }
    }
}
