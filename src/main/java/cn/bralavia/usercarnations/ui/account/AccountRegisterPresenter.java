/*
 * Implements AccountContract.RegisterPresenter on top of BasePresenter, taking a loading widget, a
 * name and a password in register.
 */
package cn.bralavia.usercarnations.ui.account;

import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.widget.FrameLayout4Loading;

public class AccountRegisterPresenter extends BasePresenter<AccountContract.RegisterView> implements AccountContract.RegisterPresenter {
    @Override
    public void register(FrameLayout4Loading loading, String name, String password) {

    }
}
