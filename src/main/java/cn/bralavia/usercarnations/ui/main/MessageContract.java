/*
 * Declares the message list contract: the presenter requests page p of num entries with an extra
 * item argument, and the view receives the list through setMessageList.
 */
package cn.bralavia.usercarnations.ui.main;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.MessageModel;

import java.util.List;

public interface MessageContract {
    interface View extends BaseContract.BaseView {
        void setMessageList(List<MessageModel> list);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getMessageList(int p, int num, int item);
    }
}
