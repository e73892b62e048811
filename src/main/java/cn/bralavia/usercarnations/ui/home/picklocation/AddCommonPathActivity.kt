/*
 * Builds or edits a saved route made of one pickup address row and a list of delivery address
 * rows, each row being an inflated address item view. Tapping a row opens PickLocationActivity
 * with the row's container type and current index; onActivityResult uses those two values to find
 * the row and fill in title, snippet, local and "province,city" texts. In edit mode, initView
 * first creates one empty row in each container and then fills them from the AddressModel JSON
 * passed in the "model" extra. On submit, the texts are read back out of the rows into an
 * OrderParams object, which is serialized to JSON and handed to the presenter with the route name
 * and id. saveSuccess is the presenter's callback, and it closes the screen.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.AddressModel
import cn.bralavia.usercarnations.model.OrderParams
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_common_path.*

class AddCommonPathActivity : BaseActivity<EditCommonPathPresenter>(), PathManagerContract.EditPathView {
    // Created at the end of initView and reused on every submit press, so each press overwrites
    // its pick and send fields rather than building a new object.
    private var orderParams: OrderParams? = null
    // Stays null when adding a new route; in edit mode it holds the model's id as a string, and it
    // is passed to the presenter's save unchanged.
    private var id: String? = null

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_add_common_path
    }


    override fun initPresenter(): EditCommonPathPresenter {

        return EditCommonPathPresenter()
    }

    override fun initView() {

        setToolbarLayout(R.mipmap.back, "增加常用路线")
        setLeftToolbarOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                finish()
            }

        })
        // A non-empty "model" extra switches the screen into edit mode; null or empty leaves it in
        // add mode with blank rows.
        val modelStr = intent.getStringExtra("model")
        // These two calls must come before the edit-mode block, because that block fills child 0
        // of each container rather than creating it.
        addViewItem(true)
        addViewItem(false)
        if (!modelStr.isNullOrEmpty()) {
            setToolbarLayout(R.mipmap.back, "编辑常用路线")
            val model = Gson().fromJson(modelStr, AddressModel::class.java)

            etName.setText(model.name)
            // Concatenating with an empty string turns the model's id into text whatever its type.
            id = "" + model.id
            val bean = model.address
            val sendView = sendContentView.getChildAt(0)
            val tvTitle = sendView.findViewById<TextView>(R.id.tvTitle)
            val tvSnippet = sendView.findViewById<TextView>(R.id.tvSnippet)
            val tvCity = sendView.findViewById<TextView>(R.id.tvCity)
            // pick_address holds two entries, the title first and the snippet second, matching the
            // order submit writes them in.
            tvTitle.text = bean.pick_address[0]
            tvTitle.setTextColor(Color.BLACK)
            tvTitle.textSize = 14f
            tvSnippet.text = bean.pick_address[1]
            tvSnippet.visibility = View.VISIBLE
            // Written as "province,city" so submit can split it back on the comma.
            tvCity.text = "${bean.pick_province},${bean.pick_city}"
            sendView.findViewById<TextView>(R.id.tvLocal).text = bean.pick_local

            // The first send entry fills the delivery row that already exists; every later entry
            // gets a newly inflated row appended after it.
            val sends = bean.send
            for (i in 0 until sends.size) {
                if (i == 0) {
                    val receiveView = receiveContentView.getChildAt(0)
                    val tvRecieveTitle = receiveView.findViewById<TextView>(R.id.tvTitle)
                    val tvRecieveSnippet = receiveView.findViewById<TextView>(R.id.tvSnippet)
                    val pointView = receiveView.findViewById<View>(R.id.pointView)

                    val tvRecieveLocal = receiveView.findViewById<TextView>(R.id.tvLocal)
                    val tvRecieveCity = receiveView.findViewById<TextView>(R.id.tvCity)
                    tvRecieveLocal.text = sends[0].send_local
                    tvRecieveCity.text = "${sends[0].send_province},${sends[0].send_city}"
                    LogUtils.e(tvRecieveCity.text)
                    tvRecieveTitle.text = sends[0].send_address[0]
                    tvRecieveTitle.setTextColor(Color.BLACK)
                    tvRecieveTitle.textSize = 14f
                    tvRecieveSnippet.visibility = View.VISIBLE
                    tvRecieveSnippet.text = sends[0].send_address[1]
                    // A row's pointView links it to the row below, so the first row shows it only
                    // when more rows follow. For example, two send entries make it visible and one
                    // entry leaves it hidden.
                    if(sends.size>1){
                        pointView.visibility=View.VISIBLE
                    }
                } else {
                    // These extra rows are built here directly instead of through addViewItem, so
                    // they are not counted against its eight-row check.
                    val otherView = View.inflate(this, R.layout.item_add_edit_address_layout, null)
                    // The tag is the row's index at the moment it is added. The click handler
                    // sends indexOfChild instead, so the index stays right after earlier rows are
                    // removed.
                    otherView.tag = receiveContentView.childCount
                    val tvTitle = otherView.findViewById<TextView>(R.id.tvTitle)
                    val tvSnippet = otherView.findViewById<TextView>(R.id.tvSnippet)
                    val tvLocal = otherView.findViewById<TextView>(R.id.tvLocal)
                    val btnClear = otherView.findViewById<ImageView>(R.id.btnClear)
                    val tvRecieveCity = otherView.findViewById<TextView>(R.id.tvCity)
                    tvRecieveCity.text = "${sends[i].send_province},${sends[i].send_city}"
                    LogUtils.e("---- :${tvRecieveCity.text}")
                    otherView.setOnClickListener {
                        val intent = Intent(this@AddCommonPathActivity, PickLocationActivity::class.java)
                        intent.putExtra("type", "receive")
                        // The picker passes the row's index back so onActivityResult can find it.
                        intent.putExtra("tag", receiveContentView.indexOfChild(it))
                        intent.putExtra("add", true)
                        startActivityForResult(intent, 0)
                    }
                    // Removing one of these rows leaves every other row's pointView as it is.
                    btnClear.setOnClickListener {
                        receiveContentView.removeView(otherView)
                    }
                    tvTitle.setTextColor(Color.BLACK)
                    tvTitle.textSize = 14f
                    tvTitle.text = sends[i].send_address[0]
                    tvSnippet.visibility = View.VISIBLE
                    tvSnippet.text = sends[i].send_address[1]
                    tvLocal.text = sends[i].send_local
                   // Only the last send entry hides its pointView; each earlier inflated row keeps
                   // the layout's default.
                   if (sends.size-1==i){
                       val pointView=otherView.findViewById<View>(R.id.pointView)
                       pointView.visibility=View.INVISIBLE
                   }
                    receiveContentView.addView(otherView)
                }
            }
        }
        orderParams = OrderParams()
        btnAddReceiveAddress.setOnClickListener {
            addViewItem(false)
        }
        // Submit validates in two steps: first that a pickup title is set, then that at least one
        // delivery row has a title. Only after both pass does it write the pickup fields and call
        // save.
        btnSubmit.setOnClickListener {
            val name = etName.text.toString().trim()
            val sendView = sendContentView.getChildAt(0)
            val sendTitle = sendView.findViewById<TextView>(R.id.tvTitle).text.toString()
            val sendSnippet = sendView.findViewById<TextView>(R.id.tvSnippet).text.toString()
            val sendLocal = sendView.findViewById<TextView>(R.id.tvLocal).text.toString()
            val sendCity = sendView.findViewById<TextView>(R.id.tvCity).text.toString()
            LogUtils.e("send:$sendCity")
            if (StringUtils.isEmpty(sendTitle)) {
                ToastUtils.showShort("请选择发货地址")
            } else {
                // The city text is "province,city": index 0 is the province, index 1 the city.
                val cityList = sendCity.split(",")
                // The province and city are stored before the delivery check, so they may already
                // be written to orderParams when that check then fails.
                orderParams!!.pick_province = cityList[0]
                orderParams!!.pick_city = cityList[1]

                val sendBeanList = ArrayList<OrderParams.SendBean>()
                var haveReceiveAddress = false
                // Rows with an empty title are skipped, not rejected. For example, three delivery
                // rows with the middle one blank produce a send list of two entries, in row order.
                val childCount = receiveContentView.childCount
                for (i in 0 until childCount) {
                    val sendBean = OrderParams.SendBean()
                    val receiveView = receiveContentView.getChildAt(i)
                    val receiveTitle = receiveView.findViewById<TextView>(R.id.tvTitle).text.toString()
                    val receiveSnippet = receiveView.findViewById<TextView>(R.id.tvSnippet).text.toString()
                    val receiveLocal = receiveView.findViewById<TextView>(R.id.tvLocal).text.toString()
                    val receiveCity = receiveView.findViewById<TextView>(R.id.tvCity).text.toString()
                    if (!StringUtils.isEmpty(receiveTitle)) {
                        haveReceiveAddress = true

                        val sendAddressList = ArrayList<String>()
                        sendAddressList.add(receiveTitle)
                        sendAddressList.add(receiveSnippet)
                        sendBean.send_address = sendAddressList
                        sendBean.send_local = receiveLocal
                        LogUtils.e(receiveSnippet)
                        LogUtils.e(receiveLocal)
                        LogUtils.e(receiveCity)
                        // Same "province,city" split as for the pickup row: element 0 goes to
                        // send_province and element 1 to send_city.
                        val receiveCityList = receiveCity.split(",")
                        LogUtils.e(receiveCityList)
                        sendBean.send_province = receiveCityList[0]
                        sendBean.send_city = receiveCityList[1]
                        sendBeanList.add(sendBean)
                    }
                }
                // The flag is true once any row had a title, so this branch runs only when every
                // delivery row is blank.
                if (!haveReceiveAddress) {
                    ToastUtils.showShort("请选择收货地址")
                } else {

                    val pickAddressList = ArrayList<String>()
                    pickAddressList.add(sendTitle)
                    pickAddressList.add(sendSnippet)
                    orderParams!!.pick_address = pickAddressList
                    orderParams!!.pick_local = sendLocal
                    orderParams!!.send = sendBeanList


                    // The route is sent as JSON text together with the trimmed name and the id,
                    // which is null for a new route.
                    mPresenter.save(id, Gson().toJson(orderParams), name)
                }
            }
        }
    }

    // Called by the presenter once the save has gone through; closing returns to the screen that
    // opened this one.
    override fun saveSuccess() {
        finish()
    }

    // The picker's result carries the same "type" and "tag" it was started with. The type selects
    // the container and the tag selects the row inside it. A missing tag falls back to row 0, and
    // a result with no data changes nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (data.getStringExtra("type") == "send") {
                // getChildAt returns null for an index past the end, such as when the row was
                // removed while the picker was open, and the check below then skips the update.
                val view = sendContentView.getChildAt(data.getIntExtra("tag", 0))
                if (requestCode == 0 && view != null) {
                    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.setTextColor(Color.BLACK)
                    tvTitle.textSize = 14f
                    tvTitle.text = data.getStringExtra("title")
                    view.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvSnippet).text = data.getStringExtra("snippet")
                    view.findViewById<TextView>(R.id.tvLocal).text = data.getStringExtra("local")
                    view.findViewById<TextView>(R.id.tvCity).text = data.getStringExtra("city")
                }
            } else if (data.getStringExtra("type") == "receive") {
                val view = receiveContentView.getChildAt(data.getIntExtra("tag", 0))
                // Request code 0 is the only one this screen starts the picker with. As for the
                // send row, a tag with no row left (null) is dropped.
                if (requestCode == 0 && view != null) {
                    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                    tvTitle.setTextColor(Color.BLACK)
                    tvTitle.textSize = 14f
                    tvTitle.text = data.getStringExtra("title")
                    view.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvSnippet).text = data.getStringExtra("snippet")
                    view.findViewById<TextView>(R.id.tvLocal).text = data.getStringExtra("local")
                    view.findViewById<TextView>(R.id.tvCity).text = data.getStringExtra("city")
                }
            }
        }
    }

    // Adds one address row to the pickup container when isSending is true, otherwise to the
    // delivery container. It also keeps the rule that only the new last row hides its pointView,
    // and that the first row in a container has no clear button.
    private fun addViewItem(isSending: Boolean) {
        if (isSending) {
            val count = sendContentView.childCount
            // Adding is allowed while 0 to 7 rows exist, so a container can reach eight rows; with
            // eight present, the toast is shown and nothing is added.
            if (count <= 7) {
                val view = View.inflate(this, R.layout.item_add_edit_address_layout, null)
                view.tag = sendContentView.childCount
                view.setOnClickListener {
                    val intent = Intent(this@AddCommonPathActivity, PickLocationActivity::class.java)
                    intent.putExtra("type", "send")
                    // The index is read when the row is clicked, not when it is created, so it
                    // reflects any rows removed since then.
                    intent.putExtra("tag", sendContentView.indexOfChild(it))
                    intent.putExtra("add", true)
                    startActivityForResult(intent, 0)
                }
                view.findViewById<TextView>(R.id.tvTitle).hint = "请输入发货地址"
                val btnClear = view.findViewById<ImageView>(R.id.btnClear)

                // The first row hides its clear button, so it can never be removed. That
                // guarantees at least one row stays, and the getChildAt(nowCount - 1) lookup in
                // the clear handler always finds a row.
                if (count == 0) {
                    btnClear.visibility = View.GONE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                } else {
                    // The row that was last until now gets its pointView shown, because another
                    // row now follows it.
                    sendContentView.getChildAt(count - 1).findViewById<View>(R.id.pointView).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                btnClear.setOnClickListener {
                    sendContentView.removeView(view)
                    val nowCount = sendContentView.childCount
                    // After a removal, the row that is now last hides its pointView. For example,
                    // removing row 2 of three leaves row 1 last, and its pointView is hidden.
                    sendContentView.getChildAt(nowCount - 1).findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                sendContentView.addView(view)
            } else {
                ToastUtils.showShort("最多只能创建8个发货地址")
            }
        } else {

            val count = receiveContentView.childCount
            // Same eight-row check as for the pickup container, read again from childCount.
            if (receiveContentView.childCount <= 7) {
                val view = View.inflate(this, R.layout.item_add_edit_address_layout, null)
                view.tag = receiveContentView.childCount
                view.setOnClickListener {
                    val intent = Intent(this@AddCommonPathActivity, PickLocationActivity::class.java)
                    intent.putExtra("type", "receive")
                    intent.putExtra("tag", receiveContentView.indexOfChild(it))
                    // Unlike the pickup row, this intent carries no "add" extra.
                    startActivityForResult(intent, 0)
                }
                view.findViewById<TextView>(R.id.tvTitle).hint = "请输入收货地址"
                val btnClear = view.findViewById<ImageView>(R.id.btnClear)
                if (count == 0) {
                    btnClear.visibility = View.GONE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                } else {
                    receiveContentView.getChildAt(count - 1).findViewById<View>(R.id.pointView).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                // Mirrors the pickup clear handler: removes the row, then hides the pointView of
                // whichever row is now last.
                btnClear.setOnClickListener {
                    receiveContentView.removeView(view)
                    val nowCount = receiveContentView.childCount
                    receiveContentView.getChildAt(nowCount - 1).findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                receiveContentView.addView(view)
            } else {
                ToastUtils.showShort("最多只能创建8个收货地址")
            }
        }
    }
}
