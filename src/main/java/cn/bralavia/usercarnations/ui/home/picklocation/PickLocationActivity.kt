/*
 * Lets the user choose an address by panning a Baidu map under a fixed pointer, then returns that
 * address to the launching screen. initView reads the intent extras, starts device location, and
 * creates the geocoder and POI search. The first location fix centres the map, records the city
 * and wires the locate-me and confirm buttons. Each time a pan ends, the map centre is
 * reverse-geocoded and jumpPoint stores the title, snippet, city and coordinates that confirm
 * later writes onto the launching intent. Search text runs a POI city search, and tapping a result
 * moves the map, which runs the same reverse-geocode path.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.ui.adapter.SuperSearchResultAdapter
import cn.bralavia.usercarnations.widget.CustomSearchView
import cn.bralavia.usercarnations.widget.RoundImageView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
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
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_pick_location.*

class PickLocationActivity : BaseActivity<PickLocationPresenter>(), PickLocationContract.View, CustomSearchView.CustomSearchViewListener {

    // Created and started in initView and stopped in onDestroy; it delivers fixes to
    // MyLocationListener.
    private var mLocationClient: LocationClient? = null
    // Only the first fix centres the map, sets city and wires the buttons; later fixes only update
    // the location layer.
    private var isFirstLocate = true
    // Stays null until the first fix and is passed to the adapter with every result list,
    // including empty ones.
    private var currentLatLng: LatLng? = null
    // Assigned only from the first fix and used as the city for typed keyword searches; a city
    // picked in PickCityActivity does not change it.
    private var city: String? = null
    // The value "send" selects the start hint and icon; any other value, including null, selects
    // the destination ones.
    private var type: String? = null
    private var tag: Int? = null

    // The launching intent, reused as the result: confirm adds the address extras to it and passes
    // it to setResult.
    var addressIntent: Intent? = null


    private var mBaiduMap: BaiduMap? = null
    private var mCoder: GeoCoder? = null
    private var mPoiSearch: PoiSearch? = null
    // The map centre when the last pan finished; jumpPoint reads it to build local, so it must be
    // set before the reverse geocode is sent.
    private var markerLatlng: LatLng? = null

    // addressTitle, addressSnippet, cityDetail and local are all filled by jumpPoint; confirm
    // refuses to return until cityDetail and local are non-null.
    var addressTitle: String? = null
    var addressSnippet: String? = null
    var cityDetail: String? = null
    var local: String? = null

    // True after a city is picked, so the next POI result recentres the map; onQueryChanged resets
    // it so typed searches leave the map in place.
    private var isChangeCity = false
    private var sugAdapter: SuperSearchResultAdapter? = null

    override fun getActivityLayoutID() = R.layout.activity_pick_location

    override fun initPresenter(): PickLocationPresenter {
        return PickLocationPresenter()
    }

    override fun initView() {
        setToolbarVisibility(View.GONE)
        addressIntent = intent
        type = addressIntent!!.getStringExtra("type")
        tag = addressIntent!!.getIntExtra("tag", 0)
        val isAdd = addressIntent!!.getBooleanExtra("add", false)
        // When the caller passes add=true, the common-route entry is hidden.
        if (isAdd) {
            findViewById<RelativeLayout>(R.id.commonroute_layout).visibility = View.GONE
        }
        searchView.setCustomSearchViewListener(this)
        if (type == "send") {
            searchView.editSearch!!.hint = "从哪儿发货"
            findViewById<ImageView>(R.id.imgvPointerELM).setImageResource(R.mipmap.ic_map_start)
        } else {
            searchView.editSearch!!.hint = "货物发到哪儿"
            findViewById<ImageView>(R.id.imgvPointerELM).setImageResource(R.mipmap.ic_map_dest)
        }
        //获取百度地图对象
        mBaiduMap = mMapView.map
        mMapView.showZoomControls(false)
        //显示开启定位图层
        mBaiduMap!!.isMyLocationEnabled = true
        //声明LocationClient类

        mLocationClient = LocationClient(this)
        //配置定位SDK各配置参数
        val option = LocationClientOption()
        // GPS on, bd09ll coordinates to match the Baidu map, and address data requested so that
        // location.city is filled for the first fix.
        option.setOpenGps(true)
        option.setCoorType("bd09ll")
        option.setIsNeedAddress(true)
        mLocationClient!!.locOption = option

        //注册监听函数
        val myLocationListener = MyLocationListener()
        mLocationClient!!.registerLocationListener(myLocationListener)
        //启动定位
        mLocationClient!!.start()

        sugAdapter = SuperSearchResultAdapter(this, mutableListOf())
        list_result.adapter = sugAdapter
        // Items are PoiInfo; moving the map fires onMapStatusChangeFinish, which reverse-geocodes
        // the new centre and updates the address fields.
        list_result.setOnItemClickListener { parent, view, position, id ->
            val poiInfo = sugAdapter!!.adapterData[position] as PoiInfo
            moveMapToLocation(poiInfo.location)
        }

        mCoder = GeoCoder.newInstance()
        mCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult) {
                return
            }

            // Errors are only logged, and a result with no POIs changes nothing, so the title
            // keeps its loading text; otherwise the first POI name becomes the title and
            // "province,city" becomes cityDetail.
            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                if (reverseGeoCodeResult != null) {
                    if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        Log.i("location", "没有找到检索结果 ")
                    } else if (reverseGeoCodeResult.poiList != null && reverseGeoCodeResult.poiList
                                    .size > 0) {
                        val address = reverseGeoCodeResult.address
                        jumpPoint(reverseGeoCodeResult.poiList[0].name,
                                address,
                                reverseGeoCodeResult.addressDetail.province + "," + reverseGeoCodeResult.addressDetail.city)
                    }
                }
            }

        })

        mPoiSearch = PoiSearch.newInstance()
        mPoiSearch!!.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult?) {
            }

            // Hides the spinner first; an error or an empty list clears the adapter and shows the
            // empty-state views.
            override fun onGetPoiResult(poiResult: PoiResult) {
                loading_layout.setVisibility(View.GONE);
                if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    ll_empty_searchpoi.setVisibility(View.VISIBLE);
                    tv_empty_location.setVisibility(View.VISIBLE);
                    sugAdapter!!.setAdapterData(ArrayList(), currentLatLng);
                    return
                }

                var poiDetailInfoList = poiResult.allPoi

                if (poiDetailInfoList == null || poiDetailInfoList.isEmpty()) {
                    ll_empty_searchpoi.setVisibility(View.VISIBLE)
                    tv_empty_location.setVisibility(View.VISIBLE)
                    sugAdapter!!.setAdapterData(ArrayList(), currentLatLng)
                } else {
                    ll_empty_searchpoi.setVisibility(View.GONE)
                    tv_empty_location.setVisibility(View.GONE)
                    sugAdapter!!.setAdapterData(poiDetailInfoList, currentLatLng)
                    // After a city pick, the map centres on the first result, for example the
                    // first of up to five matches in the chosen city.
                    if (isChangeCity) {
                        moveMapToLocation(poiDetailInfoList[0].location)
                    }
                }
            }

            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult?) {
            }

            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
            }

        })

        mBaiduMap!!.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {

            // Shows loading text and hides the search bar and confirm row while a pan is in
            // progress, so the previous address cannot be confirmed mid-move.
            override fun onMapStatusChangeStart(mapStatus: MapStatus?) {
                tvTitle.text = "正在加载中..."
                tvSnippet.text = "请稍候..."
                searchView.visibility = View.INVISIBLE
                llConfirm.visibility = View.INVISIBLE
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {

            }

            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {

                searchView.setRightTextFocus(true)

                ll_search_result.setVisibility(View.GONE);
                shade.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE)
                llConfirm.visibility = View.VISIBLE

                // Stored before the reverse geocode is sent, so jumpPoint pairs the returned
                // address with the same coordinates.
                markerLatlng = mapStatus.target
                mCoder?.reverseGeoCode(ReverseGeoCodeOption()
                        .location(mapStatus.target))
            }

            override fun onMapStatusChange(mapStatus: MapStatus) {

            }
        }
        )

    }


    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    // Releases the map view, geocoder, POI search and location client; each null check covers a
    // release that happens before initView has run.
    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
        if (mCoder != null) {
            mCoder!!.destroy()
        }
        if (mPoiSearch != null) {
            mPoiSearch!!.destroy()
        }
        if (mLocationClient != null) {
            mLocationClient!!.stop()
        }
    }


    // Empty text clears the result list and shows the route entry; any other text starts a spinner
    // and searches page 0 of up to 30 results in the city from the first fix, without limiting
    // results to that city.
    override fun afterTextChanged(editable: Editable) {
        if (StringUtils.isEmpty(editable.toString())) {

            route_enterlayout.setVisibility(View.VISIBLE)
            sugAdapter!!.setAdapterData(ArrayList(), currentLatLng)
            tv_empty_location.setVisibility(View.VISIBLE)

        } else {
            route_enterlayout.setVisibility(View.GONE)
            loading_layout.setVisibility(View.VISIBLE)
            loading_img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rorate_loading))

            mPoiSearch!!.searchInCity(PoiCitySearchOption()
                    .city(city)
                    .cityLimit(false)
                    .keyword(editable.toString())
                    .pageNum(0).pageCapacity(30).scope(2))
        }
    }

    override fun onBackButtonClicked() {
        finish()
    }

    // The three click handlers are re-assigned on every focus; each closes the result panel,
    // clears focus and hides the keyboard before doing its own action.
    override fun onEditTextFocusable() {

        ll_search_result.setVisibility(View.VISIBLE)

        shade.setVisibility(View.VISIBLE)

        shade.animation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in)

        currentposition_layout.setOnClickListener {
            ll_search_result.setVisibility(View.GONE)
            shade.setVisibility(View.GONE)
            searchView.clearEditTextFocus()
            hideSoftInput(searchView.windowToken)
            searchView.setRightTextFocus(true)
            // Before the first location fix there is no current position to move to.
            currentLatLng?.let { moveMapToLocation(it) }
        }

        // Opens the common routes screen in choose mode under request code 99; its result is
        // forwarded unchanged in onActivityResult.
        commonroute_layout.setOnClickListener {
            ll_search_result.setVisibility(View.GONE)
            shade.setVisibility(View.GONE)
            searchView.clearEditTextFocus()
            hideSoftInput(searchView.windowToken)
            searchView.setRightTextFocus(true)
            val intent = Intent(this@PickLocationActivity, CommonPathActivity::class.java)
            intent.putExtra("choose", true)
            startActivityForResult(intent, 99)
        }

        // Only closes the panel, leaving the user to pan the map by hand.
        rl_locate_in_map.setOnClickListener {
            ll_search_result.setVisibility(View.GONE)
            shade.setVisibility(View.GONE)
            searchView.clearEditTextFocus()
            hideSoftInput(searchView.windowToken)
            searchView.setRightTextFocus(true)
        }
    }

    override fun onQueryChanged(str: String) {
        isChangeCity = false
    }

    // Request code 0 returns the chosen city as curSelCity.
    override fun onRightButtonClicked() {
        val intent = Intent(this, PickCityActivity::class.java)
        intent.putExtra("curCity", city)
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            0 -> {
                val curSelCity = data.getStringExtra("curSelCity")
                searchView.setFunctionButtonText(curSelCity)
                searchView.setRightTextFocus(true)
                isChangeCity = true
                // Searches a fixed keyword limited to the picked city, at most five hits;
                // isChangeCity makes the result recentre the map.
                mPoiSearch!!.searchInCity(PoiCitySearchOption()
                        .city(curSelCity)
                        .cityLimit(true)
                        .keyword("市政府")
                        .pageNum(0).pageCapacity(5).scope(2))
            }
            99 -> {
                // Passes the common-route data back to this screen's caller as-is, skipping the
                // map pick.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    // Zoom 18 is fixed; the animation ends in onMapStatusChangeFinish, so every call here leads to
    // a reverse geocode and a new address.
    fun moveMapToLocation(latLng: LatLng) {
        val builder = MapStatus.Builder()
        builder.target(latLng).zoom(18f)
        mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    // The title falls back to a fixed message when the POI name is empty. local concatenates
    // latitude, a comma and longitude, e.g. 39.9 and 116.4 give "39.9,116.4". markerLatlng is
    // non-null here because the pan-finish handler sets it before requesting the geocode.
    private fun jumpPoint(titleContent: String, snippetContent: String, cityDetails: String) {
        val down = TranslateAnimation(0f, 0f, -100f, 0f)
        down.fillAfter = true
        down.interpolator = BounceInterpolator()
        down.duration = 500
        tvTitle.text = "暂未获取到位置信息"
        if (!StringUtils.isEmpty(titleContent)) tvTitle.text = titleContent
        tvSnippet.setText(snippetContent)
        // The stored values are read back from the views, so addressTitle holds the fallback text
        // whenever the name was empty.
        addressTitle = tvTitle.getText().toString()
        addressSnippet = tvSnippet.getText().toString()
        cityDetail = cityDetails
        local = "" + markerLatlng!!.latitude + ',' + markerLatlng!!.longitude
    }

    //定位监听
    inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * Each fix feeds the blue-dot layer with accuracy and direction; a null location is
         * ignored.
         */
        override fun onReceiveLocation(location: BDLocation?) {

            if (location != null && mMapView != null) {
                val locData = MyLocationData.Builder().accuracy(location.radius).direction(location.direction).latitude(location.latitude).longitude(location.longitude).build()

                mBaiduMap!!.setMyLocationData(locData)
                if (isFirstLocate) {
                    isFirstLocate = false
                    // currentLatLng is fixed at the first fix and is not refreshed by later ones,
                    // so locate-me always returns to this point.
                    currentLatLng = LatLng(location.latitude, location.longitude)

                    moveMapToLocation(currentLatLng!!)
                    city = location.city
                    searchView.setFunctionButtonText(location.city)

                    // Both buttons get handlers only here, so before the first fix they do
                    // nothing.
                    findViewById<RoundImageView>(R.id.btnLocateMeELM).setOnClickListener {
                        moveMapToLocation(currentLatLng!!)
                    }
                    findViewById<Button>(R.id.btnConfirmELM).setOnClickListener {
                        // Confirm succeeds only after at least one reverse geocode has produced
                        // POIs; otherwise it shows a toast and stays open.
                        if (cityDetail != null && local != null) {
                            addressIntent!!.putExtra("title", addressTitle)
                            addressIntent!!.putExtra("snippet", addressSnippet)
                            addressIntent!!.putExtra("local", local)
                            addressIntent!!.putExtra("city", cityDetail)
                            setResult(Activity.RESULT_OK, addressIntent)
                            finish()
                        } else {
                            ToastUtils.showShort("暂未获取到位置信息")
                        }
                    }
                }
            }
        }
    }
}
