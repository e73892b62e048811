/*
 * Builds a shipping order form with send-address rows, receive-address rows, cargo dimension rows,
 * goods type, weight, volume and a grid of picked media. Location, goods-type and media pickers
 * return through onActivityResult. That method fills the rows and records the pickup province and
 * city and the receive "province,city" strings in fields. submitParams reads the rows back, checks
 * them in a fixed order, works out city_type and opens a find-car or find-logistics screen with
 * everything as intent extras. The isEnable flag, set through canSendGoods, gates each submission.
 * updateDate resets the form only after initView has run.
 */
package cn.bralavia.usercarnations.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.model.AddressModel
import cn.bralavia.usercarnations.model.CommonTypeBeanDao
import cn.bralavia.usercarnations.model.DaoSession
import cn.bralavia.usercarnations.model.OrderParams
import cn.bralavia.usercarnations.ui.adapter.GridImageAdapter
import cn.bralavia.usercarnations.ui.home.findcar.FindCarActivity
import cn.bralavia.usercarnations.ui.home.findcar.FindLogisticsActivity
import cn.bralavia.usercarnations.ui.home.picklocation.PickLocationActivity
import cn.bralavia.usercarnations.ui.main.MainContract
import cn.bralavia.usercarnations.utils.MoneyTextWatcher
import cn.bralavia.usercarnations.widget.custompick.TimeSelectUtils

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.home_fragment_view.*

import java.io.Serializable

/**
 * Serves as the presenter's home view and as the single click listener for the form buttons, which
 * onClick tells apart by view id.
 */
class HomeFragment : BaseFragment<HomePresenter>(), MainContract.HomeView, View.OnClickListener {

    private val TAG = "HomeFragment"
    /**
     * Set at the start of initView; updateDate and setUserVisibleHint act only once it is true,
     * because the adapter they use is assigned in initView.
     */
    private var isInit = false

    private var adapter: GridImageAdapter? = null
    /**
     * Media picked through PictureSelector. It is replaced whole by each CHOOSE_REQUEST result,
     * shown by the grid adapter and passed back to the picker as the preselected media.
     */
    private var selectList: MutableList<LocalMedia>? = null

    /**
     * The picker opens in this mode; maxSelectNum caps both the picker and the grid adapter.
     */
    private var chooseMode = PictureMimeType.ofImage()
    /**
     * Assigned in initView and read with !! by the image preview and the picker.
     */
    private var themeId: Int? = null
    private var maxSelectNum = 9

    /**
     * Receives the pickup address, pickup city and the receive SendBeans just before submitting,
     * and is sent as JSON under "address"; updateDate replaces it with a fresh instance.
     */
    private var orderParams: OrderParams? = null

    /**
     * Holds one "province,city" string per filled receive address; submitParams compares each one
     * against pick_city and pick_province to choose city_type.
     */
    private var sendProvinceList: MutableList<String>? = null

    /**
     * Set from the latest send-row pick, either by splitting the "city" extra at its comma or from
     * a returned address model; both stay null until such a pick arrives.
     */
    private var pick_province: String? = null
    private var pick_city: String? = null

    //城市类型（也就是发货的是否跨城市），1 省内同城， 2 省内跨城， 3省外
    private var city_type: Int = 1

    /**
     * Re-fetched from the application on every initGoodsTypeTag call.
     */
    private var daoSessions: DaoSession? = null

    /**
     * Both are passed unchanged to TimeSelectUtils when an appointment is booked.
     */
    private var totalTime: String? = null
    private var selectTime: String? = null
    /**
     * Starts true, so an order can be submitted until canSendGoods reports otherwise.
     */
    private var isEnable = true

    override fun getFragmentLayoutID(): Int {
        return R.layout.home_fragment_view
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }

    /**
     * Returns the form to the state initView builds. It empties all three row containers, the text
     * inputs, the city data and the media, then adds one send row, one receive row and one spec
     * row. The containers must be emptied first, because addViewItem and addSpecViewItem treat a
     * child count of 0 as the first row and hide its clear button.
     */
    fun updateDate() {
        if (isInit) {
            specContentView.removeAllViews()
            sendContentView.removeAllViews()
            receiveContentView.removeAllViews()

            btnChooseType.text = ""
            tvWeight.setText("")
            tvSize.setText("")
            tvBtw.setText("")

            // Back to 1 so that no result from the previous order carries over.
            city_type = 1

            pick_province = null
            pick_city = null

            sendProvinceList = mutableListOf()

            // A new OrderParams, so no addresses from the last order are left in the next
            // submission.
            orderParams = OrderParams()
            selectList = mutableListOf()
            // The adapter gets the new empty list, so the grid drops the photos of the previous
            // order.
            adapter!!.setList(selectList)
            adapter!!.notifyDataSetChanged()

            addViewItem(true)
            addViewItem(false)
            addSpecViewItem()
        }
    }

    /**
     * Sets up the form once its views exist. isInit is set first so later visibility changes can
     * reach the presenter. The goods-type tags are read from the database, and one row of each
     * kind is added. The media grid and the preview listener are wired, and the guard that keeps
     * logistics orders to one receive address is installed.
     */
    override fun initView() {
        isInit = true
        themeId = R.style.picture_default_style
        selectList = mutableListOf()
        sendProvinceList = mutableListOf()

        // Asks the presenter about unpaid orders; isEnable is changed only through canSendGoods.
        mPresenter.checkHaveNoPayOrder()
        initGoodsTypeTag()

        orderParams = OrderParams()

        // The same watcher type is attached to the dimension fields of each spec row in
        // addSpecViewItem.
        tvWeight.addTextChangedListener(MoneyTextWatcher(tvWeight))
        tvSize.addTextChangedListener(MoneyTextWatcher(tvSize))

        btnUseCar.setOnClickListener(this)
        btnAppointmentCar.setOnClickListener(this)

        btnAddReceiveAddress.setOnClickListener(this)

        btnChooseType.setOnClickListener(this)

        btnAddSpec.setOnClickListener(this)

        // Each list starts with a single row whose clear button is hidden, because its container
        // is still empty.
        addViewItem(true)
        addViewItem(false)

        addSpecViewItem()

        // Four thumbnails per row; onAddPicClickListener handles taps on the adapter's add button.
        goodsGridView.setLayoutManager(GridLayoutManager(context, 4))
        adapter = GridImageAdapter(activity, onAddPicClickListener)
        adapter!!.setList(selectList)
        adapter!!.setSelectMax(maxSelectNum)
        goodsGridView.setAdapter(adapter)

        // The preview depends on the tapped item's media type. Images open in the gallery preview
        // at that position, videos and audio open by path, and any other type does nothing.
        adapter!!.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View) {
                val media = selectList!![position]
                val pictureType = media.pictureType
                val mediaType = PictureMimeType.pictureToVideo(pictureType)
                when (mediaType) {
                    PictureConfig.TYPE_IMAGE ->
                        // 预览图片
                        PictureSelector.create(this@HomeFragment)
                                .themeStyle(themeId!!)
                                .openExternalPreview(position, selectList)
                    PictureConfig.TYPE_VIDEO ->
                        // 预览视频
                        PictureSelector.create(this@HomeFragment).externalPictureVideo(media.path)
                    PictureConfig.TYPE_AUDIO ->
                        // 预览音频
                        PictureSelector.create(this@HomeFragment).externalPictureAudio(media.path)
                }
            }
        })

        // Switching to logistics while more than one receive row exists is refused: a toast is
        // shown and radioFindCar is checked again. That re-check calls this listener again with
        // radioFindCar, which matches no branch, so it does not loop.
        rgType.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.radioFindLogistics -> {
                        if (receiveContentView.childCount > 1) {
                            ToastUtils.showShort("物流发货只允许添加一个收货地址，请删除多余的收货地址")
                            group?.check(R.id.radioFindCar)
                        }
                    }
                }
            }
        })
    }

    /**
     * Re-reads the quick tags each time the fragment resumes, so they follow the click order
     * currently stored in the database.
     */
    override fun onResume() {
        super.onResume()
        initGoodsTypeTag()
    }

    /**
     * Re-checks for an unpaid order whenever the fragment becomes visible, but only after initView
     * has run, as the presenter call is skipped before then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isInit && isVisibleToUser) {
            mPresenter.checkHaveNoPayOrder()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAddReceiveAddress -> {
                // Only find-car mode may add receive rows; logistics keeps a single receive
                // address, the same rule the rgType listener applies.
                if (rgType.checkedRadioButtonId == R.id.radioFindCar) {
                    addViewItem(false)
                } else {
                    ToastUtils.showShort("物流发货只允许添加一个收货地址")
                }

            }
            R.id.btnAddSpec -> {
                addSpecViewItem()
            }
            R.id.btnChooseType -> {
                // Request code 1 comes back to onActivityResult, where the "goodsType" extra
                // becomes the button text.
                startActivityForResult(Intent(context, ChooseGoodsTypeActivity::class.java), 1)
            }

            R.id.btnUseCar -> {
                // Submits with a null start_time extra; the appointment path passes the chosen
                // start time instead.
                submitParams(null)
            }

            R.id.btnAppointmentCar -> {
                // The time picker is shown anchored on bottomLayout, and its callback submits the
                // order with the picked start string.
                val timeSelectUtils = TimeSelectUtils(
                        context,
                        null,
                        selectTime,
                        totalTime,
                        object : TimeSelectUtils.GetSubmitTime {
                            override fun selectTime(startDate: String) {
                                Log.i("TAG", "选择的开始时间：$startDate")
                                submitParams(startDate)
                            }
                        })
                timeSelectUtils.show(bottomLayout)
            }

        }
    }

    /**
     * Only stores the flag; submitParams checks it on every press.
     */
    override fun canSendGoods(isEnable: Boolean) {
        this.isEnable = isEnable
    }

    /**
     * Adds one address row to the send or receive list, up to 8 rows each, since a count of 0..7
     * still allows an add. The row's child index at the click is sent as the "tag" extra and
     * used with getChildAt when the picked location comes back with request code 0.
     */
    private fun addViewItem(isSending: Boolean) {
        if (isSending) {
            val count = sendContentView.childCount
            if (count <= 7) {
                val view = View.inflate(context, R.layout.item_add_edit_address_layout, null)
                // The tag is only logged. The click handler works out the index with indexOfChild
                // at click time, so a row that moved after a removal sends its current position.
                // For example, with rows 0, 1 and 2, removing row 1 makes the old row 2 send tag
                // 1, which matches getChildAt(1) in onActivityResult.
                view.tag = sendContentView.childCount
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Log.i(TAG, "----    tag:" + v.tag)
                        val intent = Intent(context, PickLocationActivity::class.java)
                        intent.putExtra("type", "send")
                        intent.putExtra("tag", sendContentView.indexOfChild(v))
                        startActivityForResult(intent, 0)
                    }
                })
                val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                tvTitle.hint = "请输入发货地址"
                val btnClear = view.findViewById<ImageView>(R.id.btnClear)
                // The first row gets no clear button, so the list cannot be emptied through it.
                // Each later row makes the previous row's pointView visible and keeps its own
                // invisible, so only the last row lacks the marker. Adding a third row, for
                // example, shows the marker on row 1.
                if (count == 0) {
                    btnClear.visibility = View.GONE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                } else {
                    val lastView = sendContentView.getChildAt(count - 1)
                    lastView.findViewById<View>(R.id.pointView).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                // After a row is removed, the new last row's marker is hidden again, so the chain
                // still ends without one.
                btnClear.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        sendContentView.removeView(view)
                        sendContentView.getChildAt(sendContentView.childCount - 1)
                                .findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                    }
                })
                sendContentView.addView(view)
            } else {
                ToastUtils.showShort("最多只能创建8个发货地址")
            }
        } else {
            // Same limits and marker handling as the send branch, but the picker is opened with
            // type "receive" so its result fills a receive row.
            val count = receiveContentView.childCount
            if (receiveContentView.childCount <= 7) {
                val view = View.inflate(context, R.layout.item_add_edit_address_layout, null)
                view.tag = receiveContentView.childCount
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(context, PickLocationActivity::class.java)
                        intent.putExtra("type", "receive")
                        intent.putExtra("tag", receiveContentView.indexOfChild(v))
                        startActivityForResult(intent, 0)
                    }
                })

                val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                tvTitle.hint = "请输入收货地址"
                val btnClear = view.findViewById<ImageView>(R.id.btnClear)
                if (count == 0) {
                    btnClear.visibility = View.GONE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                } else {
                    val lastView = receiveContentView.getChildAt(count - 1)
                    lastView.findViewById<View>(R.id.pointView).visibility = View.VISIBLE
                    view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                }
                btnClear.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        receiveContentView.removeView(view)
                        receiveContentView.getChildAt(receiveContentView.childCount - 1)
                                .findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                    }
                })
                receiveContentView.addView(view)
            } else {
                ToastUtils.showShort("最多只能创建8个收货地址")
            }
        }
    }


    /**
     * Adds one cargo dimension row, up to 20 rows, since counts 0 to 19 still allow an add. The
     * first row's clear button is INVISIBLE rather than GONE, so the row keeps its layout while it
     * cannot be removed. Each length, width and height field gets a MoneyTextWatcher.
     */
    private fun addSpecViewItem() {
        if (specContentView.childCount <= 19) {
            val view = View.inflate(context, R.layout.item_add_spec_layout, null)
            val btnClear = view.findViewById<ImageView>(R.id.btnClear)
            val etLength = view.findViewById<EditText>(R.id.etLength)
            val etWidth = view.findViewById<EditText>(R.id.etWidth)
            val etHeight = view.findViewById<EditText>(R.id.etHeight)

            etLength.addTextChangedListener(MoneyTextWatcher(etLength))
            etWidth.addTextChangedListener(MoneyTextWatcher(etWidth))
            etHeight.addTextChangedListener(MoneyTextWatcher(etHeight))

            if (specContentView.childCount == 0) {
                btnClear.visibility = View.INVISIBLE
            }
            btnClear.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    specContentView.removeView(view)
                }
            })
            specContentView.addView(view)
        } else {
            ToastUtils.showShort("最多只能创建20个货物规格")
        }
    }

    /**
     * Queries every stored goods type, ordered by Click from highest to lowest, and turns the
     * first two names into quick tags that copy their name into btnChooseType. With no rows both
     * tags are hidden, with one row only the first is shown, and with two or more only the top two
     * are used.
     */
    private fun initGoodsTypeTag() {
        daoSessions = (activity!!.application as MyApplication).daoSession
        val tagList = daoSessions!!.commonTypeBeanDao.queryBuilder().orderDesc(CommonTypeBeanDao.Properties.Click)
            .list()
        when (tagList.size) {
            0 -> {
                tvFirstTag.visibility = View.GONE
                tvSecondTag.visibility = View.GONE
            }
            1 -> {
                tvFirstTag.visibility = View.VISIBLE
                tvFirstTag.text = tagList[0].name
                tvFirstTag.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        btnChooseType.text = tagList[0].name
                    }
                })
                tvSecondTag.visibility = View.GONE
            }
            else -> {
                tvFirstTag.visibility = View.VISIBLE
                tvSecondTag.visibility = View.VISIBLE
                tvFirstTag.text = tagList[0].name
                tvFirstTag.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        btnChooseType.text = tagList[0].name
                    }
                })
                tvSecondTag.text = tagList[1].name
                tvSecondTag.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        btnChooseType.text = tagList[1].name
                    }
                })
            }
        }
    }

    /**
     * 提交信息
     */
    private fun submitParams(time: String?) {
        // When isEnable is false, nothing is read and only the unpaid-order toast is shown.
        if (isEnable) {
            // Checks run in this order: send address, at least one receive address, goods type,
            // weight, volume, then the spec rows. The first failure shows a toast and returns
            // before any intent is built.
            val goodsType = btnChooseType.text.toString().trim()

            val weight = tvWeight.text.toString().trim()
            val size = tvSize.text.toString().trim()
            val btw = tvBtw.text.toString().trim()

            // Only the first send row is read for the pickup address.
            val sendView = sendContentView.getChildAt(0)
            val sendTitle = sendView.findViewById<TextView>(R.id.tvTitle).text.toString()
            val sendSnippet = sendView.findViewById<TextView>(R.id.tvSnippet).text.toString()
            val sendLocal = sendView.findViewById<TextView>(R.id.tvLocal).text.toString()

            if (StringUtils.isEmpty(sendTitle)) {
                ToastUtils.showShort("请选择发货地址")
                return
            }

            var haveReceiveAddress = false
            val sendBeanList = mutableListOf<OrderParams.SendBean>()
            // The cities are read again from the rows shown now, so a re-picked or cleared row
            // leaves no city behind.
            sendProvinceList!!.clear()
            // Receive rows with an empty title are skipped. Each filled row becomes a SendBean
            // whose address list is [title, snippet].
            for (i in 0 until receiveContentView.childCount) {
                val sendBean = OrderParams.SendBean()
                val receiveView = receiveContentView.getChildAt(i)
                val receiveTitle = receiveView.findViewById<TextView>(R.id.tvTitle).text.toString()
                val receiveSnippet = receiveView.findViewById<TextView>(R.id.tvSnippet).text.toString()
                val receiveLocal = receiveView.findViewById<TextView>(R.id.tvLocal).text.toString()
                val receiveCity = receiveView.findViewById<TextView>(R.id.tvCity).text.toString()
                if (!StringUtils.isEmpty(receiveTitle)) {
                    haveReceiveAddress = true
                    val sendAddressList = mutableListOf<String>()
                    sendAddressList.add(receiveTitle)
                    sendAddressList.add(receiveSnippet)
                    sendBean.send_address = sendAddressList
                    sendBean.send_local = receiveLocal
                    // tvCity holds "province,city" as written by onActivityResult, so index 1 is
                    // the city; "P,b", for example, gives "b".
                    sendBean.send_city = receiveCity.split(",")[1]
                    sendBeanList.add(sendBean)
                    sendProvinceList!!.add(receiveCity)
                }
            }
            if (!haveReceiveAddress) {
                ToastUtils.showShort("请选择收货地址")
                return
            }

            if (StringUtils.isEmpty(goodsType)) {
                ToastUtils.showShort("请选择货物类型")
                return
            }

            if (StringUtils.isEmpty(weight)) {
                ToastUtils.showShort("请填写货物重量")
                return
            }
            if (StringUtils.isEmpty(size)) {
                ToastUtils.showShort("请填写货物体积")
                return
            }

            // A spec row with all three fields empty is ignored. A partly filled row stops the
            // loop with bulkError. A complete row is stored as "L * W * H". For example, "2", "1",
            // "" is an error, while "2", "1", "0.5" becomes "2 * 1 * 0.5".
            var bulkError = false
            val bulkList = mutableListOf<String>()
            for (i in 0 until specContentView.childCount) {
                val specView = specContentView.getChildAt(i)
                val length = specView.findViewById<TextView>(R.id.etLength).text.toString()
                val width = specView.findViewById<TextView>(R.id.etWidth).text.toString()
                val height = specView.findViewById<TextView>(R.id.etHeight).text.toString()
                if (!(StringUtils.isEmpty(length) && StringUtils.isEmpty(width) && StringUtils.isEmpty(height))) {
                    if (StringUtils.isEmpty(length) || StringUtils.isEmpty(width) || StringUtils.isEmpty(height)) {
                        bulkError = true
                        break
                    } else {
                        bulkList.add("$length * $width * $height")
                    }
                }
            }
            if (bulkError) {
                ToastUtils.showShort("请填写完整的货物规格")
                return
            }

            // Reached when every spec row is blank, since blank rows add nothing to bulkList.
            if (bulkList.size == 0) {
                ToastUtils.showShort("请至少填写一列货物规格")
                return
            }

            // Each entry in sendProvinceList is "province,city" for one receive address. Any entry
            // whose city differs from pick_city sets city_type to 2 (same province) or 3 (other
            // province), and later entries overwrite earlier ones. For example, with pick "P,a"
            // and entries "P,b" then "Q,c", the result is 3. If every entry matches pick_city,
            // city_type is 1.
            city_type = 1
            for (string in sendProvinceList!!) {
                if (string.split(",")[1] != pick_city) {
                    if (string.split(",")[0] == pick_province) {
                        city_type = 2
                    } else {
                        city_type = 3
                    }
                }
            }

            // The pickup address is sent as [title, snippet] from send row 0, together with the
            // pick_city recorded by the last send pick.
            val pickAddressList = mutableListOf<String>()
            pickAddressList.add(sendTitle)
            pickAddressList.add(sendSnippet)
            orderParams!!.pick_address = pickAddressList
            orderParams!!.pick_local = sendLocal
            orderParams!!.pick_city = pick_city
            orderParams!!.send = sendBeanList

            val intent: Intent
            // The checked radio button picks both the target screen and order_type: 2 for
            // find-car, 1 for logistics.
            if (rgType.checkedRadioButtonId == R.id.radioFindCar) {
                intent = Intent(context, FindCarActivity::class.java)
                intent.putExtra("order_type", 2)
            } else {
                intent = Intent(context, FindLogisticsActivity::class.java)
                intent.putExtra("order_type", 1)
            }

            // A pay_type extra is added only when one of the three pay buttons is checked.
            when (rgPayTypeGroup.checkedRadioButtonId) {
                R.id.rbType_1 -> intent.putExtra("pay_type", 1)
                R.id.rbType_2 -> intent.putExtra("pay_type", 2)
                R.id.rbType_3 -> intent.putExtra("pay_type", 3)
            }

            // The addresses and the spec list travel as JSON strings, the media list as a
            // Serializable, and start_time is null unless an appointment time was picked.
            intent.putExtra("address", Gson().toJson(orderParams))
            intent.putExtra("goodsType", goodsType)
            intent.putExtra("weight", weight)
            intent.putExtra("bulk", Gson().toJson(bulkList))
            intent.putExtra("size", size)
            intent.putExtra("btw", btw)
            intent.putExtra("paths", adapter!!.list as Serializable)
            intent.putExtra("city_type", city_type)
            intent.putExtra("start_time", time)
            startActivity(intent)
        } else {
            ToastUtils.showShort("您有一笔未支付的订单，请支付完成后再下单")
        }
    }

    /**
     * Results are handled only when data is non-null and the result is RESULT_OK. CHOOSE_REQUEST
     * replaces the media list, request 1 sets the goods type, and any other code is treated as an
     * address pick. An address result with a non-empty "model" extra is a whole address; otherwise
     * its "type" extra says whether a send or a receive row was picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                    adapter!!.setList(selectList)
                    adapter!!.notifyDataSetChanged()
                }
                1 -> {
                    btnChooseType.text = data.getStringExtra("goodsType")
                }
                else -> {
                    if (!StringUtils.isEmpty(data.getStringExtra("model"))) {
                        Log.e("------", "" + data.getStringExtra("model"))
                        // Cleared because the receive rows are rebuilt from the model below, and
                        // each filled row adds its city again.
                        sendProvinceList!!.clear()
                        val size = receiveContentView.childCount
                        // keep only the first receive row, removing from the end so indices stay valid
                        for (x in size - 1 downTo 1) {
                            receiveContentView.removeViewAt(x)
                        }
                        val model = Gson().fromJson(
                                data.getStringExtra("model"),
                                AddressModel::class.java
                        )
                        // The tag extra chooses the send row. The model's pickup title, snippet,
                        // location and "province,city" fill that row and also set pick_province
                        // and pick_city.
                        val pickView = sendContentView.getChildAt(data.getIntExtra("tag", 0))
                        if (pickView != null) {
                            val tvTitle = pickView.findViewById<TextView>(R.id.tvTitle)
                            tvTitle.setTextColor(Color.BLACK)
                            tvTitle.textSize = 14f
                            tvTitle.text = model.address.pick_address[0]
                            pickView.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                            pickView.findViewById<TextView>(R.id.tvSnippet).text =
                                model.address.pick_address[1]
                            pickView.findViewById<TextView>(R.id.tvLocal).text = model.address.pick_local
                            pickView.findViewById<TextView>(R.id.tvCity).text =
                                model.address.pick_province + "," + model.address.pick_city
                            pick_province = model.address.pick_province
                            pick_city = model.address.pick_city
                        }

                        // Entry 0 fills the receive row at the tag index. Each further entry
                        // becomes a new receive row appended after it, built like the receive rows
                        // in addViewItem, and each entry's "province,city" is added to
                        // sendProvinceList.
                        val sendList = model.address.send
                        for (i in sendList.indices) {
                            if (i == 0) {
                                val receiveView =
                                    receiveContentView.getChildAt(data.getIntExtra("tag", 0))
                                if (receiveView != null) {
                                    val tvTitle = receiveView.findViewById<TextView>(R.id.tvTitle)
                                    tvTitle.setTextColor(Color.BLACK)
                                    tvTitle.textSize = 14f
                                    tvTitle.text = sendList[0].send_address[0]
                                    receiveView.findViewById<TextView>(R.id.tvSnippet).visibility =
                                        View.VISIBLE
                                    receiveView.findViewById<TextView>(R.id.tvSnippet).text =
                                        sendList[0].send_address[1]
                                    receiveView.findViewById<TextView>(R.id.tvLocal).text =
                                        sendList[0].send_local
                                    receiveView.findViewById<TextView>(R.id.tvCity).text =
                                        sendList[0].send_province + "," + sendList[0].send_city

                                    sendProvinceList!!.add(sendList[0].send_province + "," + sendList[0].send_city)

                                }

                                // A single entry leaves no following row, so its marker is GONE;
                                // with more entries it is VISIBLE and links to the rows added
                                // next.
                                if (sendList.size <= 1) {
                                    receiveView.findViewById<View>(R.id.pointView).visibility = View.GONE
                                } else {
                                    receiveView.findViewById<View>(R.id.pointView).visibility = View.VISIBLE
                                }
                            } else {
                                val view =
                                    View.inflate(context, R.layout.item_add_edit_address_layout, null)
                                view.tag = receiveContentView.childCount
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val intent = Intent(context, PickLocationActivity::class.java)
                                        intent.putExtra("type", "receive")
                                        intent.putExtra("tag", receiveContentView.indexOfChild(v))
                                        startActivityForResult(intent, 0)
                                    }
                                })

                                val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                                tvTitle.hint = "请输入收货地址"
                                tvTitle.setTextColor(Color.BLACK)
                                tvTitle.textSize = 14f
                                tvTitle.text = sendList[i].send_address[0]
                                val btnClear = view.findViewById<ImageView>(R.id.btnClear)

                                // Shows the marker on the row added in the previous pass and hides
                                // it on this one, so only the last rebuilt row is left without it.
                                receiveContentView.getChildAt(i - 1).findViewById<View>(R.id.pointView).visibility =
                                    View.VISIBLE
                                view.findViewById<View>(R.id.pointView).visibility = View.INVISIBLE

                                btnClear.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        receiveContentView.removeView(view)
                                        receiveContentView.getChildAt(receiveContentView.childCount - 1)
                                                .findViewById<View>(R.id.pointView).visibility = View.INVISIBLE
                                    }
                                })
                                view.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.tvSnippet).text = sendList[i].send_address[1]
                                view.findViewById<TextView>(R.id.tvLocal).text = sendList[i].send_local
                                view.findViewById<TextView>(R.id.tvCity).text =
                                    sendList[i].send_province + "," + sendList[i].send_city

                                sendProvinceList!!.add(sendList[i].send_province + "," + sendList[i].send_city)

                                receiveContentView.addView(view)
                            }
                        }
                    } else if (data.getStringExtra("type") == "send") {
                        // For a send pick the "city" extra is "province,city"; "P,a", for example,
                        // sets pick_province to "P" and pick_city to "a". A tag whose row no
                        // longer exists leaves both unchanged.
                        val view = sendContentView.getChildAt(data.getIntExtra("tag", 0))
                        if (requestCode == 0) {
                            if (view != null) {
                                val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                                tvTitle.setTextColor(Color.BLACK)
                                tvTitle.textSize = 14f
                                tvTitle.text = data.getStringExtra("title")
                                view.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                                view.findViewById<TextView>(R.id.tvSnippet).text = data.getStringExtra("snippet")
                                view.findViewById<TextView>(R.id.tvLocal).text = data.getStringExtra("local")
                                view.findViewById<TextView>(R.id.tvCity).text = data.getStringExtra("city")

                                val cityList = data.getStringExtra("city").split(",")
                                pick_province = cityList[0]
                                pick_city = cityList[1]
                            }
                        }
                    } else if (data.getStringExtra("type") == "receive") {
                        val view = receiveContentView.getChildAt(data.getIntExtra("tag", 0))
                        // As for the send row, a result whose row no longer exists is dropped.
                        if (requestCode == 0 && view != null) {
                            val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                            tvTitle.setTextColor(Color.BLACK)
                            tvTitle.textSize = 14f
                            tvTitle.text = data.getStringExtra("title")
                            view.findViewById<TextView>(R.id.tvSnippet).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tvSnippet).text = data.getStringExtra("snippet")
                            view.findViewById<TextView>(R.id.tvLocal).text = data.getStringExtra("local")
                            view.findViewById<TextView>(R.id.tvCity).text = data.getStringExtra("city")

                            val cityDetail = data.getStringExtra("city")
                            // Every receive pick appends an entry, even when the same row is
                            // picked again; submitParams rebuilds the list from the rows.
                            sendProvinceList!!.add(cityDetail)
                        }
                    }
                }
            }
        }
    }


    /**
     * 点击添加图片跳转
     */
    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        // Opens the gallery in multiple-selection mode with the current selection preselected,
        // allowing 1 to maxSelectNum items. The result comes back under CHOOSE_REQUEST, where
        // onActivityResult replaces selectList and refreshes the grid.
        override fun onAddPicClick() {
            //参数很多，根据需要添加
            PictureSelector.create(this@HomeFragment)
                    .openGallery(chooseMode) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId!!) //主题样式设置 具体参考 values/styles
                    .maxSelectNum(maxSelectNum) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
                    .previewImage(true) // 是否可预览图片
                    .isCamera(true) // 是否显示拍照按钮
                    .enableCrop(false) // 是否裁剪
                    .compress(true) // 是否压缩
                    .previewEggs(true) //预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .openClickSound(false) // 是否开启点击声音
                    .selectionMedia(selectList) // 是否传入已选图片
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }

    }
}
