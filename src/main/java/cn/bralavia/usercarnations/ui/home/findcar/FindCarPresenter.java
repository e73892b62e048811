/*
 * Backs the find-car screen with three server requests: car types, drivers for a type and format,
 * and car formats for an id and length string. Each chain reads mView's bindToLife transformer
 * when built, so a view must be attached first. No success path checks the response status; data
 * is forwarded as returned, and errors toast the throwable's message.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;
import cn.bralavia.usercarnations.model.FindCarDriverModel;
import cn.bralavia.usercarnations.model.FindCarModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class FindCarPresenter extends BasePresenter<FindCarContract.CarView> implements FindCarContract.CarPresenter {

    private static final String TAG = "FindCarPresenter";

    @Override
    public void getCarTypeList() {
        RetrofitHelper.getInstance()
                .getServer()
                .getCarTypeList()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<FindCarModel>>>() {
                    @Override
                    public void accept(BaseResult<List<FindCarModel>> result) throws Exception {
                        // A non-1 status still reaches the view, with whatever getData holds for
                        // that response.
                        mView.setCarTypeList(result.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only this error path calls hideLoading; the success path above does not.
                        mView.hideLoading();
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getCarList(String typeId, final String typeName, String formatId) {
        RetrofitHelper.getInstance()
                .getServer()
                .getCarList(typeId, formatId)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<FindCarDriverModel>>>() {
                    @Override
                    public void accept(BaseResult<List<FindCarDriverModel>> result) throws Exception {
                        // A null typeId becomes an empty string, so getCarList(null, "Van", f)
                        // ends in setCarList("", "Van", drivers); typeName passes through as is.
                        // typeId is captured without final, so it must stay effectively final or
                        // this stops compiling.
                        mView.setCarList(typeId == null ? "" : typeId, typeName, result.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The drivers shown for the previous type or format are cleared.
                        mView.setCarList(typeId == null ? "" : typeId, typeName, null);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getCarFormatsList(int id, String longX, final int type) {
        // type is not sent to the server; it only returns with the formats, so
        // getCarFormatsList(3, "4.2", 1) ends in setCarFormatsList(1, formats).
        RetrofitHelper.getInstance()
                .getServer()
                .getCarFormats(id, longX)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<CarLengthTypeModel>>>() {
                    @Override
                    public void accept(BaseResult<List<CarLengthTypeModel>> result) throws Exception {
                        mView.setCarFormatsList(type, result.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike getCarList's failure path, the view's list is not reset here;
                        // only the loading state and a toast change.
                        mView.hideLoading();
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
