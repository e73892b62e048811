package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.SystemPriceModel;

import java.io.File;

public interface ConfirmOrderContract {
    interface View extends BaseContract.BaseView {
        void setUploadId(String id);

        void orderSuccess(String orderId);

        void setOrderPrice(SystemPriceModel orderPrice);

        void setTransorderPrice(String transorderPrice);

        void setMoney(String money);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        /**
         * Places an order from the form fields. The view learns the new order id through
         * orderSuccess.
         */
        void order(String goods_name, int goods_type, String weight, int pay_type,
                   String start_address, String end_address, String contact,
                   int car_length, String car_type_name, int car_type, String remark,
                   int priority, int insurance, String load_time, int take_package,
                   String user_time, int car, int plan_time, int take_goods,
                   int take_tail, int tempt, int send_elevator, int send_tail,
                   int multiple_choice, int codeless, String img_id, String video_id);

        /**
         * Uploads one file. The resulting id reaches the view through setUploadId.
         */
        void upload(File file);

        /**
         * All four arguments are strings here, unlike the int-typed fields of order.
         */
        void getOrderPrice(String transorder_id, String car_length, String car_format, String delivery);

        void getTransorderPrice(String transorder_id);

        void getMoney();
    }
}
