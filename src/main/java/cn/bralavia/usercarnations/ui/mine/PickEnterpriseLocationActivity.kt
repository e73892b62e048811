/*
 * Lets the user pick a place on a Baidu map by panning the map under a pointer, then returns the
 * place's name, its address and a "lat,lng" string as the activity result. The first location fix
 * centres the map, creates the marker and wires the locate and confirm buttons. After that, each
 * finished map move puts the marker at the map centre and reverse-geocodes that point. A geocoder
 * answer with at least one POI drives jumpPoint, which animates the marker and info window and
 * stores addressTitle, addressSnippet and local for confirm. Keyword searches and city picks go
 * through PoiSearch, whose results fill the suggestion list or, after a city pick, move the map to
 * the first hit.
 */
package cn.bralavia.usercarnations.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.widget.AdapterView
import android.widget.TextView
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter
import cn.bralavia.usercarnations.ui.adapter.SuperSearchResultAdapter
import cn.bralavia.usercarnations.ui.home.picklocation.PickCityActivity
import cn.bralavia.usercarnations.widget.CustomSearchView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.blankj.utilcode.util.StringUtils
import kotlinx.android.synthetic.main.activity_pick_enterprise_location.*

class PickEnterpriseLocationActivity : BaseActivity<NullPresenter>(), CustomSearchView.CustomSearchViewListener {

    // Built and started in initView and stopped in onDestroy; fixes arrive asynchronously in
    // MyLocationListener.
    private var mLocationClient: LocationClient? = null
    // Taken from mMapView in initView, so every callback that dereferences it with !! relies on
    // initView having run first.
    private var mBaiduMap: BaiduMap? = null

    //是否首次定位
    private var isFirstLocate = true
    // Set only from the first location fix and null until then, so a keyword search made earlier
    // is sent with a null city; a city picked in onActivityResult changes the button text but not
    // this field.
    private var city: String? = null
    // Device position from the first fix; the locate buttons use it and every adapter update is
    // passed it.
    var currentLatLng: LatLng? = null
    // True after a city is picked, so the next POI result moves the map to its first hit;
    // onQueryChanged clears it.
    private var isChangeCity = false
    // local, addressTitle and addressSnippet are rewritten on every frame of jumpPoint and sent as
    // the "local", "title" and "snippet" extras on confirm; they stay null until a reverse geocode
    // returns at least one POI.
    var local: String? = null
    var addressTitle: String? = null
    var addressSnippet: String? = null
    private var mCoder: GeoCoder? = null
    // Created on the first fix only; while it is null, reverse geocode answers are dropped and map
    // moves place no marker.
    private var marker: Marker? = null
    private var mInfoWindow: InfoWindow? = null
    private var sugAdapter: SuperSearchResultAdapter? = null
    private var mPoiSearch: PoiSearch? = null
    private var type: String? = null

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_pick_enterprise_location
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    override fun initView() {
        setToolbarVisibility(View.GONE)
        searchView.setCustomSearchViewListener(this)
        val editSearch = searchView!!.editSearch
        editSearch!!.setHint("输入查询企业地址")
        //初始化变量
        mBaiduMap = mMapView!!.map
        mMapView!!.showZoomControls(false)
        // Shows the device position dot that MyLocationListener feeds through setMyLocationData.
        mBaiduMap!!.isMyLocationEnabled = true
        //实例化定位服务
        mLocationClient = LocationClient(this)
        val option = LocationClientOption() //配置定位SDK参数
        option.openGps = true // 是否打开GPS
        // bd09ll returns latitude and longitude in Baidu coordinates, the same system the map's
        // LatLng uses, so fixes are placed on the map unconverted.
        option.setCoorType("bd09ll") // 设置返回值的坐标类型。
        option.setIsNeedAddress(true) // 设置是否需要地址信息
        mLocationClient!!.setLocOption(option) // 设置定位参数
        val myLocationListener = MyLocationListener()
        mLocationClient!!.registerLocationListener(myLocationListener) // 注册定位监听接口
        mLocationClient!!.start() // 开始定位
        sugAdapter = SuperSearchResultAdapter(this, ArrayList<PoiInfo>())
        list_result.setAdapter(sugAdapter)
        list_result.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The clicked row index selects the same adapter entry; moving the map fires the
                // status listener below, which repositions the marker and reverse-geocodes.
                val location = sugAdapter!!.getAdapterData().get(i).location
                moveMapToLocation(location)
            }

        })
        mCoder = GeoCoder.newInstance()
        mCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {}
            // Answers the reverseGeoCode call made when a map move finishes. A null result, a
            // failed result or one with no POIs leaves the marker unlabelled, and the info window
            // stays hidden because the move start hid it; otherwise the first POI's name becomes
            // the title and the full address the snippet.
            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                if (reverseGeoCodeResult == null) {
                    return
                }
                if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    Log.i("location", "没有找到检索结果 ")
                    return
                }
                if (reverseGeoCodeResult.poiList.size > 0) {
                    val address = reverseGeoCodeResult.address
                    if (marker != null) {
                        jumpPoint(
                            marker!!,
                            reverseGeoCodeResult.poiList[0].name,
                            address
                        )
                    }
                }
            }
        })


        mPoiSearch = PoiSearch.newInstance()
        mPoiSearch!!.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            // Handles both the keyword searches from afterTextChanged and the city search from
            // onActivityResult. The loading view is hidden first in every case; an error or an
            // empty list shows the empty views and clears the adapter.
            override fun onGetPoiResult(poiResult: PoiResult) {
                loading_layout.setVisibility(View.GONE)
                if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ll_empty_searchpoi.setVisibility(View.VISIBLE)
                    tv_empty_location.setVisibility(View.VISIBLE)
                    sugAdapter!!.setAdapterData(ArrayList<PoiInfo>(), currentLatLng)
                    return
                }
                val poiDetailInfoList = poiResult.allPoi
                if (poiDetailInfoList != null && poiDetailInfoList.size > 0) {
                    ll_empty_searchpoi.setVisibility(View.GONE)
                    tv_empty_location.setVisibility(View.GONE)
                    sugAdapter!!.setAdapterData(poiDetailInfoList, currentLatLng)
                    // Only after a city pick: for example, a pick returns up to 5 hits, the map
                    // jumps to hit 0, and that spot is then reverse-geocoded and labelled.
                    if (isChangeCity) {
                        moveMapToLocation(poiDetailInfoList[0].location)
                    }
                } else {
                    ll_empty_searchpoi.setVisibility(View.VISIBLE)
                    tv_empty_location.setVisibility(View.VISIBLE)
                    sugAdapter!!.setAdapterData(ArrayList<PoiInfo>(), currentLatLng)
                }
            }

            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {}
            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {}
            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {}
        })


        mBaiduMap!!.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            // At drag start the marker and info window hide and the pointer image stands in for
            // them, while the search bar and confirm bar slide out of the way.
            override fun onMapStatusChangeStart(mapStatus: MapStatus?) {
                if (marker != null) {
                    marker!!.setVisible(false)
                }
                mBaiduMap!!.hideInfoWindow()
                if (imgvPointerELM.getVisibility() !== View.VISIBLE) {
                    imgvPointerELM.setVisibility(View.VISIBLE)
                }
                searchView!!.visibility = View.INVISIBLE
                searchView!!.animation = AnimationUtils.loadAnimation(
                    this@PickEnterpriseLocationActivity,
                    R.anim.abc_slide_out_top
                )
                llConfirm!!.visibility = View.INVISIBLE
                llConfirm!!.animation = AnimationUtils.loadAnimation(
                    this@PickEnterpriseLocationActivity,
                    R.anim.abc_slide_out_bottom
                )
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {}
            override fun onMapStatusChange(mapStatus: MapStatus) {}
            // The move end reverses the start: the pointer hides, both bars slide back, the
            // suggestion panel and shade close, and the marker moves to the map's centre target,
            // which is then reverse-geocoded so the label follows where the map stopped.
            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                if (imgvPointerELM.getVisibility() !== View.GONE) {
                    imgvPointerELM.setVisibility(View.GONE)
                }
                searchView!!.setRightTextFocus(true)
                ll_search_result.setVisibility(View.GONE)
                shade.setVisibility(View.GONE)
                searchView!!.visibility = View.VISIBLE
                searchView!!.animation = AnimationUtils.loadAnimation(
                    this@PickEnterpriseLocationActivity,
                    R.anim.abc_slide_in_top
                )
                llConfirm!!.visibility = View.VISIBLE
                llConfirm!!.animation = AnimationUtils.loadAnimation(
                    this@PickEnterpriseLocationActivity,
                    R.anim.abc_slide_in_bottom
                )
                // Null before the first fix, so moves made earlier leave nothing to place.
                if (marker != null) {
                    marker!!.setVisible(true)
                    marker!!.position = mapStatus.target
                }
                if (mCoder != null) {
                    mCoder!!.reverseGeoCode(ReverseGeoCodeOption().location(mapStatus.target))
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()
        mMapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView!!.onPause()
    }

    // Releases the map view, the geocoder and the POI search, and stops the location client.
    override fun onDestroy() {
        super.onDestroy()
        mMapView!!.onDestroy()
        if (mCoder != null) mCoder!!.destroy()
        if (mPoiSearch != null) mPoiSearch!!.destroy()
        if (mLocationClient != null) mLocationClient!!.stop()
    }


    // Opens the suggestion panel with a fading shade whenever the search field gains focus; the
    // two row listeners are set again on each focus, replacing the previous ones.
    override fun onEditTextFocusable() {
        ll_search_result.setVisibility(View.VISIBLE)
        shade.setVisibility(View.VISIBLE)
        shade.animation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in)
        currentposition_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ll_search_result.setVisibility(View.GONE)
                shade.setVisibility(View.GONE)
                searchView!!.clearEditTextFocus()
                hideSoftInput(searchView!!.windowToken)
                searchView!!.setRightTextFocus(true)
                // currentLatLng is set only by the first location fix; before it the map stays.
                if (currentLatLng != null) moveMapToLocation(currentLatLng!!)
            }
        })
        // Closes the panel like the current-position row but leaves the map where it is, so the
        // user picks by panning.
        rl_locate_in_map.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ll_search_result.setVisibility(View.GONE)
                shade.setVisibility(View.GONE)
                searchView!!.clearEditTextFocus()
                hideSoftInput(searchView!!.windowToken)
                searchView!!.setRightTextFocus(true)
            }
        })
    }

    override fun onBackButtonClicked() {
        finish()
    }

    // onActivityResult matches request code 0; the located city is passed as "curCity".
    override fun onRightButtonClicked() {
        val intent = Intent(this, PickCityActivity::class.java)
        intent.putExtra("curCity", city)
        startActivityForResult(intent, 0)
    }

    // Runs on every edit, so each keystroke starts a new search for up to 30 POIs on page 0, and
    // cityLimit(false) also lets hits from outside the city through. An empty query clears the
    // list and shows the entry layout and the empty hint; it does not touch loading_layout, which
    // only the POI callback hides.
    override fun afterTextChanged(s: Editable) {
        if (StringUtils.isEmpty(s.toString())) {
            route_enterlayout.setVisibility(View.VISIBLE)
            sugAdapter!!.setAdapterData(ArrayList<PoiInfo>(), currentLatLng)
            tv_empty_location.setVisibility(View.VISIBLE)
        } else {
            route_enterlayout.setVisibility(View.GONE)
            loading_layout.setVisibility(View.VISIBLE)
            loading_img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rorate_loading))
            mPoiSearch!!.searchInCity(
                PoiCitySearchOption().city(city).cityLimit(false)
                    .keyword(s.toString()).pageNum(0).pageCapacity(30).scope(2)
            )

        }
    }

    // Any query change ends city-pick mode, so later keyword results fill the list without moving
    // the map.
    override fun onQueryChanged(query: String) {
        isChangeCity = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 0 with RESULT_OK and a non-null intent is accepted. PickCityActivity
        // returns its city in "curSelCity".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            val curSelCity = data.getStringExtra("curSelCity")
            searchView!!.setFunctionButtonText(curSelCity)
            searchView!!.setRightTextFocus(true)
            // Set before the search so that the result callback moves the map to the first of up
            // to 5 hits for the fixed keyword, limited to the picked city.
            isChangeCity = true
            mPoiSearch!!.searchInCity(
                PoiCitySearchOption().city(curSelCity).cityLimit(true)
                    .keyword("市政府").pageNum(0).pageCapacity(5).scope(2)
            )
        }
    }

    /**
     * 移动到指定位置
     */
    fun moveMapToLocation(latLng: LatLng) {
        // Zoom 18 is applied each time. The animation fires the map status listener, so the marker
        // then moves to latLng and a reverse geocode follows.
        val statusBuilder = MapStatus.Builder()
        statusBuilder.target(latLng).zoom(18f)
        mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()))

    }

    // Drops the marker onto its position from 100 px above it over 500 ms with a bounce,
    // rebuilding the info window at the moving point on every frame.
    private fun jumpPoint(
        marker: Marker,
        titleContent: String,
        snippetContent: String
    ) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = mBaiduMap!!.projection
        val markerLatlng = marker!!.position
        val markerPoint = proj.toScreenLocation(markerLatlng)
        // A negative y lies above the marker on screen; projecting the shifted pixel back gives
        // the LatLng where the drop starts.
        markerPoint.offset(0, -100) //动画xy方向偏移像素距离
        val startLatLng = proj.fromScreenLocation(markerPoint)
        val duration: Long = 500
        val interpolator: Interpolator = BounceInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // t is the bounce curve of elapsed/500 and the point is t*end + (1-t)*start: at 0
                // ms t is 0 and the point is the raised start; at 500 ms t reaches 1 and the point
                // is the marker's own position.
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude
                val lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude
                val view =
                    View.inflate(this@PickEnterpriseLocationActivity, R.layout.custom_info_window, null)
                val title = view.findViewById<TextView>(R.id.title)
                val snippet = view.findViewById<TextView>(R.id.snippet)
                val mMapLatLng = LatLng(lat, lng)
                // Used when the POI has no name; the snippet is shown as given.
                title.text = "暂未获取到位置信息"
                if (!StringUtils.isEmpty(titleContent)) {
                    title.text = titleContent
                }
                snippet.text = snippetContent
                addressTitle = title.text.toString()
                addressSnippet = snippet.text.toString()
                // Holds "lat,lng" of the current frame, so after the last frame it holds the
                // landing point.
                local = "$lat,$lng"
                mInfoWindow = InfoWindow(view, mMapLatLng, -120)
                marker.setPosition(mMapLatLng)
                mBaiduMap!!.showInfoWindow(mInfoWindow)
                // Frames are re-posted about every 16 ms until t reaches 1.0.
                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * 定位SDK监听函数
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * 定位请求回调函数
         * @param location 定位结果
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return
            }
            val locData = MyLocationData.Builder()
                .accuracy(location.radius) // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude).build()
            mBaiduMap!!.setMyLocationData(locData)
            // Only the first fix centres the map, adds the draggable marker at the device
            // position, records the city and wires the locate and confirm buttons; later fixes
            // only update the position dot.
            if (isFirstLocate) {
                isFirstLocate = false
                currentLatLng = LatLng(location.latitude, location.longitude)
                moveMapToLocation(currentLatLng!!)
                var bdA = BitmapDescriptorFactory.fromResource(R.drawable.enterprise_address)
                var ooA = MarkerOptions().position(currentLatLng).icon(bdA)
                    .zIndex(9).draggable(true) //可拖拽
                marker = mBaiduMap!!.addOverlay(ooA) as Marker
                city = location.city
                searchView!!.setFunctionButtonText(location.city)

                btnLocateMeELM.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        moveMapToLocation(currentLatLng!!)
                    }
                })

                // Returns whatever the last jumpPoint frame stored, so the extras are null if
                // confirm is pressed before any labelled move.
                btnConfirmELM.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent()
                        intent.putExtra("title", addressTitle)
                        intent.putExtra("snippet", addressSnippet)
                        intent.putExtra("local", local)

                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
                // An incoming "local" extra moves the map there, with the move issued after the
                // one to the device position, so an earlier choice is shown again.
                val serviceLocal = getIntent().getStringExtra("local")
                if (!serviceLocal.isNullOrEmpty()) {
                    val list: List<String> = serviceLocal.split(",")
                    // Index 0 is latitude and index 1 longitude, the same "lat,lng" order that
                    // jumpPoint writes into local.
                    val loc = LatLng(list.get(0).toDouble(), list.get(1).toDouble())
                    moveMapToLocation(loc)
                }
            }
        }

    }

}
