/*
 * Shows one order's details and lets the user cancel it or pay for it. initView reads the order id
 * and asks the presenter for the order and the account balance. The presenter answers through
 * setOrderDetail, setMoney, setCancelPayFee and setPayData. setOrderDetail picks the bottom
 * button's role from the order status. The payment popup asks the presenter for pay data, and
 * setPayData sends the reply to a balance result, a WeChat Pay request, or an Alipay call whose
 * result comes back through mHandler. The fields balance and cancelFee are read only when the
 * button is tapped, so values that arrive after setOrderDetail still reach the popup.
 */
package cn.bralavia.usercarnations.ui.order.orderdetails

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.model.AuthResult
import cn.bralavia.usercarnations.model.TakeOrderDetailBean
import cn.bralavia.usercarnations.ui.order.cancel.UserCancelOrderActivity
import cn.bralavia.usercarnations.utils.ImageLoader
import cn.bralavia.usercarnations.widget.PayTypePopupWindow
import cn.bralavia.usercarnations.widget.RoundImageView

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class OrderDetailsActivity : BaseActivity<OrderDetailsPresenter>(),
         OrderDetailsContract.View {

    /**
     * Stays 0 when the launching intent has no "id" extra, and is passed to every presenter call.
     */
    private var orderId = 0

    private var msgApi: IWXAPI? = null

    /**
     * Built in initView; setOrderDetail, onResume and mHandler all dereference it with !!, so none
     * of them may run before initView.
     */
    private var payPopupWindow: PayTypePopupWindow? = null

    /**
     * The timer and its single task close the screen shortly after Alipay reports success.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Holds "0.0" until setCancelPayFee fills it, so a tap before that reply arrives shows a zero
     * fee.
     */
    private var cancelFee: String = "0.0"
    /**
     * Both setMoney and setCancelPayFee write this, so whichever reply arrives last wins.
     */
    private var balance: String = "0.0"

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_order_details
    }

    override fun initPresenter(): OrderDetailsPresenter {
        return OrderDetailsPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "订单详情")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        // Must be read before the presenter calls below, because getOrderDetail needs it.
        orderId = intent.getIntExtra("id", 0)
        mPresenter.getOrderDetail(orderId)
        mPresenter.getMoney()
        // Has to exist before the order-detail callback, which wires its click listener.
        payPopupWindow = PayTypePopupWindow(this)
        timer = Timer()
        // Created once here; its run method calls finish off the main thread.
        timerTask = object : TimerTask() {
            override fun run() {
                finish()
            }
        }
    }

    override fun setMoney(money: String) {
        balance = money
    }

    override fun setCancelPayFee(price: String, money: String) {
        cancelFee = price
        balance = money
    }

    /**
     * Status 0 or 1 offers cancellation. Status 5, when unpaid (pay_status 0) with pay_type 2,
     * offers payment of total_fee. Status 6 offers payment of a fee fetched separately. Any other
     * status hides the button.
     */
    override fun setOrderDetail(bean: TakeOrderDetailBean) {
        // The booking-time header replaces the default label only when start_time is present.
        if(!bean.order_info.start_time.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvOrderType).text = "原订单 (预约时间：" + bean.order_info.start_time + ")"
        }
        if(bean.order_info.order_status == 0 || bean.order_info.order_status == 1) {
            findViewById<Button>(R.id.btnSubmit).text = "取消订单"
            findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                val intent = Intent(this@OrderDetailsActivity,UserCancelOrderActivity::class.java)
                intent.putExtra("order_id",bean.order_info.id)
                startActivity(intent)
            }
        } else if (bean.order_info.order_status == 5 && bean.order_info.pay_status == 0 && bean.order_info.pay_type == 2) {
            // The price argument is ignored; only the chosen pay type goes to the presenter.
            payPopupWindow!!.setIPayTypePopupWindowClickListener(object : PayTypePopupWindow.IPayTypePopupWindowClickListener {
                override fun onPayClick(price: String, payType: String) {
                    mPresenter.getPayData(orderId, payType)
                }

            })
            findViewById<Button>(R.id.btnSubmit).text = "支付费用"
            findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                // total_fee and the current balance are read at tap time, not when the listener is
                // set.
                payPopupWindow!!.setShowPrice(bean.order_info.total_fee, balance)
                payPopupWindow!!.showAtScreenBottom(findViewById<Button>(R.id.btnSubmit))
            }
        } else if (bean.order_info.order_status == 6) {
            // The reply arrives later through setCancelPayFee, which fills cancelFee and balance
            // before the user taps.
            mPresenter.getCancelPayFee(orderId)
            payPopupWindow!!.setIPayTypePopupWindowClickListener(object : PayTypePopupWindow.IPayTypePopupWindowClickListener {
                override fun onPayClick(price: String, payType: String) {
                    mPresenter.payServiceFee(orderId, 0, payType)
                }

            })
            findViewById<Button>(R.id.btnSubmit).text = "支付上门费"
            findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                payPopupWindow!!.setShowPrice(cancelFee, balance)
                payPopupWindow!!.showAtScreenBottom(findViewById<Button>(R.id.btnSubmit))
            }
        } else {
            findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvOrderTime).text = bean.order_info.create_time
        findViewById<TextView>(R.id.orderId).text = bean.order_info.out_trade_no
        // Index 0 is the title and index 1 the snippet, so each address list needs two entries and
        // receiveList at least one, or the lookup throws.
        val sendList = bean.order_info.address.pick_address
        val receiveList = bean.order_info.address.send
        findViewById<TextView>(R.id.tvSendTitle).text = sendList[0]
        findViewById<TextView>(R.id.tvSendSnippet).text = sendList[1]
        findViewById<TextView>(R.id.tvReceiveTitle).text = receiveList[0].send_address[0]
        findViewById<TextView>(R.id.tvReceiveSnippet).text = receiveList[0].send_address[1]
        findViewById<TextView>(R.id.tvGoodsType).text = bean.order_info.goods_type
        findViewById<TextView>(R.id.tvWeight).text = bean.order_info.weight + "吨"
        var bulkStr = ""
        // Joins the items with newlines and no trailing newline; for example, ["a","b","c"] gives
        // "a\nb\nc".
        for (i in 0 until bean.order_info.bulk.size) {
            bulkStr += if (i != bean.order_info.bulk.size - 1) {
                bean.order_info.bulk[i] + "\n"
            } else {
                bean.order_info.bulk[i]
            }
        }

        // Turns literal backslash-n sequences in the server text into real line breaks.
        findViewById<TextView>(R.id.tvBulk).text = bulkStr.replace("\\n", "\n")
        findViewById<TextView>(R.id.tvBtw).text = bean.order_info.btw
        findViewById<TextView>(R.id.tvTotalFee).text = "¥ " + bean.order_info.total_fee
        findViewById<TextView>(R.id.btnSeeStartPhoto).setOnClickListener {
            val intent = Intent(this@OrderDetailsActivity, GoodsPhotoActivity::class.java)
            intent.putExtra("id", bean.order_info.id)
            startActivity(intent)
        }
        // The divider is shown only when there are stops after the first receiver.
        if (receiveList.size > 1) {
            findViewById<View>(R.id.line).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line).visibility = View.INVISIBLE
        }
        // The first receiver is already shown above, so rows start at index 1. With size 3, rows 1
        // and 2 are added, and row 2 hides its pointView to end the chain.
        for (i in 1 until receiveList.size) {
            val receiveView = View.inflate(this, R.layout.item_active_add_address_recycler_layout, null)
            val tvTitle = receiveView.findViewById<TextView>(R.id.tvTitle)
            val tvSnippet = receiveView.findViewById<TextView>(R.id.tvSnippet)
            tvTitle.setTextColor(Color.parseColor("#ff333333"))
            tvTitle.textSize = 14f
            tvTitle.text = receiveList[i].send_address[0]
            tvSnippet.visibility = View.VISIBLE
            tvSnippet.text = receiveList[i].send_address[1]
            if (receiveList.size - 1 == i) {
                receiveView.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.receiveContentView).addView(receiveView)
        }
        // The recovery section appears only when the response carries recovery_info.
        if (bean.recovery_info == null) {
            findViewById<LinearLayout>(R.id.llVerifyLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llVerifyLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvReceiveGoodsType).text = bean.recovery_info.type
            findViewById<TextView>(R.id.tvReceiveWeight).text = bean.recovery_info.weight
            var receiveBulkStr = ""
            for (i in 0 until bean.recovery_info.bulk.size) {
                receiveBulkStr += if (i != bean.recovery_info.bulk.size - 1) {
                    bean.recovery_info.bulk[i] + "\n"
                } else {
                    bean.recovery_info.bulk[i]
                }
            }

            findViewById<TextView>(R.id.tvRecoveryBulk).text = receiveBulkStr.replace("\\n", "\n")
            findViewById<TextView>(R.id.tvReceiveBtw).text = bean.recovery_info.btw
            findViewById<TextView>(R.id.btnSeeEndPhoto).setOnClickListener {
                val intent = Intent(this@OrderDetailsActivity, GoodsPhotoActivity::class.java)
                intent.putExtra("id", bean.recovery_info.id)
                // The flag tells GoodsPhotoActivity that this id is a recovery record rather than
                // an order id.
                intent.putExtra("isRecovery", true)
                startActivity(intent)
            }
        }
        // The review section appears only when assess_info is present.
        if (bean.assess_info == null) {
            findViewById<LinearLayout>(R.id.llAssessLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llAssessLayout).visibility = View.VISIBLE
            findViewById<RatingBar>(R.id.rbStar).rating = bean.assess_info.star
            findViewById<TextView>(R.id.tvContent).text = bean.assess_info.content
            // An empty avatar leaves the layout's default image in place.
            if (bean.assess_info.avatar.isNotEmpty()) {
                ImageLoader.getInstance().displayImage(this, bean.assess_info.avatar, findViewById<RoundImageView>(R.id.ivAssessAvatar))
            }
            findViewById<TextView>(R.id.tvNickName).text = bean.assess_info.name
            findViewById<TextView>(R.id.tvCreateTime).text = bean.assess_info.create_time
        }
    }

    override fun onResume() {
        super.onResume()
        // A WX_PAYCODE of 0 on return closes the screen. Resetting it to -1 first makes the close
        // happen only once.
        if (Contacts.WX_PAYCODE == 0) {
            Contacts.WX_PAYCODE = -1
            payPopupWindow!!.dismiss()
            finish()
        }
    }

    // The timer's thread ends with the screen.
    override fun onDestroy() {
        super.onDestroy()
        timer!!.cancel()
    }

    /**
     * A null reply does nothing. "money" means the balance covered the payment: the popup and
     * button go away but the screen stays open. JSON holding package and prepayid becomes a WeChat
     * PayReq. Anything else is treated as an Alipay order string.
     */
    override fun setPayData(payMsg: String?) {
        if(payMsg != null) {
            if(payMsg == "money") {
                payPopupWindow!!.dismiss()
                findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
            } else if (payMsg.contains("package") && payMsg.contains("prepayid")) {
                    // JSONObject throws on malformed text, while optString returns an empty string
                    // for any missing key.
                    val order = JSONObject(payMsg)
                    val req = PayReq()
                    req.appId = order.optString("appid")
                    req.partnerId = order.optString("partnerid")
                    req.prepayId = order.optString("prepayid")
                    req.nonceStr = order.optString("noncestr")
                    req.timeStamp = order.optString("timestamp")
                    req.packageValue = order.optString("package")
                    req.sign = order.optString("sign")
                    req.extData = "app data"
                    // The API is created and registered with the appid from the reply before the
                    // request is sent.
                    msgApi = WXAPIFactory.createWXAPI(this, req.appId, true)
                    msgApi!!.registerApp(req.appId)
                    msgApi!!.sendReq(req)
            } else {
                startAlipayActivity(payMsg)
            }
        }

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // payV2 returns a map, which AuthResult reads to get the status and code.
                    val result = msg.obj as Map<String, String>
                    val authResult = AuthResult(result, true)
                    val resultStatus = authResult.resultStatus
                    Log.e("sss", " resultStatus = " + authResult.resultStatus + "  getResultCode = " + authResult.resultCode)

                    // resultStatus 为“9000”则代表支付成功
                    if (resultStatus == "9000") {
                        payPopupWindow!!.dismiss()
                        // Closes the screen 500 ms after success, through the single timerTask.
                        timer!!.schedule(timerTask, 500)
                        findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
                    } else {
                        Toast.makeText(this@OrderDetailsActivity, "支付失败，请重新支付", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * payV2 blocks while the Alipay flow runs, so it runs on a new thread. Its result is posted to
     * mHandler with what = 0 so the UI is updated on the main thread.
     */
    private fun startAlipayActivity(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@OrderDetailsActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 0
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

}
