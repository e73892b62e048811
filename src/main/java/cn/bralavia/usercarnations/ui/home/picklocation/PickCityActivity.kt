/*
 * A city picker screen that lets the user choose a city from a grouped list, a hot-city section or
 * a text search, then hands the chosen name back to the caller. initView wires the views and asks
 * the presenter to load data. The presenter answers through loadTotalCityListComplete, which
 * installs the list adapter and builds alphaIndexer from group keys to first rows. Scrolling the
 * list or touching the side letter bar shows a floating letter overlay added straight to the
 * window; handler hides it 700 ms later through OverlayThread, and onDestroy removes it.
 * Confirming the dialog returns RESULT_OK with a "curSelCity" extra.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CityEntity
import cn.bralavia.usercarnations.ui.adapter.CityListAdapter
import cn.bralavia.usercarnations.ui.adapter.SearchCityListAdapter
import cn.bralavia.usercarnations.widget.LetterListView
import kotlinx.android.synthetic.main.activity_pick_city.*

class PickCityActivity : BaseActivity<PickCityPresenter>(), PickCityContract.View, AbsListView.OnScrollListener, CityListAdapter.ICityListOnItemClickListener {
    // Read from the "curCity" extra; it is passed to the list adapter and also seeds curSelCity.
    private var locationCity: String? = null
    private var alphaIndexer: HashMap<String, Int>? = null   // 存放存在的汉语拼音首字母和与之对应的列表位置
    private var handler: Handler? = null    // 中间显示字母的handler
    private var overlayThread = OverlayThread()    // 中间显示字母的线程
    private var overlay: TextView? = null   // 中间显示的字母
    private var mReady: Boolean = false // 浮层是否已添加
    private var cityListAdapter: CityListAdapter? = null
    private var hotCityList: MutableList<CityEntity> = ArrayList()
    private var totalCityList: MutableList<CityEntity> = ArrayList()
    private var curCityList: MutableList<CityEntity> = ArrayList()
    // The same instance is held by searchCityListAdapter, so it is cleared and refilled in place,
    // never reassigned.
    private var searchCityList: MutableList<CityEntity> = ArrayList()
    private var searchCityListAdapter: SearchCityListAdapter? = null
    private var curSelCity: String? = null

    // True only during a finger drag or fling; it gates the overlay in onScroll so that a jump
    // made through the letter bar does not overwrite the letter shown.
    private var isScroll = false

    override fun initPresenter(): PickCityPresenter {
        return PickCityPresenter()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_pick_city
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "选择")
        setLeftToolbarOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })

        // showSetCityDialog dereferences curSelCity with !!, so this extra needs to be present.
        locationCity = intent.getStringExtra("curCity")
        alphaIndexer = HashMap()
        handler = Handler()
        overlayThread = OverlayThread()
        searchCityListAdapter = SearchCityListAdapter(this, searchCityList)
        searchCityLv.adapter = searchCityListAdapter

        curSelCity = locationCity
        // The lists, adapter and letter index are filled when the presenter calls
        // loadTotalCityListComplete.
        mPresenter.loadTotalCityList(this)
        totalCityLv.setOnScrollListener(this)
        totalCityLv.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position > 1) {
                val cityEntity = totalCityList[position]
                showSetCityDialog(cityEntity.name, cityEntity.cityCode)
            }
        })
        lettersLv.setOnTouchingLetterChangedListener(LetterListViewListener())

        initOverlay()
        initListener()
    }

    override fun loadTotalCityListComplete(hotCityList: List<CityEntity>, totalCityList: List<CityEntity>, curCityList: List<CityEntity>) {
        // The casts succeed only if the presenter passed lists that are mutable at runtime, and
        // these fields then share those list objects.
        this.hotCityList = hotCityList as MutableList<CityEntity>
        this.totalCityList = totalCityList as MutableList<CityEntity>
        this.curCityList = curCityList as MutableList<CityEntity>
        cityListAdapter = CityListAdapter(this, totalCityList, hotCityList, locationCity)
        cityListAdapter!!.setICityListOnItemClickListener(this)
        totalCityLv.adapter = cityListAdapter

        // One entry is recorded per run of equal keys, pointing at the run's first row; keys 0, 1,
        // A, A, B give 定位→0, 热门→1, A→2, B→4. The " " fallback makes row 0 always count as a new
        // group.
        var i = 0
        val size = totalCityList.size
        while (i < size) {
            val currentStr = totalCityList[i].key
            val previewStr = if (i - 1 >= 0) totalCityList[i - 1].key else " "
            if (previewStr != currentStr) {
                alphaIndexer!![getAlpha(currentStr)] = i
            }
            i++
        }
    }

    private fun initOverlay() {
        // Set before the view is added; onScroll shows the overlay only once this is true.
        mReady = true
        overlay = LayoutInflater.from(this).inflate(R.layout.overlay, null) as TextView
        overlay!!.visibility = View.INVISIBLE
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and focus pass through to the list under the
        // overlay.
        val lp = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT)
        windowManager.addView(overlay, lp)
    }

    private fun initListener() {
        searchCityLv!!.setOnItemClickListener { parent, view, position, id ->
            val cityEntity = searchCityList!![position]
            showSetCityDialog(cityEntity.name, cityEntity.cityCode)
        }
        searchContentEt!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Filters again on every edit; the trim drops spaces and control characters, and
            // lowercasing lets typed pinyin match.
            override fun afterTextChanged(s: Editable) {
                val content = searchContentEt!!.text.toString().trim { it <= ' ' }.toLowerCase()
                setSearchCityList(content)
            }
        })

        // The search key hides the keyboard and runs the same filter; returning true consumes only
        // that action.
        searchContentEt!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput(searchContentEt!!.windowToken)
                val content = searchContentEt!!.text.toString().trim { it <= ' ' }.toLowerCase()
                setSearchCityList(content)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
    }

    // Hot cities supply no code, so an empty string is passed; showSetCityDialog never reads
    // cityCode anyway.
    override fun hotCityOnItemClick(cityName: String) {
        showSetCityDialog(cityName, "")
    }

    private fun setSearchCityList(content: String) {
        searchCityList.clear()
        // Empty input brings back the full list and letter bar; the search adapter is not notified
        // here because its list is hidden.
        if (TextUtils.isEmpty(content)) {
            totalCityLv!!.visibility = View.VISIBLE
            lettersLv!!.visibility = View.VISIBLE
            searchCityLv!!.visibility = View.GONE
            noSearchDataTv!!.visibility = View.GONE
        } else {
            totalCityLv!!.visibility = View.GONE
            lettersLv!!.visibility = View.GONE
            var i = 0
            val size = curCityList.size
            while (i < size) {
                val cityEntity = curCityList[i]
                // Substring match on name, pinyin or first, so "bei" finds an entry whose pinyin
                // is "beijing".
                if (cityEntity.name.contains(content) || cityEntity.pinyin.contains(content) || cityEntity.first.contains(content)) {
                    searchCityList.add(cityEntity)
                }
                i++
            }
            if (searchCityList.size != 0) {
                noSearchDataTv!!.visibility = View.GONE
                searchCityLv!!.visibility = View.VISIBLE
            } else {
                noSearchDataTv!!.visibility = View.VISIBLE
                searchCityLv!!.visibility = View.GONE
            }
            searchCityListAdapter!!.notifyDataSetChanged()
        }
    }

    private fun showSetCityDialog(curCity: String, cityCode: String) {
        // A prefix test, so with curSelCity "北京市" a tap on "北京" shows the toast rather than the
        // dialog.
        if (curSelCity!!.startsWith(curCity)) {
            Toast.makeText(this, "当前定位城市" + curCity, Toast.LENGTH_SHORT).show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("是否设置 " + curCity + " 为您的当前城市？")
            builder.setPositiveButton("确定") { dialog, which ->
                dialog.dismiss()
                val intent = Intent()
                // Only the name is returned; cityCode is not placed in the result.
                intent.putExtra("curSelCity", curCity)
                setResult(RESULT_OK, intent)
                finish()
            }
            builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
            builder.create().show()
        }
    }

    // 滚动的时候，中间显示相应分组的首字母
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Idle resets the flag, so later scroll callbacks without a drag or fling leave the
        // overlay alone.
        isScroll = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (isScroll && mReady) {
            // firstVisibleItem is used directly as an index into totalCityList.
            val key = totalCityList[firstVisibleItem].key
            val alpha = getAlpha(key)
            overlay!!.text = alpha
            overlay!!.visibility = View.VISIBLE
            // Removing the pending hide before posting restarts the 700 ms timer, so the overlay
            // stays up while scrolling continues.
            handler!!.removeCallbacks(overlayThread)
            handler!!.postDelayed(overlayThread, 700)
        }
    }

    private fun getAlpha(key: String): String {
        var alpha = key
        // Keys "0" and "1" become the location and hot labels; any other key is returned
        // unchanged.
        if (key == "0") {
            alpha = "定位"
        } else if (key == "1") {
            alpha = "热门"
        }
        return alpha
    }

    override fun retryGetCurrentLocation() {

    }

    // Posted to handler, which was created on the activity's thread in initView, so the view
    // change runs there.
    private inner class OverlayThread : Runnable {
        override fun run() {
            overlay!!.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The overlay was added to the window manager rather than to the layout, so it must be
        // taken off explicitly when the activity ends.
        windowManager.removeViewImmediate(overlay)
    }

    private inner class LetterListViewListener : LetterListView.OnTouchingLetterChangedListener {
        override fun onTouchingLetterChanged(s: String) {
            // Clearing the flag stops the scroll events caused by setSelection from replacing the
            // touched letter.
            isScroll = false
            // Letters that have no cities in the list leave the position and overlay unchanged.
            if (alphaIndexer!![s] != null) {
                val position = alphaIndexer!![s]!!
                totalCityLv!!.setSelection(position)
                overlay!!.text = s
                overlay!!.visibility = View.VISIBLE
                handler!!.removeCallbacks(overlayThread)
                handler!!.postDelayed(overlayThread, 700)
            }
        }
    }
}
