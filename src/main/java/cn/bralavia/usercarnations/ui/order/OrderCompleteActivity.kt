/*
 * Shows one freight order's final state and lets the user pay for it, collect or uncollect the
 * company or driver, ask for an invoice, call the other party and leave an evaluation. Each
 * onResume asks the presenter for the balance. setMoney then wires the pay button and requests the
 * order details, which setOrderDetailWithCar renders. A payment choice from the popup goes through
 * the presenter to setPayData, which settles it directly ("money"), hands it to WeChat, or runs
 * Alipay on a worker thread whose result returns through mHandler. currentOrderId, order_type and
 * total_fee are shared by all of these steps.
 */
package cn.bralavia.usercarnations.ui.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.model.AuthResult
import cn.bralavia.usercarnations.model.DriverOrderModel
import cn.bralavia.usercarnations.ui.home.confirmorder.PriceDetailsActivity
import cn.bralavia.usercarnations.ui.order.applyinvoice.ApplyInvoiceActivity
import cn.bralavia.usercarnations.ui.order.evaluate.OrderEvaluateActivity
import cn.bralavia.usercarnations.ui.order.orderdetails.GoodsPhotoActivity
import cn.bralavia.usercarnations.utils.ImageLoader
import cn.bralavia.usercarnations.widget.PayTypePopupWindow

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_order_complete.*

import org.json.JSONObject

class OrderCompleteActivity : BaseActivity<OrderCompletePresenter>(), OrderCompleteContract.View {
    private var payPopupWindow: PayTypePopupWindow? = null
    /**
     * Read from the "id" extra in initView, 0 when absent. It is sent with every presenter call
     * and evaluation intent.
     */
    var currentOrderId:Int = 0
    /**
     * Empty until the first setOrderDetailWithCar. A pay click before the details arrive passes ""
     * as the price to the popup.
     */
    private var total_fee: String = ""
    /**
     * The timer and its task are created in initView. The task is scheduled only after an Alipay
     * result of "9000", with a 500 ms delay.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Keeps the WeChat API object created for the latest WeChat payment request.
     */
    private var msgApi: IWXAPI? = null
    /**
     * 1 selects the company side (collect company, hide true name); any other value selects the
     * driver side. It stays 1 until details load, and collectSuccess uses it to restore the label.
     */
    private var order_type:Int = 1


    /**
     * Runs after the balance request from onResume. The balance is captured here, but total_fee is
     * read at click time, so the popup shows the latest order total. Requesting details at the end
     * means each resume also re-renders the order.
     */
    override fun setMoney(money: String?) {
        btnPay.setOnClickListener {
            payPopupWindow!!.setShowPrice(total_fee,money)
            payPopupWindow!!.showAtScreenBottom(rlBottom)
        }
        mPresenter.getOrderDetailWithCar(currentOrderId)
    }

    /**
     * On failure the checkbox goes back to its state before the tap. If it was just checked, the
     * label returns to the collect text for the order type and the box is unchecked; otherwise the
     * label returns to the cancel text and the box is rechecked. The pressed-state guard in the
     * listener keeps this change from sending another request.
     */
    override fun collectSuccess(isSuccess: Boolean) {
        if(!isSuccess){
            if(cbCollect.isChecked){
                cbCollect.setText(if(order_type == 1){"收藏公司"}else{"收藏司机"})
            }else{
                cbCollect.setText("取消收藏")
            }
            cbCollect.isChecked = !cbCollect.isChecked
        }
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_order_complete
    }

    override fun initPresenter(): OrderCompletePresenter {
        return OrderCompletePresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "订单完成")
        setLeftToolbarOnClickListener {
            finish()
        }
        currentOrderId = intent.getIntExtra("id", 0)
        payPopupWindow = PayTypePopupWindow(this)
        payPopupWindow!!.setIPayTypePopupWindowClickListener(object : PayTypePopupWindow.IPayTypePopupWindowClickListener {
            override fun onPayClick(price: String?, payType: String?) {
                // Only the order id and the chosen pay type go to the presenter; the price from
                // the popup is not used.
                mPresenter.getPayData(currentOrderId,payType)
            }
        })
        btnPriceDetail.setOnClickListener {
            val intent = Intent(this, PriceDetailsActivity::class.java)
            // The price-details screen gets the id as a String under "order_id", unlike the Int
            // "id" extra used elsewhere.
            intent.putExtra("order_id",""+ currentOrderId)
            startActivity(intent)
        }
        // The timer runs on a background thread, so view updates are posted to the main thread
        val handler = Handler()
        timer = Timer()
        // Not scheduled here; see mHandler.
        timerTask = object : TimerTask() {
            override fun run() {
                handler.post { upEvaluateSta() }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // A value of 0 in the shared flag is reset to -1, so the popup is closed only once for
        // that value.
        if(Contacts.WX_PAYCODE == 0){
            Contacts.WX_PAYCODE = -1
            payPopupWindow!!.dismiss()
        }
        // Starts the balance → setMoney → details chain that refreshes the screen after any
        // payment.
        mPresenter.getMoney()
    }

    @SuppressLint("SetTextI18n")
    override fun setOrderDetailWithCar(bean: DriverOrderModel) {
        order_type = bean.order_info!!.order_type
        total_fee = bean.order_info!!.total_fee

        if(bean.order_info!!.is_member == 1){
            btnPriceDetail.visibility = View.GONE
        }
        if(!StringUtils.isEmpty(bean.order_info!!.start_time)){
            tvOrderType.text = "原订单 (预约时间：${bean.order_info!!.start_time})"
        }
        when {
            // Status 5 and paid. The call button is replaced by the collect toggle, and btnPay
            // becomes "评价" only while no assessment exists, which overrides the listener set in
            // setMoney.
            bean.order_info!!.order_status == 5  && bean.order_info!!.pay_status == 1 -> {
                btnCall.visibility = View.GONE
                cbCollect.visibility = View.VISIBLE
                if(bean.order_info!!.is_favorite !=0){
                    cbCollect.isChecked = true
                    cbCollect.setText("取消收藏")
                }else{
                    cbCollect.isChecked = false
                    cbCollect.setText(if(bean.order_info!!.order_type == 1){"收藏公司"}else{"收藏司机"})
                }
                cbCollect.setOnCheckedChangeListener { buttonView, isChecked ->
                    if(buttonView.isPressed){
                        if(isChecked){
                            cbCollect.setText("取消收藏")
                            if(bean.order_info!!.order_type == 1){
                                // Company orders pass driver 0 and the company id; driver orders
                                // pass the driver id and company 0. delCollect below uses the same
                                // pairing.
                                mPresenter.collectFavorite(0,null,bean.order_info!!.company_id)
                            }else{
                                mPresenter.collectFavorite(bean.order_info!!.driver_id,null,0)
                            }
                        }else{
                            if(bean.order_info!!.order_type == 1){
                                cbCollect.setText("收藏公司")
                                mPresenter.delCollect(0,bean.order_info!!.company_id)
                            }else{
                                cbCollect.setText("收藏司机")
                                mPresenter.delCollect(bean.order_info!!.driver_id,0)
                            }

                        }
                    }
                }
                if(bean.assess_info==null){
                    btnPay.visibility = View.VISIBLE
                    btnPay.setText("评价")
                    btnPay.setOnClickListener {
                        val intent = Intent(this, OrderEvaluateActivity::class.java)
                        intent.putExtra("id", bean.order_info!!.id)
                        startActivity(intent)
                    }
                }else{
                    btnPay.visibility = View.GONE
                }

            }
            // Reached only when the first case fails: the order is already paid or pay_type is 3,
            // so there is nothing to pay.
            bean.order_info!!.pay_status == 1 || bean.order_info!!.pay_type == 3 -> {
                btnPay.visibility = View.GONE
                btnInvoice.visibility = View.GONE
            }
            else -> {
                btnPay.visibility = View.VISIBLE
                btnInvoice.visibility = View.GONE
            }
        }
        when {
            // Runs after the status `when`. With no invoice, btnInvoice is shown in every status
            // case, even those that just hid it.
            bean.invoice == null -> {
                llInvoiceLayout.visibility = View.GONE
                btnInvoice.visibility = View.VISIBLE
                btnInvoice.setOnClickListener {
                    val intent = Intent(this, ApplyInvoiceActivity::class.java)
                    intent.putExtra("id", bean.order_info!!.id)
                    intent.putExtra("out_trade_no", bean.order_info!!.out_trade_no)
                    intent.putExtra("price", bean.order_info!!.total_fee)
                    startActivity(intent)
                }
            }
            else -> {
                llInvoiceLayout.visibility = View.VISIBLE
                btnInvoice.visibility = View.GONE
                tvInvoiceType.text = if(bean.invoice.type==1){"电子发票"}else{"纸质发票"}
                tvInvoiceTitle.text = bean.invoice.title
                tvInvoiceTax.text = bean.invoice.tax
                // Status number, then for invoices whose type is not 1, the courier and tracking
                // number when a courier is set. For example, status 2 with courier X and number
                // 123 gives "2 [X 123]"; type 1 gives "2 ".
                tvInvoiceStatus.text = bean.invoice.invoice_status.toString() + " " +
                        if(bean.invoice.type != 1){
                            if(bean.invoice.express_company==null || bean.invoice.express_company.isEmpty()){
                                ""
                            }else{
                                "["+ bean.invoice.express_company+" "+ bean.invoice.express_num + "]"
                            }
                        } else {
                            ""
                        }
            }
        }
        // The Glide load is skipped for an empty avatar, so ivAvatar keeps its layout image.
        if (bean.order_info!!.avatar.isNotEmpty())
            Glide.with(this).load(bean.order_info!!.avatar).into(ivAvatar)
        tvNumber.text = bean.order_info!!.number
        tvName.text = "[" + bean.order_info!!.name + "]"
        rbStar.rating = bean.order_info!!.star
        tvMobile.text = bean.order_info!!.mobile
        if(bean.order_info!!.order_type == 1 ){
            tvTrueName.visibility = View.GONE
        }else{
            tvTrueName.text = bean.order_info!!.truename
        }
        // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission granted
        // at runtime: it is asked for here and the call placed once granted.
        btnCall.setOnClickListener {
            // requestEach emits one result for the single permission; on denial nothing happens.
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:"+bean.order_info!!.mobile)
                    startActivity(intent)
                }
            }
        }

        tvOrderTime.text = bean.order_info!!.create_time
        orderId.text = bean.order_info!!.out_trade_no

        // Both address lists are expected to hold [title, detail] pairs, and at least one receiver
        // must exist; shorter lists throw on the fixed indexes below. The first receiver uses the
        // fixed views; the rest are inflated further down.
        val sendList: MutableList<String> = bean.order_info!!.address.pick_address
        val receiveList: MutableList<DriverOrderModel.OrderInfoBean.AddressBean.SendBean> = bean.order_info!!.address.send
        tvSendTitle.text = sendList[0]
        tvSendSnippet.text = sendList[1]

        tvReceiveTitle.text = receiveList[0].send_address[0]
        tvReceiveSnippet.text = receiveList[0].send_address[1]

        tvGoodsType.text = bean.order_info!!.goods_type
        tvWeight.text = bean.order_info!!.weight + "吨"

        // Joins the bulk entries with line breaks and no trailing break; ["a","b"] becomes "a\nb".
        var bulkStr = ""
        for (i in 0 until bean.order_info!!.bulk.size) {
            bulkStr += if (i != bean.order_info!!.bulk.size - 1) bean.order_info!!.bulk[i] + "\n" else bean.order_info!!.bulk[i]
        }
        // Also turns literal backslash-n sequences inside the entries into real line breaks.
        tvBulk.text = bulkStr.replace("\\n", "\n")
        tvBtw.text = bean.order_info!!.btw
        tvTotalFee.text = "¥ " + bean.order_info!!.total_fee
        btnSeeStartPhoto.setOnClickListener {
            val intent = Intent(this, GoodsPhotoActivity::class.java)
            intent.putExtra("id", bean.order_info!!.id)
            startActivity(intent)
        }

        // The connector line is shown only when inflated receivers follow the first one.
        if (receiveList.size > 1) {
            line.visibility = View.VISIBLE
        } else {
            line.visibility = View.INVISIBLE
        }
        var receiveView: View?
        receiveContentView.removeAllViews()
        // Starts at index 1 because index 0 is shown above. The last row hides its pointView, so
        // with 3 receivers only row 2 hides it.
        for (i in 1 until receiveList.size) {
            receiveView = View.inflate(this, R.layout.item_active_add_address_recycler_layout, null)
            val tvTitle: TextView? = receiveView!!.findViewById(R.id.tvTitle)
            val tvSnippet: TextView? = receiveView.findViewById(R.id.tvSnippet)
            tvTitle!!.setTextColor(Color.parseColor("#ff333333"))
            tvTitle.textSize = 14f
            tvTitle.text = receiveList[i].send_address[0]
            tvSnippet!!.visibility = View.VISIBLE
            tvSnippet.text = receiveList[i].send_address[1]
            if (receiveList.size - 1 == i) {
                receiveView.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
            }
            receiveContentView.addView(receiveView)
        }

        // The verification block shows the goods data recorded at delivery, with its own bulk
        // joining and photo link.
        if (bean.recovery_info == null) {
            llVerifyLayout.visibility = View.GONE
        } else {
            llVerifyLayout.visibility = View.VISIBLE
            tvReceiveGoodsType.text = bean.recovery_info!!.type
            tvReceiveWeight.text = bean.recovery_info!!.weight
            var receiveBulkStr = ""
            for (i in 0 until bean.recovery_info!!.bulk.size) {
                receiveBulkStr += if (i != bean.recovery_info!!.bulk.size - 1) bean.recovery_info!!.bulk[i] + "\n" else bean.recovery_info!!.bulk[i]
            }
            tvRecoveryBulk.text = receiveBulkStr.replace("\\n", "\n")
            tvReceiveBtw.text = bean.recovery_info!!.btw
            btnSeeEndPhoto.setOnClickListener {
                val intent = Intent(this, GoodsPhotoActivity::class.java)
                intent.putExtra("id", bean.recovery_info!!.id)
                // The photo screen gets the recovery id with isRecovery set, instead of the order
                // id used by btnSeeStartPhoto.
                intent.putExtra("isRecovery", true)
                startActivity(intent)
            }
        }

        // The assessment block is hidden until an evaluation exists.
        if (bean.assess_info == null) {
            llAssessLayout.visibility = View.GONE
        } else {
            llAssessLayout.visibility = View.VISIBLE
            rbBigStar.rating = bean.assess_info!!.star
            tvContent.text = bean.assess_info!!.content
            if (bean.assess_info!!.avatar.isNotEmpty())
                ImageLoader.getInstance().displayImage(this, bean.assess_info!!.avatar, ivAssessAvatar)
            tvNickName.text = bean.assess_info!!.name
            tvCreateTime.text = bean.assess_info!!.create_time
        }
    }

    /**
     * Handler() with no looper binds to the thread that builds the activity, so Alipay results
     * sent from the pay thread are handled on that thread. Only what 0 is used.
     */
    private val mHandler = @SuppressLint("HandlerLeak")



    object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // msg.obj is the map returned by payV2 in startAlipayActivity.
                    val payResult = AuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = payResult.resultStatus
                    Log.e("sss", " resultStatus = $resultStatus  getResultCode = " + payResult.resultCode)
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus == "9000") {
                        payPopupWindow!!.dismiss()
                        // The 500 ms delay runs on the timer thread; the task then posts
                        // upEvaluateSta back through the Handler from initView.
                        timer!!.schedule(timerTask, 500)
                    } else {
                        Toast.makeText(this@OrderCompleteActivity, "支付失败，请重新支付", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // The timer's thread ends with the screen.
    override fun onDestroy() {
        super.onDestroy()
        // timer is set in initView, which the !! relies on.
        timer!!.cancel()
    }

    /**
     * Turns the pay button into an evaluation entry for currentOrderId, the same as the "money"
     * branch of setPayData.
     */
    private fun upEvaluateSta() {
        btnPay.visibility = View.VISIBLE
        btnPay.text = "评价"
        btnPay.setOnClickListener {
            val intent = Intent(this, OrderEvaluateActivity::class.java)
            intent.putExtra("id", currentOrderId)
            startActivity(intent)
        }
    }

    private fun startAlipayActivity(orderInfo: String) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result
        // travels to mHandler as what 0.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@OrderCompleteActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = 0
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * null is ignored. "money" means the order was settled from the balance. A payload containing
     * both "package" and "prepayid" is treated as WeChat JSON. Anything else is passed to Alipay
     * as its order string.
     */
    override fun setPayData(payMsg: String?) {
        if(payMsg == null){
            return
        }
        if(payMsg == "money"){
            payPopupWindow!!.dismiss()
            btnPay.visibility = View.VISIBLE
            btnPay.text = "评价"
            btnPay.setOnClickListener {
                val intent = Intent(this, OrderEvaluateActivity::class.java)
                intent.putExtra("id", currentOrderId)
                startActivity(intent)
            }
        }else{
            if (payMsg.contains("package") && payMsg.contains("prepayid")) { // 微信支付
                // The constructor throws JSONException on text that is not JSON; optString returns
                // "" for a missing key.
                var order = JSONObject(payMsg)
                val req = PayReq()
                req.appId = order.optString("appid")
                req.partnerId = order.optString("partnerid")
                req.prepayId = order.optString("prepayid")
                req.nonceStr = order.optString("noncestr")
                req.timeStamp = order.optString("timestamp")
                req.packageValue = order.optString("package")
                req.sign = order.optString("sign")
                // The app id comes from the payment payload. sendReq hands the request to WeChat
                // and no result comes back here; the shown code reacts only through the
                // Contacts.WX_PAYCODE check in onResume.
                msgApi = WXAPIFactory.createWXAPI(this, req.appId, true)
                msgApi!!.registerApp(req.appId)
                msgApi!!.sendReq(req)
            } else {
                this.startAlipayActivity(payMsg)
            }
        }
    }

}
