/*
 * Declares the find-car view and presenter: loading car types, loading drivers for a type and
 * format, and loading car formats. getCarList's typeId and typeName, and getCarFormatsList's type,
 * come back to the view alongside the results.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;
import cn.bralavia.usercarnations.model.FindCarDriverModel;
import cn.bralavia.usercarnations.model.FindCarModel;

import java.util.List;

public interface FindCarContract {
    interface CarView extends BaseContract.BaseView {
        void setCarTypeList(List<FindCarModel> cars);

        void setCarList(String typeId, String typeName, List<FindCarDriverModel> drivers);

        void setCarFormatsList(int type, List<CarLengthTypeModel> carFormats);
    }

    interface CarPresenter extends BaseContract.BasePresenter<CarView> {
        void getCarTypeList();

        void getCarList(String typeId, String typeName, String formatId);

        void getCarFormatsList(int id, String longX, int type);
    }
}
