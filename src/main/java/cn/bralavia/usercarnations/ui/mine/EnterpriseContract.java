package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.EnterpriseModel;
import cn.bralavia.usercarnations.model.IdNameModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import java.io.File;
import java.util.List;

/**
 * Groups the views and presenters for finding and binding an enterprise, entering its data, and
 * managing its departments and members.
 */
public interface EnterpriseContract {
    interface View extends BaseContract.BaseView {
        void setEnterpriseList(List<IdNameModel> array);

        void setUser(UserInfoBean user);

        void bindSuccess();
    }

    interface EnterpriseEnterView extends BaseContract.BaseView {
        void setEnterpriseData(EnterpriseModel enterprise);

        /**
         * Upload callbacks return the server id as an int, together with the original file and the
         * caller's type.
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
        void getEnterpriseList(int p, int num, String company_name);

        void getUser();

        /**
         * operation selects what the bind endpoint does. EnterpriseEnterPresenter calls the same
         * endpoint to unbind.
         */
        void bindEnterprise(int company_id, int operation);
    }

    interface EnterpriseEnterPresenter extends BaseContract.BasePresenter<EnterpriseEnterView> {
        void getEnterprise();

        void getUser(DaoSession daoSession);

        /**
         * Every field is passed as a string, ids included.
         */
        void saveEnterprise(String convert_id, String convert_name, String business_thumb
                , String bank_name, String bank_account, String tax_number, String name_certificate, String convert_avatar
                , String convert_nickname, String convert_address, String convert_area
                , String convert_describe, String convert_photo_id);

        void unbindEnterprise(int company_id, int operation);

        void upload(int type, File file);
    }

    interface DepartmentManagerPresenter extends BaseContract.BasePresenter<DepartmentManagerView> {
        void getDepartList();

        /**
         * depart_id and convert_name filter the member list for page p.
         */
        void getMemberList(int depart_id, int p, String convert_name);

        void deleteMember(int id);

        void setMemberDepart(int id, int depart_id);

        /**
         * auth_send is an int flag sent as given.
         */
        void setSendAuthority(int id, int auth_send);
    }

    interface AddOrEditMemberPresenter extends BaseContract.BasePresenter<AddOrEditMemberView> {
        void getMobileCode(String convert_mobile);

        void saveMember(String convert_name, String convert_avatar
                , String convert_sex, String convert_depart_id, String convert_mobile
                , String convert_code, int auth_manage);

        void upload(int type, File file);
    }

    interface EnterpriseManagerPresenter extends BaseContract.BasePresenter<EnterpriseManagerView> {
        void getDepartList();

        void deleteDepart(int id);

        void getDepartTypeList();

        void saveDepart(String name, String type);
    }

}
