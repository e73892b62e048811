/*
 * Shows one image full screen, loaded by Glide from the "url" intent extra, with the toolbar
 * hidden. Tapping the image closes the screen through ActivityCompat.finishAfterTransition, which
 * plays any shared-element exit transition before finishing.
 */
package cn.bralavia.usercarnations.ui.order.orderdetails

import android.app.Activity
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter

import com.bumptech.glide.Glide

class ShowImageActivity : BaseActivity<NullPresenter>() {
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_show_image
    }

    override fun initPresenter(): NullPresenter {
        return NullPresenter()
    }

    override fun initView() {
        setToolbarVisibility(View.GONE)
        val url = intent.getStringExtra("url")
        Glide.with(this)
            .load(url)
            .into(findViewById<ImageView>(R.id.image))
        findViewById<ImageView>(R.id.image).setOnClickListener { ActivityCompat.finishAfterTransition(this@ShowImageActivity) }
    }

}
