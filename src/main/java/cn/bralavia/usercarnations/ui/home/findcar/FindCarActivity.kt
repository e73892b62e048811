/*
 * Lets the user pick a freight car type, a length and optionally a specific car and driver before
 * confirming an order. initView loads the type list, and setCarTypeList builds one pager page and
 * tab per type, then asks for the first type's lengths and cars. Each length request carries an
 * encoded page argument, which setCarFormatsList decodes to find the page to update: it either
 * rebuilds that page's length grid or, for a search, shows the match's dimensions and loads
 * matching cars. formatId, set by these replies, travels with the launch intent to
 * ConfirmOrderActivity.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CarLengthTypeModel
import cn.bralavia.usercarnations.model.FindCarDriverModel
import cn.bralavia.usercarnations.model.FindCarModel
import cn.bralavia.usercarnations.ui.adapter.CarLengthRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.adapter.DriverRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.adapter.ViewAdapter
import cn.bralavia.usercarnations.ui.home.confirmorder.ConfirmOrderActivity
import cn.bralavia.usercarnations.widget.IndicatorLineUtil
import kotlinx.android.synthetic.main.activity_find_car.*

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide

class FindCarActivity : BaseActivity<FindCarPresenter>(), FindCarContract.CarView {


    private var typeId: Int = 0
    private var viewData: List<FindCarModel>? = null
    /**
     * Starts at -1 and takes the id of the first length in each non-empty length reply; it is what
     * ConfirmOrderActivity receives.
     */
    private var formatId: Int = -1
    /**
     * Passing TYPE_NULL minus a page index as the page argument means a full list for that page's
     * type, which rebuilds that page's length grid. A real page index means a length search.
     */
    private val TYPE_NULL = -1
    // The type pages in page order, so a reply finds the page it was asked for.
    private var pageViews: List<View>? = null
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_find_car
    }

    override fun initPresenter(): FindCarPresenter {
        return FindCarPresenter()
    }

    private var newIntent: Intent? = null
    override fun initView() {
        setToolbarLayout(R.mipmap.back, "货运选择")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        // The launch intent is reused, so its extras travel on to ConfirmOrderActivity along with
        // the ones added here.
        newIntent = intent
        showLoading()
        mPresenter.getCarTypeList()
        btnNext.setOnClickListener {
            // Confirming without choosing a row sends car and driver as 0, while a tapped driver
            // row sends that row's ids; formatId is still -1 if no length reply has come yet.
            newIntent!!.setClass(this, ConfirmOrderActivity::class.java)
            newIntent!!.putExtra("formatId", formatId)
            newIntent!!.putExtra("order_car", 0)
            newIntent!!.putExtra("order_driver", 0)
            startActivity(newIntent)
        }
    }

    override fun setCarTypeList(datas: List<FindCarModel>) {
        this.viewData = datas
        val viewList = ArrayList<View>()
        pageViews = viewList
        val carTabTypes = ArrayList<String>()
        for (bean in datas) {
            carTabLayout.addTab(carTabLayout.newTab())
            carTabTypes.add(bean.name)
            val view = LayoutInflater.from(this).inflate(R.layout.item_car_type_viewpager_layout, null)
            val lengthRecyclerView = view.findViewById<RecyclerView>(R.id.lengthRecyclerView)
            val ivThumb = view.findViewById<ImageView>(R.id.ivThumb)
            val tvLoad = view.findViewById<TextView>(R.id.tvLoad)
            val tvBulk = view.findViewById<TextView>(R.id.tvBulk)
            val tvSize = view.findViewById<TextView>(R.id.tvSize)
            val btnSearch = view.findViewById<TextView>(R.id.btnSearch)
            val etLength = view.findViewById<EditText>(R.id.etLength)
            btnSearch.setOnClickListener {
                // A blank or whitespace-only entry only shows a toast and sends no request.
                var length: String = etLength.getText().toString().trim()
                if (StringUtils.isEmpty(length)) {
                    ToastUtils.showShort("请输入车辆长度")
                } else {
                    // setCarFormatsList stores this page's length adapter in the tag; until that
                    // grid is built there is no chosen length to clear.
                    val adapter = lengthRecyclerView.tag as CarLengthRecyclerViewAdapter?
                    adapter?.clearCheckedPosition()
                    // Type id and page both come from the pager's current item, and a page index
                    // of 0 or above marks the reply as a search for that page.
                    mPresenter.getCarFormatsList(viewData!![carTypeViewpager.currentItem].id, length, carTypeViewpager.currentItem)
                }
            }
            Glide.with(this)
                    .load(bean.thumb)
                    .into(ivThumb)
            tvLoad.setText(bean.load + "吨")
            // Dimensions print as length*width*height, e.g. 4.2, 1.8 and 1.9 give 4.2*1.8*1.9米.
            tvBulk.setText(bean.longX + "*" + bean.width + "*" + bean.height + "米")
            tvSize.setText(bean.size + "立方")
            view.setOnClickListener(View.OnClickListener {
                val intent = Intent(this, CarDetailsActivity::class.java)
                intent.putExtra("id", bean.id)
                startActivity(intent)
            })
            viewList.add(view)
        }
        //tablayout和viewpager绑定
        carTabLayout.setupWithViewPager(carTypeViewpager)
        carTypeViewpager.adapter = ViewAdapter(viewList)
        // Posted, so it runs after this method has added and named every tab.
        carTabLayout.post(Runnable { IndicatorLineUtil.setIndicator(carTabLayout, 20, 20) })
        //设置tablayout的tab名
        for (i in 0 until carTabTypes.size) {
            val tab = carTabLayout.getTabAt(i)
            tab!!.setText(carTabTypes[i])
        }
        // The first page is loaded here because the page listener is added later and is not called
        // for the page shown at start.
        if (datas.size > 0) {
            // For page 0 the encoded argument is TYPE_NULL - 0, i.e. -1.
            mPresenter.getCarFormatsList(datas[0].id, null, TYPE_NULL)
            mPresenter.getCarList("" + datas[0].id, datas[0].name, null)
        }
        carTypeViewpager.setOffscreenPageLimit(4)
        carTypeViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mPresenter.getCarList("" + datas[position].id, datas[position].name, null)
                // Switching to page 2 asks for the full list with -3, which setCarFormatsList
                // decodes back to page 2.
                mPresenter.getCarFormatsList(datas[position].id, null, TYPE_NULL - position)
                carTypeViewpager.requestLayout()
            }
        })
    }

    override fun setCarList(typeId: String, typeName: String?, datas: List<FindCarDriverModel>?) {
        val adapter = DriverRecyclerViewAdapter(this, datas, typeName)
        driverRecyclerView.setLayoutManager(LinearLayoutManager(this))
        driverRecyclerView.setAdapter(adapter)
        // A row tap carries the current formatId plus the row's car id and driver id.
        adapter.setOnItemClickListener(DriverRecyclerViewAdapter.OnItemClickListener { position ->
            newIntent!!.setClass(this, ConfirmOrderActivity::class.java)
            newIntent!!.putExtra("formatId", formatId)
            newIntent!!.putExtra("order_car", datas!![position].id)
            newIntent!!.putExtra("order_driver", datas[position].driver_id)
            startActivity(newIntent)
        })
    }

    override fun setCarFormatsList(type: Int, datas: List<CarLengthTypeModel>?) {
        // Loading is hidden on every reply, including one with null data, which otherwise changes
        // nothing.
        hideLoading()
        if (datas != null) {
            // The page this reply was asked for, which may no longer be the current one.
            val page = if (type <= TYPE_NULL) TYPE_NULL - type else type
            this.typeId = viewData!![page].id
            // An empty list keeps the previous formatId.
            if (datas.isNotEmpty()) {
                formatId = datas[0].id
            }
            if (type <= TYPE_NULL) {
                // The page view is looked up by its page index, as pager children are not kept in
                // page order.
                val child = pageViews!![page]

                val lengthRecyclerView = child.findViewById<RecyclerView>(R.id.lengthRecyclerView)
                val adapter = CarLengthRecyclerViewAdapter(this, datas)
                // Lengths are laid out five per row.
                lengthRecyclerView.setLayoutManager(GridLayoutManager(this, 5))
                lengthRecyclerView.setAdapter(adapter)
                lengthRecyclerView.tag = adapter

                // Tapping a length searches by that length with the plain page index, so the reply
                // takes the search branch for this same page.
                adapter.setOnItemClickListener(CarLengthRecyclerViewAdapter.OnItemClickListener { model ->
                    mPresenter.getCarFormatsList(viewData!![page].id, model.longX, page)
                })
            } else {
                val child = pageViews!![page]
                val tvBulk = child.findViewById<TextView>(R.id.tvBulk)
                // A search hit shows the first match's dimensions and loads cars by its format id,
                // passing no type id; no hit clears the dimensions.
                if (datas.size > 0) {
                    tvBulk.setText(datas[0].longX + "*" + datas[0].width + "*" + datas[0].height + "米")
                    mPresenter.getCarList(null, viewData!![page].name, "" + datas[0].id)
                } else {
                    tvBulk.setText("")
                }
            }
        }
    }

}
