package cn.bralavia.usercarnations.ui.mine.collect;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CollectModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Lists, adds and removes favourite drivers (type 1) and logistics companies (type 2).
 */
public class CollectPresenter extends BasePresenter<CollectContract.View> implements CollectContract.Presenter {
    /**
     * null tells the view the list has ended: a failed status, or an empty page after the first.
     * An empty first page is passed on, so the view clears its rows.
     */
    @Override
    public void getCollectList(int p, int num, int type) {
        RetrofitHelper.getInstance().getServer().getCollectList(p, num, type)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<CollectModel>>>() {
                    @Override
                    public void accept(BaseResult<List<CollectModel>> result) throws Exception {
                        List<CollectModel> data = result.getStatus() == 1 ? result.getData() : null;
                        mView.setCollectList(data != null && (p == 1 || !data.isEmpty()) ? data : null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.setCollectList(null);
                    }
                });
    }

    /**
     * The third argument is the company id, as the server's favourite call takes it. The views
     * read the flag of collectSuccess as "was an add", so a successful add reports true.
     */
    @Override
    public void collectFavorite(int driver_id, String driver_mobile, int company_id) {
        RetrofitHelper.getInstance().getServer().collectFavorite(driver_id, driver_mobile, company_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.collectSuccess(-1, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The views pass the row, then the driver id and the company id, one of them 0. A successful
     * removal reports false for that row, which the view then drops.
     */
    @Override
    public void delCollect(int position, int driver_id, int company_id) {
        RetrofitHelper.getInstance().getServer().delCollect(driver_id, company_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.collectSuccess(position, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
