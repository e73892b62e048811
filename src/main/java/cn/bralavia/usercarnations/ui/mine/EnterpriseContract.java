/*
 * Gathers five view interfaces and five matching presenters for the company screens: choosing and
 * binding a company, entering company data, managing members by department, adding or editing a
 * member, and managing departments. Each presenter is tied to its own view through
 * BaseContract.BasePresenter, so it can only call that view's methods. Several callbacks, such as
 * setUser, setDepartList, setUploadId, deleteSuccess and saveSuccess, are declared separately in
 * each view that needs them.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.EnterpriseModel;
import cn.bralavia.usercarnations.model.IdNameModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import java.io.File;
import java.util.List;

public interface EnterpriseContract {
    interface View extends BaseContract.BaseView {
        void setEnterpriseList(List<IdNameModel> array);

        void setUser(UserInfoBean user);

        void bindSuccess();
    }

    interface EnterpriseEnterView extends BaseContract.BaseView {
        void setEnterpriseData(EnterpriseModel enterprise);

        /**
         * Receives the int id the server returned for an uploaded file, together with the type and
         * File that were passed to upload.
         */
        void setUploadId(int type, int id, File file);

        void setUser(UserInfoBean user);

        void saveEnterpriseSuccess();

        void unbindSuccess();
    }

    interface DepartmentManagerView extends BaseContract.BaseView {
        void setDepartList(List<IdNameModel> array);

        void setMemberList(List<DepartmentMemberModel> array);

        void deleteSuccess();
    }

    interface AddOrEditMemberView extends BaseContract.BaseView {
        void setUploadId(int type, int id, File file);

        void saveSuccess();
    }

    interface EnterpriseManagerView extends BaseContract.BaseView {
        void setDepartList(List<IdNameModel> array);

        void deleteSuccess();

        void setDepartTypeList(List<String> array);

        void saveSuccess();
    }


    interface Presenter extends BaseContract.BasePresenter<View> {
        /**
         * p and num page the company list, with company_name sent as a String beside them. The
         * results arrive through View.setEnterpriseList as IdNameModel entries.
         */
        void getEnterpriseList(int p, int num, String company_name);

        void getUser();

        /**
         * operation selects the action on the given company. EnterpriseEnterPresenter's
         * unbindEnterprise reaches the same server call with whatever operation value it is given.
         */
        void bindEnterprise(int company_id, int operation);
    }

    interface EnterpriseEnterPresenter extends BaseContract.BasePresenter<EnterpriseEnterView> {
        void getEnterprise();

        void getUser(DaoSession daoSession);

        /**
         * All thirteen values are sent as Strings, the id included. photo_ids is a single String
         * rather than a list.
         */
        void saveEnterprise(String id, String name, String thumb
                , String bank, String bank_account, String tax, String title, String avatar
                , String nickname, String address, String local
                , String describe, String photo_ids);

        void unbindEnterprise(int company_id, int operation);

        void upload(int type, File file);
    }

    interface DepartmentManagerPresenter extends BaseContract.BasePresenter<DepartmentManagerView> {
        void getDepartList();

        /**
         * department_id filters the member list for page p.
         */
        void getMemberList(int p, int num, String department_id);

        void deleteMember(int id);

        /**
         * Both ids are ints here, while getMemberList filters by department_id as a String.
         */
        void setMemberDepart(int id, int depart_id);

        /**
         * is_allow is an int flag sent as given.
         */
        void setSendAuthority(int id, int is_allow);
    }

    interface AddOrEditMemberPresenter extends BaseContract.BasePresenter<AddOrEditMemberView> {
        void getMobileCode(String mobile);

        /**
         * department_id is the only int parameter; the mobile code and the identity-card fields
         * are all Strings.
         */
        void saveMember(String name, String mobile
                , String code, String id_number, String id_card_front
                , String id_card_back, int department_id);

        void upload(int type, File file);
    }

    interface EnterpriseManagerPresenter extends BaseContract.BasePresenter<EnterpriseManagerView> {
        void getDepartList();

        void deleteDepart(int id);

        void getDepartTypeList();

        /**
         * The id is a String here, while deleteDepart takes an int id.
         */
        void saveDepart(String id, String name);
    }

}
