/*
 * Declares the view and presenter pair for invoicing: the presenter loads the user and the invoice
 * options and submits an application, and each result reaches a matching view callback.
 */
package cn.bralavia.usercarnations.ui.order.applyinvoice;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.InvoiceConfigModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import java.util.List;

public interface ApplyInvoiceContract {
    interface View extends BaseContract.BaseView{
        void setUser(UserInfoBean userInfo);
        void setInvoiceConfig(List<InvoiceConfigModel> data);
        /**
         * Called only when the server answers the application with status 1.
         */
        void applySuccess();

    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void getUser();
        void getInvoiceConfig();
        void applyInvoice(int order_id, int type, String tax, String title,
                          String email, String name, String address, String mobile,
                          String content);
    }
}
