/*
 * Declares the city picker's contract. loadTotalCityList takes an Android Context, and the view
 * receives the result in one loadTotalCityListComplete call as three separate CityEntity lists:
 * hot, common and address.
 */
package cn.bralavia.usercarnations.ui.home.picklocation;

import android.content.Context;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CityEntity;

import java.util.List;

public class PickCityContract {
    public interface View extends BaseContract.BaseView {

        void loadTotalCityListComplete(List<CityEntity> hotCityEntities, List<CityEntity> commonCityEntities, List<CityEntity> addressCityEntities);
    }

    public interface Presenter extends BaseContract.BasePresenter<View> {

        void loadTotalCityList(Context context);
    }

}
