/*
 * Sends the delete and paged-list requests through the shared Retrofit server on RxSchedulers'
 * threads, bound to the view's lifecycle. It passes each outcome to PathManagerContract.View,
 * which reloads after deletes and fills the list.
 */
package cn.bralavia.usercarnations.ui.home.picklocation

import cn.bralavia.usercarnations.api.RetrofitHelper
import cn.bralavia.usercarnations.api.RxSchedulers
import cn.bralavia.usercarnations.base.BasePresenter

import com.blankj.utilcode.util.ToastUtils

class CommonPathPresenter : BasePresenter<PathManagerContract.View>(), PathManagerContract.Presenter {
    override fun deleteAddress(id: Int) {
        RetrofitHelper.getInstance().server.deleteAddress(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView!!.bindToLife())
                .subscribe({ result ->
                    ToastUtils.showShort(result.errmsg)
                    // The view reloads after both a successful and a failed delete, so the list
                    // matches the server either way.
                    mView!!.deleteSuccess()

                }, {
                    ToastUtils.showShort(it.message)
                    mView!!.deleteSuccess()
                })
    }

    /**
     * p is the one-based page and num the page size; any status other than 1, or a failed request,
     * reaches the view as null.
     */
    override fun getCommonPathList(p: Int, num: Int) {
        RetrofitHelper.getInstance().server.getAddressList(p, num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView!!.bindToLife())
                .subscribe({ result ->
                    if (result.status == 1) {
                        mView!!.setCommonPathList(result.data)
                    } else {
                        mView!!.setCommonPathList(null)
                    }
                }, { mView!!.setCommonPathList(null) })
    }

}
