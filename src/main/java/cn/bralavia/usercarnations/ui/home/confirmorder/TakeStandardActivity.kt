/*
 * Shows half-load and whole-load price and transport-price figures for one car format: initView
 * fetches the format named by the intent's format_id, and setCarFormat fills the views from the
 * reply.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder

import android.view.View

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CarLengthTypeModel
import kotlinx.android.synthetic.main.activity_take_standard.*

class TakeStandardActivity : BaseActivity<TakeStandardPresenter>(), FeeStandardContract.TakeView {
    override fun setCarFormat(model: CarLengthTypeModel) {
        // e.g. name "A" and longX "4.2" give (A - 4.2米).
        tvName.setText("(${model.name} - ${model.longX}米)")
        tvHalfPrice.setText(model.half_price)
        tvHalfTransPrice.setText(model.half_trans_price)
        tvWholePrice.setText(model.whole_price)
        tvWholeTransPrice.setText(model.whole_trans_price)

    }


    private var format_id: Int = 0
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_take_standard
    }

    override fun initPresenter(): TakeStandardPresenter {
        return TakeStandardPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "搬运费用")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        this.format_id = intent.getIntExtra("format_id", 0)
        // A missing extra reads as 0, and then nothing is requested, so the views keep their
        // layout text.
        if (format_id != 0) {
            mPresenter.getCarFormat(format_id)
        }
    }
}
