/*
 * Sends a save with an optional id, a name and an address. It toasts the server's message, then
 * tells the view saveSuccess; an error runs an empty handler.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import cn.bralavia.usercarnations.api.RetrofitHelper
import cn.bralavia.usercarnations.api.RxSchedulers
import cn.bralavia.usercarnations.base.BasePresenter

import com.blankj.utilcode.util.ToastUtils

class EditCommonPathPresenter : BasePresenter<PathManagerContract.EditPathView>(), PathManagerContract.EditPathPresenter {

    override fun save(id: String?, address: String, name: String) {
        RetrofitHelper.getInstance().server.save(id, address, name)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView!!.bindToLife())
                .subscribe({ result ->
                    ToastUtils.showShort(result.errmsg)
                    mView!!.saveSuccess()

                }, { })
    }
}
