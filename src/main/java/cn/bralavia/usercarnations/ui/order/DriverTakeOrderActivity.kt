/*
 * Shows the user the driver or logistics company that took an order, and tracks that driver's
 * position live on the map through a location web socket. On each resume it asks the presenter for
 * the unread message count and the order detail. The presenter answers through setMessageCount and
 * setOrderDetailWithCar. setOrderDetailWithCar fills the views and opens the socket when needed,
 * and it shows the delivery confirmation dialog when the intent carried isVerify. Each socket
 * message redraws the single car marker on the UI thread, and onDestroy closes the socket and
 * clears the map.
 */
package cn.bralavia.usercarnations.ui.order

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.common.Contacts
import cn.bralavia.usercarnations.model.DriverOrderModel
import cn.bralavia.usercarnations.ui.home.confirmgoods.ConfirmGoodsActivity
import cn.bralavia.usercarnations.ui.main.MessageActivity
import cn.bralavia.usercarnations.ui.order.cancel.UserCancelOrderActivity
import cn.bralavia.usercarnations.websocket.WebSocketManager
import cn.bralavia.usercarnations.widget.SendDialog

import com.blankj.utilcode.util.SPUtils
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_driver_take_order.*

class DriverTakeOrderActivity : BaseActivity<DriverTakeOrderPresenter>(), DriverTakeOrderContract.View {

    // Comes from the "id" extra and is 0 when the extra is absent. It is used for detail requests,
    // for the cancel screen and for the confirm-goods screen.
    private var currentOrderId = 0
    // Becomes true once a socket has been started, and stays true after that. Together with roomId
    // it decides whether an order detail opens a new socket.
    private var isInit = false
    // The driver whose room the socket joined; an order of another driver joins that one's room.
    private var roomId = 0
    private var dialog: SendDialog? = null
    // Comes from the "isVerify" extra; while true, every order detail that arrives shows the
    // confirmation dialog again.
    private var isVerify = false
    private var mBaiduMap: BaiduMap? = null
    // Holds the last unread count, so the badge can be restored after the toolbar is rebuilt for
    // the delivering state.
    private var msgCount: Int = 0

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_driver_take_order
    }

    override fun initPresenter(): DriverTakeOrderPresenter {
        return DriverTakeOrderPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "司机接单", R.mipmap.msg)
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        setRightToolbarOnClickListener(View.OnClickListener {
            startActivity(Intent(this, MessageActivity::class.java))
        })
        currentOrderId = intent.getIntExtra("id", 0)
        isVerify = intent.getBooleanExtra("isVerify", false)
        dialog = SendDialog(this)
        //地图
        initMapSetting()

        //拨打电话 (CALL_PHONE is asked for here, and the call placed once granted)
        btnCallDriver.setOnClickListener {
            // requestEach emits one result for the one permission asked. If permission is denied,
            // nothing happens. The number dialled is whatever setOrderDetailWithCar put in
            // tvMobile.
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    val data = Uri.parse("tel:" + tvMobile.text.toString())
                    intent.data = data
                    startActivity(intent)
                }
            }
        }
        //取消订单
        btnCancelOrder.setOnClickListener {
            val intent = Intent(this, UserCancelOrderActivity::class.java)
            // The cancel screen takes the id under "order_id", not under the "id" key used by the
            // other screens.
            intent.putExtra("order_id", currentOrderId)
            startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent runs before the following onResume, so the new id is the one whose detail is
        // requested next.
        currentOrderId = intent.getIntExtra("id", 0)
        isVerify = intent.getBooleanExtra("isVerify", false)
    }

    override fun onResume() {
        super.onResume()
        // Both requests run each time the screen comes back to the front, so the badge and the
        // details refresh after the message or cancel screens close.
        mPresenter.getMessageCount(1)
        mPresenter.getOrderDetailWithCar(currentOrderId)

    }

    override fun setMessageCount(count: Int) {
        msgCount = count
        setBadgeViewCount(count)
    }

    /**
     * 在地图上显示车辆位置信息
     */
    private fun initLocationWebSocket(room_id: Int) {
        // Both fields are set before connecting, so a second detail for the same driver does not
        // open a second socket while this one is still connecting.
        isInit = true
        roomId = room_id
        // The socket is built here, so onDestroy and a later room find it at once, and connected
        // off the main thread. Map changes are posted back with runOnUiThread.
        val socket = WebSocketManager(Contacts.WEB_SOCKET_LOCATION_URL, SPUtils.getInstance().getString("token"), room_id)
        manager = socket
        Thread(Runnable {
            socket.setWebSocketListener(object : WebSocketManager.WebSocketListener {
                override fun onConnected(headers: Map<String, List<String>>) {
                    Log.d("----", Gson().toJson(headers))
                }

                override fun onTextMessage(text: String) {
                    // Empty frames are skipped. Other text is parsed into MyLocationData, and only
                    // its latitude and longitude are used. Removing the old marker first keeps
                    // exactly one car on the map.
                    if (text.isNotEmpty()) {
                        runOnUiThread {
                            val locationData = Gson().fromJson<MyLocationData>(text, MyLocationData::class.java)
                            if (mMarker != null) {
                                mMarker!!.remove()
                            }
                            setMarker(LatLng(locationData.latitude, locationData.longitude))
                        }
                    }
                }
            })
            socket.connect()
            // Left, or moved to another room, during the connect: the disconnect made then found
            // nothing connected yet, so the socket is closed here.
            if (isDestroyed || manager !== socket) socket.disconnect()
        }).start()

    }

    /**
     * 断开定位连接并释放地图
     */
    override fun onDestroy() {
        super.onDestroy()
        // This is the newest socket; sockets opened before it were disconnected when they were
        // replaced.
        if (manager != null)
            manager!!.disconnect()
        if (mBaiduMap != null) {
            mBaiduMap!!.isMyLocationEnabled = false
            mBaiduMap!!.clear()
        }
        mMapView.onDestroy()
    }


    // Holds the newest location socket. The socket thread compares against it to tell whether its
    // own socket has been superseded.
    var manager: WebSocketManager? = null
    //添加车辆标识
    var mMarker: Marker? = null
    // Animates the map to the point at zoom 14, then adds a car-icon marker there and stores it in
    // mMarker. It must run on the UI thread and after initMapSetting. The caller removes the
    // previous marker first.
    fun setMarker(point: LatLng) {

        val builder = MapStatus.Builder()
        builder.target(point).zoom(14f)
        mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))

        //构建Marker图标
        val bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.marker_car)
        //构建MarkerOption，用于在地图上添加Marker
        val option = MarkerOptions()
                .position(point)
                .icon(bitmap)
        //在地图上添加Marker，并显示
        mMarker = mBaiduMap!!.addOverlay(option) as Marker
    }

    /**
     * 地图设置
     */

    private fun initMapSetting() {
        mBaiduMap = mMapView.map
        mMapView.showZoomControls(false)
        mBaiduMap!!.isMyLocationEnabled = true
    }


    // When order_type is 1, the call button is relabelled and the true name is hidden. Otherwise
    // the name is shown in brackets, so a name A reads "[A]". When order_status is 2, the title
    // changes and the cancel parts are hidden. Rebuilding the toolbar there needs the badge set
    // again from msgCount.
    override fun setOrderDetailWithCar(model: DriverOrderModel) {
        if (model.order_info.avatar.isNotEmpty()) {
            Glide.with(this).load(model.order_info.avatar).into(ivAvatar)
        }
        tvNumber.text = model.order_info.number
        if (model.order_info.order_type == 1) {
            btnCallDriver.text = "联系物流公司"
            tvTrueName.visibility = View.GONE
        } else {
            tvName.text = "[${model.order_info.name}]"
            tvTrueName.text = model.order_info.truename
        }
        rbStar.rating = model.order_info.star
        tvMobile.text = model.order_info.mobile

        if (model.order_info.order_status == 2) {
            setToolbarLayout(R.mipmap.back, "正在送货", R.mipmap.msg)
            setBadgeViewCount(msgCount)
            tvContent.visibility = View.GONE
            btnCancelOrder.visibility = View.GONE
            line.visibility = View.GONE
        }
        // For example, the first detail with driver_id 7 connects room 7. A later detail with
        // driver 7 skips this step. A detail with driver 9 disconnects room 7 and connects room 9.
        if (!isInit || roomId != model.order_info.driver_id) {
            // The driver id from the order is used as the socket room id. A reused screen showing
            // another driver's order leaves the first driver's room for it.
            manager?.disconnect()
            initLocationWebSocket(model.order_info.driver_id)
        }
        if (isVerify) {
            // The listener is set again on each detail. Pressing yes opens the confirm-goods
            // screen for currentOrderId.
            dialog!!.setYesOnclickListener(object : SendDialog.onYesOnclickListener {
                override fun onYesClick() {
                    val newIntent = Intent(this@DriverTakeOrderActivity, ConfirmGoodsActivity::class.java)
                    newIntent.putExtra("id", currentOrderId)
                    startActivity(newIntent)
                }
            })
            dialog!!.show()
        } else {
            // When isVerify is false, a dialog that is still showing from an earlier detail is
            // closed.
            if (dialog != null) {
                if (dialog!!.isShowing)
                    dialog!!.dismiss()
            }

        }
    }

    override fun setOrderId(orderId: Int) {
        // Requests the detail for the given id without changing currentOrderId.
        mPresenter.getOrderDetailWithCar(orderId)
    }


}
