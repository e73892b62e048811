/*
 * Confirms a delivery order: reads the order draft passed in the Intent, builds one receiver form
 * per stop while summing the route length, and asks the presenter for a price. On submit, it
 * checks the sender and receiver fields and writes them into the shared `address` object. It then
 * uploads the goods photos one at a time through `setUploadId`, and `submitOrder` places the order
 * through the presenter. `orderSuccess` then opens the success screen, sends a WeChat pay request,
 * or runs Alipay on a worker thread whose result returns through `mHandler`. Request codes 1 to 4
 * route results from the sub-screens, and codes from `START_INDEX` upward route receiver contact
 * picks.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.model.AuthResult
import cn.bralavia.usercarnations.model.OrderParams
import cn.bralavia.usercarnations.model.SystemPriceModel
import cn.bralavia.usercarnations.ui.main.MainActivity
import cn.bralavia.usercarnations.widget.CustomPriceDialog
import cn.bralavia.usercarnations.widget.PayTypePopupWindow

import com.alipay.sdk.app.PayTask
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File
import java.io.Serializable
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

import kotlinx.android.synthetic.main.activity_confirm_order.*

import org.json.JSONObject

/**
 * 确认订单
 */
class ConfirmOrderActivity : BaseActivity<ConfirmOrderPresenter>(), ConfirmOrderContract.View {

    /**
     * Only writes the hint label beside the price. `tvPrice` is left as it is, so the amount
     * submitted still comes from `tvPrice` or from the custom-price dialog.
     */
    override fun setTransorderPrice(price: String?) {
        tvTipPrice.text = "[推荐价格：$price]"
    }

    //运到哪里去
    private var address: OrderParams? = null
    //立即取件或预约时间
    private var start_time: String? = null
    //远途用车，短途用车
    private var city_type: Int = 0
    //有车无车，    org - 有车
    private var order_car: Int = 0
    //无车 - 员工上门
    private var order_driver: Int = 0
    //立即支付，线下支付   pay - 立即支付
    private var pay_type: Int = 0
    //成品标准
    private var format_id: Int = 0
    //计费重量(总重量)
    private var weight: String? = null
    //计泡重量(总体积)
    private var bulk: String? = null
    //取件类型
    private var take_type: Int = 1
    //随意搬，大件搬运
    private var order_type: Int = 0
    //取件
    private var order_company: Int = 0
    //邮件，快递，蛋糕，生活
    private var goods_type: String? = null
    //运送公里数
    private var formatDistance: String? = null
    //尺寸
    private var size: String? = null
    /**
     * Number of stops after the first, as text; for example, 3 receivers give "2". It is set only
     * when `order_type` is 2, and then used for the price quote and the price-details screen.
     */
    private var num: String? = null
    //附加费用
    private var charge: Int = 0
    //卸货费
    private var discharge: Int = 0
    //回单类型
    private var receipt: Int = 0
    //是否需要回单
    private var need_return: Int = 0
    //是否需要拍照
    private var need_photo: Int = 0
    //是否需要运输
    private var need_trans: Int = 0
    //备注
    private var btw: String? = null
    /**
     * Set from the remark screen's result (request 3), sent back to that screen when it reopens,
     * and passed to the order call.
     */
    private var people: Int = 0

    /**
     * When true, submit reads `tvPrice` into `memberPrice` and rejects zero. It becomes true for
     * every `order_type` other than 2 and after a custom price is entered; otherwise `memberPrice`
     * stays null.
     */
    var isMember: Boolean = false

    /**
     * Request codes `START_INDEX` + row index, one per receiver row and in row order;
     * `onActivityResult` checks an incoming code against this list.
     */
    private var importIndexList: MutableList<Int>? = null

    /**
     * Goods photos to upload before the order is placed; replaced whenever the photo screen
     * returns a result (request 4).
     */
    private var selectList: MutableList<LocalMedia>? = null

    /**
     * Price text taken from `tvPrice` at submit and passed as the last argument of the order call.
     */
    private var memberPrice: String? = null

    /**
     * Server ids of the uploaded photos, in upload order; sent as a JSON array with the order.
     */
    private var photoIdList: MutableList<String>? = null

    /**
     * Position in `selectList` of the photo being uploaded; reset to 0 on each submit and advanced
     * in `setUploadId`.
     */
    private var uploadIndex: Int = 0

    private var payPopupWindow: PayTypePopupWindow? = null
    /**
     * Filled through `setMoney` after `getMoney`, which runs in `initView` when `pay_type` is 1
     * and again in every `onResume`; handed to the pay popup with the price.
     */
    private var currentMoney: String? = null

    override fun setMoney(money: String?) {
        currentMoney = money
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_confirm_order

    override fun initPresenter(): ConfirmOrderPresenter = ConfirmOrderPresenter()

    /**
     * Reads the draft from the Intent, fills the sender address, and builds the receiver rows
     * together with the distance. That distance must exist before either price request is sent,
     * since both requests use `formatDistance`.
     */
    override fun initView() {
        setToolbarLayout(R.mipmap.back, "确认订单")
        setLeftToolbarOnClickListener {
            finish()
        }
        photoIdList = mutableListOf()
        importIndexList = mutableListOf()
        selectList = intent.getSerializableExtra("paths") as MutableList<LocalMedia>
        order_company = intent.getIntExtra("order_company", 0)
        start_time = intent.getStringExtra("start_time")
        city_type = intent.getIntExtra("city_type", 0)
        order_car = intent.getIntExtra("order_car", 0)
        order_driver = intent.getIntExtra("order_driver", 0)
        pay_type = intent.getIntExtra("pay_type", 0)
        // `pay_type` 1 leads to the pay popup in `submitOrder`, so the figure it shows is fetched
        // early.
        if (pay_type == 1) {
            mPresenter.getMoney()
        }
        val addressStr = intent.getStringExtra("address")
        size = intent.getStringExtra("size")
        order_type = intent.getIntExtra("order_type", 0)
        goods_type = intent.getStringExtra("goodsType")
        format_id = intent.getIntExtra("formatId", 0)
        weight = intent.getStringExtra("weight")
        bulk = intent.getStringExtra("bulk")
        btw = intent.getStringExtra("btw")

        // When both `order_driver` and `order_company` are 0, the order is shown as open for
        // grabbing; otherwise it is shown as an assigned service.
        if (order_driver == 0 && order_company == 0) {
            tvShowOrderStatus.text = "此次运单默认为抢单服务，请填写收、发货人信息并确认订单"
        } else {
            tvShowOrderStatus.text = "此次运单默认为指定服务，请填写收、发货人信息并确认订单"
        }
        // The draft arrives as JSON; only the first entry of `pick_address` is shown.
        address = Gson().fromJson<OrderParams>(addressStr, OrderParams::class.java)
        etPickAddress.text = address!!.pick_address[0]


        // `pick_local` is "lat,lng" text, for example "30.5,114.3" gives LatLng(30.5, 114.3).
        val startLatLng = LatLng(
            address!!.pick_local.split(",")[0].toDouble(),
            address!!.pick_local.split(",")[1].toDouble()
        )
        val data = address!!.send
        val distance = addReceiverPersonViewItemAndGetDistance(startLatLng, data)

        // One decimal place, for example 12.345 km becomes "12.3".
        formatDistance = DecimalFormat("0.0").format(distance)
        // Multi-stop (`order_type` 2) forces `take_type` 1 and hides its other choice, then quotes
        // by format, distance and stop count. Other types hide the price details and use the
        // recommended-price request, and they read the price from `tvPrice` at submit.
        if (order_type == 2) {
            rbType_1.visibility = View.GONE
            rbType_2.isChecked = true
            take_type = 1
            num = "" + (address!!.send.size - 1)
            mPresenter.getOrderPrice(null, formatDistance, "" + format_id, num)
        } else {
            tvPriceDetails.visibility = View.GONE
            mPresenter.getTransorderPrice(formatDistance)
            isMember = true
        }

        // `rbType_1` maps to `take_type` 2 and `rbType_2` to 1; with no change, the default of 1
        // stands.
        rgTakeType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbType_1 -> {
                    take_type = 2
                }
                R.id.rbType_2 -> {
                    take_type = 1
                }
            }
        }

        // An empty entry only shows a toast and leaves the dialog open. A non-empty entry replaces
        // `tvPrice` and sets `isMember`, so that amount is what gets submitted.
        ivCustomPrice.setOnClickListener {
            var customPriceDialog = CustomPriceDialog(this)
            customPriceDialog.setYesOnclickListener(object : CustomPriceDialog.onYesOnclickListener {
                override fun onYesClick(money: String?) {
                    if (!money.isNullOrEmpty()) {
                        isMember = true
                        tvPrice.text = money
                        customPriceDialog.hide()
                    } else {
                        ToastUtils.showShort("请输入有效的金额")
                    }
                }
            })
            customPriceDialog.show()
        }
        // Request 1 fills the sender name and phone from a contact.
        llImportPickFriend.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1)
        }
        // Checks run in this order: sender name, then sender phone presence, then sender phone
        // format, then the receiver rows, then the price. The first failure shows a toast and
        // stops the submit.
        btnSubmit.setOnClickListener {
            //获取发货人name和phone
            val pick_no = etPickNo.text.toString().trim()
            val pick_name = etPickName.text.toString().trim()
            val pick_phone = etPickPhone.text.toString().trim()

            if (StringUtils.isEmpty(pick_name)) {
                ToastUtils.showShort("请输入发货人姓名")
            } else if (StringUtils.isEmpty(pick_phone)) {
                ToastUtils.showShort("请输入发货人电话")
            } else if (!RegexUtils.isMobileExact(pick_phone)) {
                ToastUtils.showShort("发货人手机号格式有误")
            } else {
                address!!.pick_name = pick_name
                address!!.pick_no = pick_no
                address!!.pick_phone = pick_phone

                var haveReceiveAddress = true
                var receivePhoneError = false
                val sendBeanList = address!!.send
                // Row i matches `address.send[i]`, because
                // `addReceiverPersonViewItemAndGetDistance` adds exactly one row per `send` entry,
                // in the same order.
                for (index in 0 until this@ConfirmOrderActivity.findViewById<LinearLayout>(R.id.addReceiverPersonContentView).childCount) {
                    val sendBean = sendBeanList[index]
                    val receiveView = this@ConfirmOrderActivity.findViewById<LinearLayout>(R.id.addReceiverPersonContentView)
                        .getChildAt(index)
                    val receiveNo = receiveView.findViewById<EditText>(R.id.etSendNo).text.toString()
                    val receiveName = receiveView.findViewById<EditText>(R.id.etSendName).text.toString()
                    val receivePhone = receiveView.findViewById<EditText>(R.id.etSendPhone).text.toString()
                    // An empty phone also fails the format check, but the incomplete-info toast is
                    // checked first, so that one is shown instead.
                    if (!RegexUtils.isMobileExact(receivePhone)) {
                        receivePhoneError = true
                    }
                    if (!StringUtils.isEmpty(receiveName) && !StringUtils.isEmpty(receivePhone)) {
                        sendBean.send_name = receiveName
                        sendBean.send_phone = receivePhone
                        sendBean.send_no = receiveNo
                        sendBeanList[index] = sendBean
                    } else {
                        haveReceiveAddress = false
                    }
                }
                if (!haveReceiveAddress) {
                    ToastUtils.showShort("收货人信息填写不完整")
                    return@setOnClickListener
                }
                if (receivePhoneError) {
                    ToastUtils.showShort("收货人手机号格式有误")
                    return@setOnClickListener
                }
                address!!.send = sendBeanList
                if (isMember) {
                    memberPrice = tvPrice.text.toString().trim()
                    // Any zero amount such as "0" or "0.00" is rejected.
                    if (memberPrice!!.toDouble() == 0.0) {
                        ToastUtils.showShort("金额必须大于0")
                        return@setOnClickListener
                    }
                }

                // The upload chain starts here. The first photo is uploaded, `setUploadId` uploads
                // the rest, and `submitOrder` runs after the last one and hides the loading view.
                // The file choice depends only on `isCompressed`: an uncompressed photo uses
                // `path`, a compressed one uses `compressPath`.
                uploadIndex = 0
                showLoading()
                selectList?.let {
                    if (!it.isEmpty()) {
                        mPresenter.upload(File(if ((!it[0].isCompressed || it[0].isCut && !it[0].isCompressed)) it[0].path else it[0].compressPath))
                        return@setOnClickListener
                    }
                }

                // With no photos (or a null list), the order is placed at once with an empty id
                // list.
                submitOrder()
            }
        }
        // Request 2: the current extra-service values are passed in, and the result overwrites all
        // six of them.
        btnExtra.setOnClickListener {
            val intent = Intent(this, ExtraDemandActivity::class.java)
            intent.putExtra("charge", charge)
            intent.putExtra("discharge", discharge)
            intent.putExtra("receipt", receipt)
            intent.putExtra("return", need_return)
            intent.putExtra("need_photo", need_photo)
            intent.putExtra("need_trans", need_trans)
            intent.putExtra("format_id", format_id)
            startActivityForResult(intent, 2)
        }
        // Request 3: the result sets the remark and `people`.
        btnRemark.setOnClickListener {
            val intent = Intent(this, OrderRemarkActivity::class.java)
            intent.putExtra("btw", btw)
            intent.putExtra("people", people)
            startActivityForResult(intent, 3)
        }
        // Request 4: the result replaces the photo list.
        btnGoodsPhoto.setOnClickListener {
            val intent = Intent(this, GoodsPhotoActivity::class.java)
            intent.putExtra("extra_data", selectList as Serializable)
            startActivityForResult(intent, 4)
        }
        // `cancelTimerTask` returns to `MainActivity` with item 1 and child 4 and reports the
        // failed payment; `payTimerTask` opens the success screen. Both are created here and used
        // only by `mHandler`.
        timer = Timer()
        cancelTimerTask = object : TimerTask() {
            override fun run() {
                val intent = Intent(this@ConfirmOrderActivity,MainActivity::class.java)
                intent.putExtra("item", 1)
                intent.putExtra("child", 4)
                startActivity(intent)
                ToastUtils.showShort("支付失败，请取消订单后重新下单")
                finish()
            }
        }
        payTimerTask = object : TimerTask() {
            override fun run() {
                startActivity(Intent(this@ConfirmOrderActivity,CommitSuccessActivity::class.java))
            }
        }
    }

    /**
     * Created with the default Handler constructor while the activity is being built, so messages
     * from the Alipay thread are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // `payV2` returns the result as a String map, which `AuthResult` reads.
                    val payResult = AuthResult(msg.obj as Map<String,String>, true);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultStatus = payResult.resultStatus;
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e("sss", " resultStatus = $resultStatus  getResultCode = ${payResult.resultCode}")
                    if (resultStatus == "9000") {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        payPopupWindow!!.dismiss()
                        // Both tasks run 500 ms later on the Timer's own thread, not the main
                        // thread. A TimerTask can be scheduled only once, so a fresh task runs
                        // payTimerTask each time: the user may come back and pay again.
                        timer!!.schedule(timerTask { payTimerTask!!.run() }, 500)
                    } else {
                        // 支付失败
                        timer!!.schedule(cancelTimerTask, 500)
                    }
                }

                else -> {
                    // Any message other than 0 takes the same route as the cancel task, but with
                    // no toast.
                    val intent = Intent(this@ConfirmOrderActivity,MainActivity::class.java)
                    intent.putExtra("item", 1)
                    intent.putExtra("child", 4)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Assigned in `initView`, which `mHandler` relies on through `!!` when a payment result
     * arrives.
     */
    private var timer: Timer? = null
    private var cancelTimerTask: TimerTask? = null
    private var payTimerTask: TimerTask? = null

    /**
     * Hides the loading view from the upload chain. With `pay_type` 1, the order is sent only
     * after a method is picked in the popup, and the popup's `price` argument is not used. Any
     * other `pay_type` places the order at once with a null pay method. The stop count passed is
     * `send.size` - 1.
     */
    private fun submitOrder() {
        hideLoading()
        if (pay_type == 1) {
            payPopupWindow = PayTypePopupWindow(this)
            payPopupWindow!!.iPayTypePopupWindowClickListener = object : PayTypePopupWindow.IPayTypePopupWindowClickListener {
                override fun onPayClick(price: String?, payType: String?) {
                    mPresenter.order(
                        Gson().toJson(address),
                        order_type,
                        goods_type,
                        pay_type,
                        payType,
                        weight,
                        bulk,
                        take_type,
                        formatDistance,
                        people,
                        start_time,
                        order_car,
                        order_company,
                        btw,
                        need_trans,
                        Gson().toJson(photoIdList),
                        charge,
                        discharge,
                        receipt,
                        need_return,
                        need_photo,
                        city_type,
                        order_driver,
                        format_id,
                        address!!.send.size - 1,
                        size,
                        memberPrice
                    )
                }
            }
            // Shows the current `tvPrice` text together with `currentMoney`.
            payPopupWindow!!.setShowPrice(tvPrice.text.toString().trim(), currentMoney)
            payPopupWindow!!.showAtScreenBottom(llLayout)
        } else {
            mPresenter.order(
                Gson().toJson(address),
                order_type,
                goods_type,
                pay_type,
                null,
                weight,
                bulk,
                take_type,
                formatDistance,
                people,
                start_time,
                order_car,
                order_company,
                btw,
                need_trans,
                Gson().toJson(photoIdList),
                charge,
                discharge,
                receipt,
                need_return,
                need_photo,
                city_type,
                order_driver,
                format_id,
                address!!.send.size - 1,
                size,
                memberPrice
            )
        }
    }

    /**
     * `payV2` blocks until the Alipay flow ends, so it runs on its own thread. The result map is
     * then posted to `mHandler` as message 0, so the UI work happens on the main thread.
     */
    private fun startAlipayActivity(orderInfo : String) {

        val payRunnable: Runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@ConfirmOrderActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 0
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Resetting `WX_PAYCODE` to -1 stops a later resume from opening the success screen again.
     * Money is refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        // 支付成功
        if (Contacts.WX_PAYCODE == 0) {
            Contacts.WX_PAYCODE = -1
            payPopupWindow!!.dismiss()
            startActivity(Intent(this, CommitSuccessActivity::class.java))
        }
        mPresenter.getMoney()
    }

    // The Timer's thread ends with the screen; a task still waiting is dropped.
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Acts only on `RESULT_OK` with non-null data. Codes 1 to 4 come from the sender contact pick
     * and the extra, remark and photo screens; any other code is treated as a receiver contact
     * pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    //获取联系人uri
                    val contactData = data.data
                    // The first row of the picked contact gives its display name and id, and the
                    // id is then used to look up its phone rows.
                    val cursor = managedQuery(contactData, null, null, null, null)
                    cursor.moveToFirst()
                    //获取联系人姓名
                    val username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    //获取联系人id
                    val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    //获取联系人手机号
                    val phone = contentResolver.query(
                        //关联的数据库
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null
                    )
                    var usernumber: String
                    // Every phone row overwrites the fields, so the contact's last number is the
                    // one kept, with spaces and hyphens removed.
                    while (phone.moveToNext()) {
                        //获取联系人手机号，把所有空格和横杠去掉
                        usernumber = phone.getString(
                            phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        )
                        etPickName.setText(username)
                        etPickPhone.setText(usernumber.replace(" ", "").replace("-", ""))
                    }
                    phone.close()
                }
                // The keys match the ones `btnExtra` sends, including "return" for `need_return`.
                2 -> {
                    need_trans = data.getIntExtra("need_trans", 0)
                    charge = data.getIntExtra("charge", 0)
                    discharge = data.getIntExtra("discharge", 0)
                    receipt = data.getIntExtra("receipt", 0)
                    need_return = data.getIntExtra("return", 0)
                    need_photo = data.getIntExtra("need_photo", 0)
                }

                3 -> {
                    btw = data.getStringExtra("btw")
                    people = data.getIntExtra("people", 0)
                }

                // This becomes the list uploaded on the next submit.
                4 -> {
                    selectList = data.getSerializableExtra("extra_data") as MutableList<LocalMedia>
                }

                else -> {
                    //获取联系人uri
                    val contactData = data.data
                    // Same contact lookup as request 1, but the result goes to a receiver row.
                    val cursor = managedQuery(contactData, null, null, null, null)
                    cursor.moveToFirst()
                    //获取联系人姓名
                    val username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    //获取联系人id
                    val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    //获取联系人手机号
                    val phone = contentResolver.query(
                        //关联的数据库
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null
                    )
                    var usernumber: String
                    while (phone.moveToNext()) {
                        // The code is matched against `importIndexList`, and the row index is the
                        // code minus `START_INDEX`, for example code 22 fills row 2. As with the
                        // sender, the last phone row wins.
                        importIndexList!!.forEachIndexed { index, i ->
                            if (requestCode == i) {
                                //获取联系人手机号，把所有空格和横杠去掉
                                usernumber = phone.getString(
                                    phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                )
                                //一个区域显示联系人姓名手机号
                                val view = this@ConfirmOrderActivity.findViewById<LinearLayout>(R.id.addReceiverPersonContentView)
                                    .getChildAt(requestCode - START_INDEX)
                                view.findViewById<EditText>(R.id.etSendName).setText(username)
                                view.findViewById<EditText>(R.id.etSendPhone).setText(usernumber.replace(" ", "").replace("-", ""))
                            }
                        }
                    }
                    phone.close()
                }
            }
        }
    }

    /**
     * A null payload opens the success screen. "money" closes the popup and opens it too. Text
     * containing both "package" and "prepayid" is read as WeChat pay JSON, and anything else is
     * handed to Alipay as the order string.
     */
    override fun orderSuccess(payMsg: String?) {
        if (payMsg != null) {
            if (payMsg == "money") {
                payPopupWindow!!.dismiss()
                startActivity(Intent(this, CommitSuccessActivity::class.java))
            } else {
                if (payMsg.contains("package") && payMsg.contains("prepayid")) {
                    val order = JSONObject(payMsg)
                    val req = PayReq()
                    req.appId = order.optString("appid");
                    req.partnerId = order.optString("partnerid");
                    req.prepayId = order.optString("prepayid");
                    req.nonceStr = order.optString("noncestr");
                    req.timeStamp = order.optString("timestamp");
                    req.packageValue = order.optString("package");
                    req.sign = order.optString("sign");
                    // The API is created and registered with the appid taken from the response,
                    // then the pay request is sent; `onResume` later reads `Contacts.WX_PAYCODE`.
                    msgApi = WXAPIFactory.createWXAPI(this, req.appId, true)
                    msgApi!!.registerApp(req.appId)
                    msgApi!!.sendReq(req)
                } else {
                    startAlipayActivity(payMsg)
                }
            }
        } else {
            startActivity(Intent(this, CommitSuccessActivity::class.java))
        }
    }

    /**
     * Assigned each time a WeChat payment starts.
     */
    private var msgApi: IWXAPI? = null

    /**
     * The details screen gets the same format, distance and stop count that were used for the
     * quote.
     */
    override fun setOrderPrice(priceModel: SystemPriceModel) {
        tvPrice.text = priceModel.total_fee
        tvPriceDetails.setOnClickListener {
            val intent = Intent(this, PriceDetailsActivity::class.java)
            intent.putExtra("format_id", format_id)
            intent.putExtra("distance", formatDistance)
            intent.putExtra("num", num)
            startActivity(intent)
        }
    }

    /**
     * Each returned id triggers the next upload. For example, with 3 photos, ids arrive at
     * `uploadIndex` 1 and 2 (upload the next photo), then at 3, which equals the size, so the
     * order is submitted.
     */
    override fun setUploadId(id: String) {
        uploadIndex++
        this.photoIdList!!.add(id)
        if (uploadIndex < selectList!!.size) {
            mPresenter.upload(
                File(if ((!selectList!![uploadIndex].isCompressed || selectList!![uploadIndex].isCut && !selectList!![uploadIndex].isCompressed)) selectList!![uploadIndex].path else selectList!![uploadIndex].compressPath)
            )
        } else {
            submitOrder()
        }
    }

    /**
     * Sums the legs in order: pick to stop 0, stop 0 to stop 1, and so on. `DistanceUtil` gives
     * meters, so each leg is divided by 1000; for example, legs of 1500 m and 2500 m total 4.0 km.
     * Each stop also gets a receiver row, whose import button uses request code `START_INDEX` +
     * index.
     */
    private fun addReceiverPersonViewItemAndGetDistance(
        startLatLng: LatLng,
        data: MutableList<OrderParams.SendBean>
    ): Double {
        var distance = 0.0
        var pickLatLng = startLatLng
        for (index in data.indices) {
            val sendLocal = LatLng(data[index].send_local.split(",")[0].toDouble(), data[index].send_local.split(",")[1].toDouble())
            distance += DistanceUtil.getDistance(pickLatLng, sendLocal) / 1000
            pickLatLng = sendLocal
            //添加收货人信息
            val view = View.inflate(this, R.layout.item_add_receiver_address_person_layout, null)
            importIndexList!!.add(START_INDEX + index)
            val etSendAddress = view.findViewById<TextView>(R.id.etSendAddress)
            etSendAddress.text = data[index].send_address[0]
            val llImportSendFriend = view.findViewById<LinearLayout>(R.id.llImportSendFriend)
            llImportSendFriend.setOnClickListener {
                startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), START_INDEX + index)
            }
            findViewById<LinearLayout>(R.id.addReceiverPersonContentView).addView(view)
        }
        return distance
    }

    /**
     * Receiver rows use request codes 20, 21 and up, clear of 1 to 4 used by the other screens.
     */
    private val START_INDEX = 20
}
