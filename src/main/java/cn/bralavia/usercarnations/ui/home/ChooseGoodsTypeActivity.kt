/*
 * Lets the user pick a goods type, either typed into a search box or tapped in one of two grids,
 * and returns it to the caller as the "goodsType" result extra. Typed types are kept as a history
 * list in shared preferences under the same key, and the common grid is filled when the presenter
 * calls setGoodsType. Confirming in the dialog also bumps a per-name click counter in the local
 * database before the activity finishes.
 */
package cn.bralavia.usercarnations.ui.home

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListAdapter

import cn.bralavia.usercarnations.R
import cn.bralavia.usercarnations.base.BaseActivity
import cn.bralavia.usercarnations.base.MyApplication
import cn.bralavia.usercarnations.model.CommonTypeBean
import cn.bralavia.usercarnations.model.CommonTypeBeanDao
import cn.bralavia.usercarnations.model.DaoSession
import cn.bralavia.usercarnations.ui.adapter.GoodsTypeGridViewAdapter
import cn.bralavia.usercarnations.widget.ScrollWithGridView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

class ChooseGoodsTypeActivity : BaseActivity<ChooseGoodsTypePresenter>(), ChooseGoodsTypeContract.View {


    /**
     * Both adapters route taps to showSetTypeDialog with isSystem true, so picking from a grid
     * never adds to the history.
     */
    private var commonAdapter: GoodsTypeGridViewAdapter? = null
    private var historyAdapter: GoodsTypeGridViewAdapter? = null
    private var historyList: MutableList<String>? = null
    private var daoSessions: DaoSession? = null
    private var clickNumList: HashMap<String, Int>? = null

    override fun getActivityLayoutID() = R.layout.activity_choose_goods_type

    override fun initPresenter() = ChooseGoodsTypePresenter()

    override fun initView() {
        setToolbarLayout(R.mipmap.left, "选择货物类别")

        setLeftToolbarOnClickListener {
            this@ChooseGoodsTypeActivity.finish()
        }

        // Restored from the set that showSetTypeDialog saves.
        historyList = SPUtils.getInstance().getStringSet("goodsType").toMutableList()

        daoSessions = (application as MyApplication).daoSession

        if (historyList == null) {
            historyList = ArrayList<String>()
        }

        val commonList = ArrayList<String>()
        // The answer arrives in setGoodsType, which dereferences commonAdapter, so the adapter
        // must be assigned before that callback runs.
        mPresenter.getGoodsType()

        findViewById<ImageView>(R.id.btnSubmit).setOnClickListener {
            // Trimmed so input of only spaces counts as empty and shows the toast instead of the
            // dialog.
            val type = findViewById<EditText>(R.id.searchContentEt).text.toString().trim()
            if (StringUtils.isEmpty(type)) {
                ToastUtils.showShort("请填写货物类别")
            } else {
                showSetTypeDialog(type, false)
            }
        }

        historyAdapter = GoodsTypeGridViewAdapter(this@ChooseGoodsTypeActivity, historyList as MutableList<String>)

        historyAdapter!!.setGoodsTypeListener(object : GoodsTypeGridViewAdapter.IGoodsTypeListener {
            override fun onItemOnClickListener(type: String) {
                showSetTypeDialog(type, true)
            }
        })

        findViewById<ScrollWithGridView>(R.id.historyGoodsTypeGridView).adapter = historyAdapter
        commonAdapter = GoodsTypeGridViewAdapter(this@ChooseGoodsTypeActivity, commonList)

        commonAdapter!!.setGoodsTypeListener(object : GoodsTypeGridViewAdapter.IGoodsTypeListener {
            override fun onItemOnClickListener(type: String) {
                showSetTypeDialog(type, true)
            }
        })

        findViewById<ScrollWithGridView>(R.id.commonGoodsTypeGridView).adapter = commonAdapter

    }

    /**
     * Presenter callback that hands the loaded common types to the common grid's adapter.
     */
    override fun setGoodsType(datas: List<String>?) {
        commonAdapter!!.setData(datas)
    }

    /**
     * isSystem is true for types picked from a grid and false for typed input; only typed input is
     * appended to the history.
     */
    private fun showSetTypeDialog(type: String, isSystem: Boolean) {
        val builder = AlertDialog.Builder(this@ChooseGoodsTypeActivity)
        builder.setTitle("提示")
        builder.setMessage("是否设置 $type 为您的当前货物类别？")
        builder.setPositiveButton("确定") { dialog, which ->
            dialog.dismiss()
            if (!isSystem) {

                // keep at most 20 history entries, dropping the oldest
                if (historyList!!.size >= 20) {
                    historyList!!.removeAt(0)
                }

                historyList!!.add(type)

                // Saved as a set, so repeated types collapse to one stored entry.
                SPUtils.getInstance().put("goodsType", historyList!!.toMutableSet())
            }

            // Counts picks per type name: a name with no row is inserted with click 1, otherwise
            // the first matching row goes up by one, so 3 becomes 4.
            daoSessions!!.let {
                val typeBeanList = it.commonTypeBeanDao.queryBuilder()
                        .where(CommonTypeBeanDao.Properties.Name.eq(type))
                        .list()
                if (typeBeanList == null || typeBeanList.size == 0) {
                    val typeBean = CommonTypeBean()
                    typeBean.name = type
                    typeBean.click = 1
                    it.commonTypeBeanDao.insert(typeBean)
                } else {
                    typeBeanList[0].click = typeBeanList[0].click + 1
                    it.commonTypeBeanDao.update(typeBeanList[0])
                }
            }
            // The caller reads the chosen type from the "goodsType" extra under RESULT_OK; the
            // cancel button only dismisses the dialog and leaves this screen open.
            val intent = Intent()
            intent.putExtra("goodsType", type)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        builder.setNegativeButton("取消") { dialog, which ->
            dialog.dismiss()
        }
        builder.create().show()
    }

}
