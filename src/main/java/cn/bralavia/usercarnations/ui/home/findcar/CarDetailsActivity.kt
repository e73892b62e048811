/*
 * Shows a car type's pictures in an auto-playing banner: initView requests the type named by the
 * "id" extra, and setCarType loads the reply's thumbs into the banner.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CarTypeDetailsModel
import cn.bralavia.usercarnations.utils.CustomImageLoader
import kotlinx.android.synthetic.main.activity_car_details.*

import com.youth.banner.Transformer

class CarDetailsActivity : BaseActivity<CarDetailsPresenter>(), CarDetailsContract.View {

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_car_details
    }

    override fun initPresenter(): CarDetailsPresenter {
        return CarDetailsPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "车辆详情")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        // A missing extra is sent as id 0.
        val id = intent.getIntExtra("id", 0)
        mPresenter.getCarType(id)
    }

    override fun setCarType(model: CarTypeDetailsModel) {
        // Every option and the image list are set before start, which is called last; pictures
        // change every 2000 ms.
        banner.setBannerStyle(1)
        banner.setImageLoader(CustomImageLoader())
        banner.setImages(model.thumbs)
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        banner.setDelayTime(2000)
        banner.setIndicatorGravity(6)
        banner.start()
    }
}
