/*
 * Lists logistics companies and lets the user pick one before moving on to order confirmation. The
 * intent that started this activity is kept in newIntent and redirected, extras included, to
 * ConfirmOrderActivity with an order_company extra. This happens whether the company was ticked in
 * the list, chosen on the detail screen (request 11) or chosen from a search (request 12). The
 * adapter starts empty and is filled when the presenter calls setCompanyList, and the next
 * button's label follows the adapter's selection state.
 */
package cn.bralavia.usercarnations.ui.home.findcar

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.model.FindLogisticsModel
import cn.bralavia.usercarnations.ui.adapter.LogisticsRecyclerViewAdapter
import cn.bralavia.usercarnations.ui.home.confirmorder.ConfirmOrderActivity
import cn.bralavia.usercarnations.widget.RecycleViewDivider

import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_find_logistics.*

class FindLogisticsActivity : BaseActivity<FindLogisticsPresenter>(), FindLogisticsContract.LogisticsView {

    private lateinit var adapter: LogisticsRecyclerViewAdapter
    // Set in initView before any click can happen; each redirect changes this same intent object
    // through setClass and putExtra.
    private var newIntent: Intent? = null

    override fun getActivityLayoutID(): Int {
        return R.layout.activity_find_logistics
    }

    override fun initPresenter(): FindLogisticsPresenter {
        return FindLogisticsPresenter()
    }

    override fun initView() {
        setToolbarLayout(R.mipmap.back, "货运选择")
        setLeftToolbarOnClickListener() {
            finish()
        }

        newIntent = intent
        mPresenter.getCompanyList(1, null, 1, 10)
        adapter = LogisticsRecyclerViewAdapter(this, null)
        logisticsRecyclerView.setLayoutManager(LinearLayoutManager(this))
        logisticsRecyclerView.setAdapter(adapter)
        logisticsRecyclerView.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.VERTICAL))
        adapter.setOnItemClickListener(object : LogisticsRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(id: Int) {
                val intent = Intent(this@FindLogisticsActivity, LogisticsDetailsActivity::class.java)
                intent.putExtra("id", id)
                startActivityForResult(intent, 11)
            }

            // A selection shows the next-step label, and clearing it shows the grab-order label;
            // while selected, the text is only rewritten if it differs.
            override fun onSelectChange(isSelected: Boolean) {
                if (isSelected && btnNext.text.toString() != "下一步") {
                    btnNext.text = "下一步"
                } else if (!isSelected) {
                    btnNext.text = "采用抢单模式"
                }
            }

        })
        btnNext.setOnClickListener() {
            newIntent!!.setClass(this, ConfirmOrderActivity::class.java)
            // order_company is whatever id the adapter reports as checked at the moment of the
            // click.
            newIntent!!.putExtra("order_company", adapter.getCheckedId())
            startActivity(newIntent)
        }
        btnSubmit.setOnClickListener() {
            val searchName = searchContentEt.text.toString()
            // Only an empty box is rejected, so whitespace alone is still sent as keywords.
            if (searchName.length == 0) {
                ToastUtils.showShort("请输入物流公司名称")
            } else {
                val intent = Intent(this@FindLogisticsActivity, SearchLogisticsActivity::class.java)
                intent.putExtra("keywords", searchName)
                startActivityForResult(intent, 12)
            }
        }
    }

    override fun setCompanyList(datas: List<FindLogisticsModel>?) {
        // Replaces the list contents; the adapter was created with no data in initView.
        adapter.setData(datas)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results without data, are ignored and the user stays on this list.
        if (data == null || resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            11 -> {
                // A missing extra yields 0, which is forwarded as the company id like any other;
                // both request codes forward their result the same way.
                val companyId = data.getIntExtra("order_company", 0)
                newIntent!!.setClass(this, ConfirmOrderActivity::class.java)
                newIntent!!.putExtra("order_company", companyId)
                startActivity(newIntent)
            }
            12 -> {
                val companyId = data.getIntExtra("order_company", 0)
                newIntent!!.setClass(this, ConfirmOrderActivity::class.java)
                newIntent!!.putExtra("order_company", companyId)
                startActivity(newIntent)
            }
        }
    }
}
