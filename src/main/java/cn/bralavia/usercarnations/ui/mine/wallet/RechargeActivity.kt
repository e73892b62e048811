/*
 * Takes a recharge amount, lets the user pick a payment type in PayTypePopupWindow, and asks
 * RechargePresenter for an order. The order string comes back through setRechargeData, which
 * either sends a WeChat PayReq or runs Alipay's payV2 on a worker thread that posts its result to
 * mHandler. An Alipay status of 9000 closes the popup and schedules a balance refresh, while a
 * WeChat outcome is picked up in onResume from the shared Contacts.WX_PAYCODE flag.
 */
package cn.bralavia.usercarnations.ui.mine.wallet

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.model.AuthResult
import cn.bralavia.usercarnations.utils.MoneyTextWatcher
import cn.bralavia.usercarnations.widget.PayTypePopupWindow

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class RechargeActivity : BaseActivity<RechargePresenter>(), WalletContract.RechargeView {
    var payPopupWindow : PayTypePopupWindow? = null
    var timer : Timer? = null
    var timerTask : TimerTask? = null
    private var isPay = false
    override fun setRechargeData(data: String) {
        isPay = true

                // 含 package 和 prepayid 的是微信订单，否则按支付宝订单处理
                if (data.contains("package") && data.contains("prepayid")) {
                    // This branch runs only when the text holds both "package" and "prepayid",
                    // such as a JSON order with those keys, and any other string goes to Alipay.
                    // optString gives an empty string for a missing key, while text that isn't
                    // JSON makes JSONObject throw.
                    val order = JSONObject(data)
                    val req = PayReq()
                    req.appId = order.optString("appid")
                    req.partnerId = order.optString("partnerid")
                    req.prepayId = order.optString("prepayid")
                    req.nonceStr = order.optString("noncestr")
                    req.timeStamp = order.optString("timestamp")
                    req.packageValue = order.optString("package")
                    req.sign = order.optString("sign")
                    req.extData = "app data"
                    // 先将应用注册到微信，再发起支付请求
                    msgApi = WXAPIFactory.createWXAPI(this, req.appId, true);
                    msgApi!!.registerApp(req.appId);
                    msgApi!!.sendReq(req);
                } else {
                    startAlipayActivity(data)
                }
    }
    /**
     * Set anew for each WeChat order in setRechargeData, and null until the first one.
     */
    private var msgApi: IWXAPI? = null
    override fun getActivityLayoutID(): Int = R.layout.activity_recharge

    override fun initPresenter(): RechargePresenter = RechargePresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back,"充值")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })
        mPresenter.getMoney()
        payPopupWindow = PayTypePopupWindow(this@RechargeActivity)
        payPopupWindow!!.setIPayTypePopupWindowClickListener(object : PayTypePopupWindow.IPayTypePopupWindowClickListener{
            override fun onPayClick(price: String?, payType: String) {
                // The popup supplies the amount as text, which must be non-null and parse as a
                // Double, so "12.50" reaches the presenter as 12.5.
                mPresenter.recharge(price!!.toDouble(), "", payType)
            }
        })
        findViewById<EditText>(R.id.etMoney).addTextChangedListener(MoneyTextWatcher(findViewById(R.id.etMoney)))
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {
            hideSoftInput( findViewById<EditText>(R.id.etMoney).windowToken)
            // Trimming first means input of only spaces counts as empty and only shows the toast.
            var money = findViewById<EditText>(R.id.etMoney).text.toString().trim()
            if(money.isNullOrEmpty()){
                ToastUtils.showShort("请输入充值金额")
            }else{
                payPopupWindow!!.setShowPrice(money, currentBalance)
                payPopupWindow!!.showAtScreenBottom(findViewById<LinearLayout>(R.id.llLayout))
                payPopupWindow!!.setHideBalanceLayout()
            }
        }
    }
    /**
     * Holds the last value given to setMoney and is null until the first balance arrives; it is
     * passed to the popup with the entered amount.
     */
    private var currentBalance : String? = null
    override fun setMoney(money: String?) {
        findViewById<TextView>(R.id.tvCurrentMoney).text = "钱包余额：${money} 元"
        currentBalance = money
    }

    /**
     * Handler() binds to the looper of the thread that creates the activity, so handleMessage runs
     * there instead of on the Alipay worker thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    val authResult = AuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = authResult.resultStatus
                    // resultStatus 为 9000 时按支付成功处理
                    Log.e("sss" , " resultStatus = ${resultStatus}  getResultCode = ${authResult.resultCode}")
                    if (resultStatus == "9000") {
                        payPopupWindow!!.dismiss()
                        // 延迟 500 毫秒后刷新余额
                        timer = Timer()
                        // run() executes on the Timer's own background thread, so getMoney is
                        // called off the UI thread.
                        timerTask = object : TimerTask() {
                            override fun run() {
                                mPresenter.getMoney()
                                // The one refresh is done, so the timer's thread ends.
                                timer?.cancel()
                            }
                        }
                        timer!!.schedule(timerTask, 500)
                    } else {
                        Toast.makeText(this@RechargeActivity, "支付失败，请重新支付", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }




     private fun startAlipayActivity(orderInfo: String) {

        val payRunnable = Runnable {
            val alipay = PayTask(this@RechargeActivity)
            // payV2 blocks until the Alipay flow returns, which is why this runs on its own
            // thread; what = 0 is the only code mHandler handles.
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 0
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 在子线程中发起支付宝支付，结果交给 mHandler
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    override fun onResume() {
        super.onResume()
            // WX_PAYCODE is shared state outside this class, and 0 is taken as a finished WeChat
            // payment. It is reset to -1 at once so that later resumes don't refresh again, and
            // this step relies on payPopupWindow already existing from initView.
            if (Contacts.WX_PAYCODE == 0) {
                Contacts.WX_PAYCODE = -1
                payPopupWindow!!.dismiss()
                mPresenter.getMoney()
            }
    }

}
