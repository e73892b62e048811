/*
 * Shows one logistics company's details and a preview of its first two reviews, and lets the user
 * favourite the company, call it, or pick it. initView sends both requests for the id from the
 * intent. setLogisticsDetails fills the views and attaches every handler that needs the loaded
 * model. The favourite checkbox changes its label at once, and collectSuccess reverses it if the
 * request reports failure. Picking the company returns its id to the caller as "order_company"
 * with RESULT_OK.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.CompanyAssessModel
import cn.bralavia.usercarnations.model.LogisticsModel
import cn.bralavia.usercarnations.widget.RoundImageView
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_logistics_details.*

class LogisticsDetailsActivity : BaseActivity<LogisticsDetailsPresenter>(), LogisticsDetailsContract.View {
    override fun getActivityLayoutID(): Int {
        return R.layout.activity_logistics_details
    }

    override fun initPresenter(): LogisticsDetailsPresenter {
        return LogisticsDetailsPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "物流公司详情")
        setLeftToolbarOnClickListener(View.OnClickListener {
            finish()
        })

        val id = intent.getIntExtra("id", 0)
        mPresenter.getLogisticsDetails(id)
        // Page 1 with size 2 gives a short preview. tvMore opens LogisticsAssessActivity with the
        // same id for the full list.
        mPresenter.getCompanyAssess(id, 1, 2)
        tvMore.setOnClickListener {
            var intent = Intent(this, LogisticsAssessActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        }

    }

    override fun setLogisticsDetails(model: LogisticsModel) {
        tvName.text = model.name
        tvDescribe.text = model.describe
        tvNickName.text = model.contact
        tvTelephone.text = model.telephone
        tvService.text = "服务数：${model.service}"
        tvAssess.text = "评价数：${model.assess}"
        rbStar.rating = model.star

        // The initial checked state is set before the listener below is attached, so it sends no
        // request.
        if (model.isIs_favorite) {
            cbCollect.isChecked = true
            cbCollect.text = "取消收藏"
        } else {
            cbCollect.isChecked = false
            cbCollect.text = "收藏公司"

        }
        // Setting isChecked in code also fires this listener. The isPressed check makes only a
        // real tap send a favourite or remove request.
        cbCollect.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    cbCollect.text = "取消收藏"
                    mPresenter.collectFavorite(0, null, model.id)
                } else {
                    cbCollect.text = "收藏公司"
                    mPresenter.delCollect(0, model.id)
                }
            }
        }
        btnCallMobile.setOnClickListener {
            // requestEach emits one result per permission asked for; only a grant places the call,
            // and a denial does nothing.
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    // ACTION_CALL places the call directly rather than opening the dialer, so it
                    // needs the CALL_PHONE permission, asked for here.
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + model.mobile)
                    startActivity(intent)
                }
            }
        }
        // Same permission flow as the button above, but it dials model.telephone instead of
        // model.mobile.
        btnCallTelephone.setOnClickListener {
            RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe { permission ->
                if (permission.granted) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    intent.data = Uri.parse("tel:" + model.telephone)
                    startActivity(intent)
                }
            }
        }
        // Returns the id under the same "order_company" key that SearchLogisticsActivity uses for
        // its result.
        btnOk.setOnClickListener {
            val intent = Intent()
            intent.putExtra("order_company", model.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    // On failure both the label and the checked state are flipped back. For example, a tap checks
    // the box and shows "取消收藏". If the request fails, isChecked is still true, so the label
    // becomes "收藏公司" and the box unchecks.
    override fun collectSuccess(isSuccess: Boolean) {
        if (!isSuccess) {
            if (cbCollect.isChecked) {
                cbCollect.text = "收藏公司"
            } else {
                cbCollect.text = "取消收藏"
            }
            cbCollect.isChecked = !cbCollect.isChecked
        }
    }

    // Each call appends rows to llAssessContainer without removing existing ones, so repeated
    // calls add up. A null list adds nothing.
    override fun setCompanyAssess(data: MutableList<CompanyAssessModel>?) {
        if (data != null) {
            for (assess in data) {
                val itemView = View.inflate(this, R.layout.item_logistics_comment_recycle_layout, null)
                val tvNickName: TextView = itemView.findViewById(R.id.tvNickName)
                val tvContent: TextView = itemView.findViewById(R.id.tvContent)
                val tvCreateTime: TextView = itemView.findViewById(R.id.tvCreateTime)
                val ivIcon: RoundImageView = itemView.findViewById(R.id.ivIcon)
                tvContent.text = assess.content
                tvNickName.text = assess.nickname
                tvCreateTime.text = assess.create_time
                // The avatar is loaded only when the string is non-empty; otherwise the row keeps
                // whatever icon its layout gives it.
                if (assess.avatar.isNotEmpty()){
                    Glide.with(this).load(assess.avatar).into(ivIcon)
                }
                llAssessContainer.addView(itemView)
            }
        }
    }
}
