/*
 * Shows one swipeable page per car type, each with a matching tab, plus a driver list below that
 * follows the selected type. Once the presenter returns the types, setCarTypeList builds the
 * pages. Each page change then asks the presenter for that type's drivers and length formats.
 * Format replies arrive in setCarFormatsList, where the type argument decides between rebuilding a
 * page's length grid and updating that page's dimensions and drivers once a length is picked or
 * typed. Driver taps and format changes go to the listener set from outside.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.content.Intent
import android.support.design.widget.TabLayout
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
import cn.bralavia.usercarnations.base.BaseFragment
import cn.bralavia.usercarnations.model.CarLengthTypeModel
import cn.bralavia.usercarnations.model.FindCarDriverModel
import cn.bralavia.usercarnations.model.FindCarModel
import cn.bralavia.usercarnations.ui.adapter.CarLengthRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.adapter.DriverRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.adapter.ViewAdapter
import cn.bralavia.usercarnations.widget.AutoHeightViewPager
import cn.bralavia.usercarnations.widget.IndicatorLineUtil

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.find_car_fragment_view.*

class FindCarFragment : BaseFragment<FindCarPresenter>(), FindCarContract.CarView {
    // TYPE_NULL minus a page index, passed as the type to getCarFormatsList, asks for the length
    // grid of that page to be rebuilt. Any other value (a page index) makes setCarFormatsList update
    // that page's size text and the driver list instead.
    private val TYPE_NULL = -1
    // The type pages in page order, so a reply finds the page it was asked for.
    private var pageViews: List<View>? = null
    // Receives driver taps and format changes; while it is null, both are dropped.
    private var listener: IFindCarFragmentListener? = null
    // Car types from setCarTypeList, indexed by page; the search button and format replies read it
    // with !!, and both only run after it is set.
    private var viewData: List<FindCarModel>? = null
    private var typeId = 0
    // Id of the first format in the latest non-empty format reply.
    private var formatId = 0

    override fun getFragmentLayoutID(): Int {
        return R.layout.find_car_fragment_view
    }

    override fun initPresenter(): FindCarPresenter {
        return FindCarPresenter()
    }

    override fun initView() {
        // hideLoading is only called from setCarFormatsList, which is only requested once at least
        // one type arrives.
        showLoading()
        mPresenter.getCarTypeList()
    }

    // Pages and tabs are built in the order of datas, so a page index, a tab index and a datas
    // index all refer to the same type.
    override fun setCarTypeList(datas: List<FindCarModel>) {
        viewData = datas
        val viewList: MutableList<View> = ArrayList()
        pageViews = viewList
        val carTabTypes: MutableList<String> = ArrayList()
        for (bean in datas) {
            carTabLayout.addTab(carTabLayout.newTab())
            carTabTypes.add(bean.name)
            val view = LayoutInflater.from(context).inflate(R.layout.item_car_type_viewpager_layout, null)
            val lengthRecyclerView = view.findViewById<RecyclerView>(R.id.lengthRecyclerView)
            val ivThumb = view.findViewById<ImageView>(R.id.ivThumb)
            val tvLoad = view.findViewById<TextView>(R.id.tvLoad)
            val tvBulk = view.findViewById<TextView>(R.id.tvBulk)
            val tvSize = view.findViewById<TextView>(R.id.tvSize)
            val btnSearch = view.findViewById<TextView>(R.id.btnSearch)
            val etLength = view.findViewById<EditText>(R.id.etLength)

            // A typed length asks for the current type's formats with the page index as type, so
            // the reply takes the non-grid path and refreshes the dimensions and drivers.
            btnSearch.setOnClickListener { view: View? ->
                val length = etLength.getText().toString().trim()
                if (StringUtils.isEmpty(length)) {
                    ToastUtils.showShort("请输入车辆长度")
                } else {
                    // The adapter is stored as this view's tag in setCarFormatsList, on the
                    // TYPE_NULL path, once this page's length list has loaded; until then there is
                    // no chosen length to clear.
                    val adapter = lengthRecyclerView.getTag() as CarLengthRecyclerViewAdapter?
                    adapter?.clearCheckedPosition()
                    mPresenter.getCarFormatsList(viewData!![carTypeViewpager.getCurrentItem()].id, length, carTypeViewpager.getCurrentItem())
                }
            }

            Glide.with(context!!).load(bean.thumb).into(ivThumb)
            tvLoad.text = bean.load + "吨"
            tvBulk.text = bean.longX + "*" + bean.width + "*" + bean.height + "米"
            tvSize.text = bean.size + "立方"
            // A tap on the page that no child view handles opens the detail screen for this type's
            // id.
            view.setOnClickListener { v: View? ->
                val intent = Intent(context, CarDetailsActivity::class.java)
                intent.putExtra("id", bean.id)
                startActivity(intent)
            }
            viewList.add(view)
            LogUtils.e("height:" + view.height + "  measuredHeight:" + view.measuredHeight)
        }
        carTabLayout.setupWithViewPager(carTypeViewpager)
        carTypeViewpager.setAdapter(ViewAdapter(viewList))
        // Posted so it runs later on the main thread, after the tabs above are in place.
        carTabLayout.post { IndicatorLineUtil.setIndicator(carTabLayout, 20, 20) }
        // Titles are applied after setupWithViewPager, which rebuilds the tabs from the pager
        // adapter and so replaces those added in the loop.
        for (i in carTabTypes.indices) {
            val tabAt = carTabLayout.getTabAt(i)
            tabAt!!.text = carTabTypes[i]
        }
        if (datas.size > 0) {
            // The page listener is only added below, so page 0 is loaded here directly with
            // TYPE_NULL, the value onPageSelected would send for position 0.
            mPresenter.getCarFormatsList(datas[0].id, null, TYPE_NULL)
            mPresenter.getCarList(datas[0].id.toString() + "", datas[0].name, null)
        }
        // Up to 4 pages on each side are kept attached rather than destroyed while swiping.
        carTypeViewpager.setOffscreenPageLimit(4)
        carTypeViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                mPresenter.getCarList(datas[position].id.toString() + "", datas[position].name, null)
                // Worked example: position 2 sends -1 - 2 = -3, and setCarFormatsList recovers
                // page -1 - (-3) = 2 and rebuilds that page's length grid.
                mPresenter.getCarFormatsList(datas[position].id, null, TYPE_NULL - position)
                // Requests a new layout pass after switching to the newly selected page.
                carTypeViewpager.requestLayout()
            }
        })
    }

    // Creates a new driver adapter on every reply; typeId is not used here.
    override fun setCarList(typeId: String, typeName: String?, datas: List<FindCarDriverModel>?) {
        val adapter = DriverRecyclerViewAdapter(context, datas, typeName)
        driverRecyclerView.setLayoutManager(LinearLayoutManager(context))
        driverRecyclerView.setAdapter(adapter)
        adapter.setOnItemClickListener(object : DriverRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (listener != null) {
                    // Passes the tapped row's id and driver_id, indexed into the same datas that
                    // were given to the adapter.
                    listener?.onItemClick(datas!![position].id, datas[position].driver_id);
                }
            }
        })
    }

    // Every reply hides the loading view, including one with a null list.
    override fun setCarFormatsList(type: Int, datas: List<CarLengthTypeModel>?) {
        hideLoading()
        if (datas != null) {
            // Only set when a format list arrives. A null list leaves typeId and formatId
            // unchanged. page is the page this reply was asked for, which may no longer be the
            // current one.
            val page = if (type <= TYPE_NULL) TYPE_NULL - type else type
            typeId = viewData!![page].id
            if (datas.isNotEmpty()) {
                // The first format is taken as the current one and reported to the listener; an
                // empty list leaves formatId unchanged.
                formatId = datas[0].id
                if (listener != null) {
                    listener?.onCarTypeChange(formatId)
                }
            }
            if (type <= TYPE_NULL) {
                val carLenthRecyclerView = pageViews!![page].findViewById<RecyclerView>(R.id.lengthRecyclerView)

                val adapter = CarLengthRecyclerViewAdapter(context, datas)
                // Lengths are shown five per row, and the adapter is also kept as the view's tag
                // so the search button can reach it.
                carLenthRecyclerView.setLayoutManager(GridLayoutManager(context, 5))
                carLenthRecyclerView.setAdapter(adapter)
                carLenthRecyclerView.setTag(adapter)
                adapter.setOnItemClickListener(object : CarLengthRecyclerViewAdapter.OnItemClickListener {
                    override fun onItemClick(model: CarLengthTypeModel) {
                        // Picking a length asks again with the non-negative page index, so that
                        // reply lands in the else branch below.
                        mPresenter.getCarFormatsList(viewData!![page].id, model.longX, page)
                    }
                })
            } else {
                val tvBulk = pageViews!![page].findViewById<TextView>(R.id.tvBulk)
                if (datas.size > 0) {
                    tvBulk.text = datas[0].longX + "*" + datas[0].width + "*" + datas[0].height + "米"

                    // Drivers are fetched again by this page's type name and the first format's
                    // id, with the type id left null.
                    mPresenter.getCarList(null, viewData!![page].name, datas[0].id.toString() + "")
                } else {
                    // No format matched the length, so the dimensions are cleared.
                    tvBulk.text = ""
                }
            }
        }
    }


    fun setIFindCarFragmentListener(listener: IFindCarFragmentListener) {
        this.listener = listener
    }

    interface IFindCarFragmentListener {
        fun onItemClick(carId: Int, driverId: Int)
        fun onCarTypeChange(formatId: Int)
    }
}
