/*
 * Declares the order-confirmation view and presenter: placing an order with many fields, uploading
 * a file, and requesting an order price, a transport price and a money amount. Results reach the
 * view as an upload id, the new order id, a SystemPriceModel and two plain strings.
 */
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
         * Every argument is positional, and many adjacent ints share one type, so swapping two of
         * them still compiles.
         */
        void order(String address, int order_type, String goods_type, int pay_type,
                   String gateway, String weight, String bulk,
                   int take_type, String distance, int people, String start_time,
                   int order_car, int order_company, String btw, int need_trans,
                   String thumbs, int charge, int discharge, int receipt,
                   int need_return, int need_photo, int city_type, int order_driver,
                   int format_id, int num, String size, String total_fee);

        void upload(File file);

        void getOrderPrice(String order_id, String distance, String format_id, String num);

        void getTransorderPrice(String distance);

        void getMoney();
    }
}
