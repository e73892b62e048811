package cn.bralavia.usercarnations.ui.home.confirmorder

import android.content.Intent
import android.view.View
import android.widget.CheckBox

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.NullPresenter

import kotlinx.android.synthetic.main.activity_extra_demand.*

/**
 * 额外需求: each demand is an int flag, 1 when ticked. ConfirmOrderActivity sends its current flags
 * and reads back the same keys.
 */
class ExtraDemandActivity : BaseActivity<NullPresenter>() {

    // Box and extra key, in the order they are shown.
    private val demands by lazy {
        listOf<Pair<CheckBox, String>>(cbCharge to "charge", cbDischarge to "discharge", cbReceipt to "receipt",
                cbReturn to "return", cbPhoto to "need_photo", cbTrans to "need_trans")
    }

    override fun getActivityLayoutID(): Int = R.layout.activity_extra_demand

    override fun initPresenter(): NullPresenter = NullPresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "额外需求")
        setLeftToolbarOnClickListener(View.OnClickListener { finish() })
        demands.forEach { (box, key) -> box.isChecked = intent.getIntExtra(key, 0) != 0 }
        // The handling standard of the car format being ordered; a logistics order has none.
        val formatId = intent.getIntExtra("format_id", 0)
        tvTakeStandard.visibility = if (formatId == 0) View.GONE else View.VISIBLE
        tvTakeStandard.setOnClickListener {
            startActivity(Intent(this, TakeStandardActivity::class.java).putExtra("format_id", formatId))
        }
        btnSubmit.setOnClickListener {
            val data = Intent()
            demands.forEach { (box, key) -> data.putExtra(key, if (box.isChecked) 1 else 0) }
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
