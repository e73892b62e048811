/*
 * Declares the HTTP endpoints the app calls as a Retrofit service interface, so Retrofit builds
 * the implementation at runtime from these annotations. Every method issues a POST to a fixed path
 * and wraps the reply in an RxJava Observable of BaseResult. The type argument of BaseResult is
 * what the converter decodes the payload into. Almost all arguments travel as URL query parameters
 * even though the verb is POST; one list call sends form fields in the body instead, and the two
 * upload calls send multipart bodies. Observable is not a built-in Retrofit return type, so the
 * Retrofit instance that creates this service must have an RxJava call adapter registered.
 */
package cn.bralavia.usercarnations.api;

import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.ActiveInfoModel;
import cn.bralavia.usercarnations.model.ActiveModel;
import cn.bralavia.usercarnations.model.AddressModel;
import cn.bralavia.usercarnations.model.AppConfigModel;
import cn.bralavia.usercarnations.model.AppVersionModel;
import cn.bralavia.usercarnations.model.BalanceBillModel;
import cn.bralavia.usercarnations.model.CancelModel;
import cn.bralavia.usercarnations.model.CancelReasonModel;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;
import cn.bralavia.usercarnations.model.CarTypeDetailsModel;
import cn.bralavia.usercarnations.model.CollectModel;
import cn.bralavia.usercarnations.model.CompanyAssessModel;
import cn.bralavia.usercarnations.model.CouponModel;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.DriverOrderModel;
import cn.bralavia.usercarnations.model.EnterpriseModel;
import cn.bralavia.usercarnations.model.FeeStandardModel;
import cn.bralavia.usercarnations.model.FindCarDriverModel;
import cn.bralavia.usercarnations.model.FindCarModel;
import cn.bralavia.usercarnations.model.FindLogisticsModel;
import cn.bralavia.usercarnations.model.GoodsErrorModel;
import cn.bralavia.usercarnations.model.IdNameModel;
import cn.bralavia.usercarnations.model.InvoiceConfigModel;
import cn.bralavia.usercarnations.model.LoginModel;
import cn.bralavia.usercarnations.model.LogisticsModel;
import cn.bralavia.usercarnations.model.MessageModel;
import cn.bralavia.usercarnations.model.OrderListModel;
import cn.bralavia.usercarnations.model.SystemPriceModel;
import cn.bralavia.usercarnations.model.TakeOrderDetailBean;
import cn.bralavia.usercarnations.model.UploadModel;
import cn.bralavia.usercarnations.model.UserInfoBean;
import cn.bralavia.usercarnations.model.VerifyGoodsModel;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Paths begin with a slash, so Retrofit resolves them against the host root and drops any path
     * segment of the base URL; this holds for every endpoint below. The part is added to the
     * multipart body as given, so its form name and file name come from how the caller built it.
     */
    @POST("/api/file/upload")
    @Multipart
    Observable<BaseResult<UploadModel>> upload(@Part MultipartBody.Part file);

    /**
     * Each element of the list becomes one part of the same body, in list order. An empty list
     * leaves the body with no parts, which OkHttp's multipart builder refuses when the request is
     * built.
     */
    @POST("/api/file/uploadfiles")
    @Multipart
    Observable<BaseResult<Object>> uploadFiles(@Part List<MultipartBody.Part> file);

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so a null mobile
     * sends the request with no mobile key at all rather than an empty one.
     */
    @POST("/api/login/getcode")
    Observable<BaseResult<Object>> getMobileCode(
            @Query("mobile") String mobile
    );

    /**
     * loginType is a primitive int, so it is always present; with loginType 2 the query ends in
     * login_type=2. The LoginModel is whatever the converter decodes from the reply's payload.
     */
    @POST("/api/login/login")
    Observable<BaseResult<LoginModel>> login(
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("login_type") int loginType
    );

    /**
     * With no parameters this POST carries an empty body, which Retrofit supplies because POST
     * requires one.
     */
    @POST("/api/login/logout")
    Observable<BaseResult<Object>> logout();

    @POST("/api/member/get")
    Observable<BaseResult<UserInfoBean>> getUser();

    /**
     * The String values are sent only when non-null, while sex and scene are ints and always
     * appear, so a caller that leaves sex at 0 sends sex=0 rather than omitting it. Retrofit
     * URL-encodes query values, so names with spaces or non-ASCII characters arrive intact.
     */
    @POST("/api/member/edit")
    Observable<BaseResult<Object>> editUser(@Query("name") String name, @Query("nickname") String nickname,
                                            @Query("avatar") String avatar, @Query("sex") int sex,
                                            @Query("id_number") String id_number, @Query("id_card_front") String id_card_front,
                                            @Query("id_card_back") String id_card_back, @Query("tax") String tax,
                                            @Query("title") String title, @Query("scene") int scene);

    @POST("/api/info/getcartype")
    Observable<BaseResult<CarTypeDetailsModel>> getCarType(
            @Query("id") int id
    );

    @POST("/api/info/getcartypelist")
    Observable<BaseResult<List<FindCarModel>>> getCarTypeList();

    /**
     * keyword may be null, which drops it from the query; type, p and num are always sent, so with
     * p 1 and num 10 the URL carries p=1&num=10.
     */
    @POST("/api/company/companylist")
    Observable<BaseResult<List<FindLogisticsModel>>> getCompanyList(
            @Query("type") int type,
            @Query("keyword") String keyword,
            @Query("p") int p,
            @Query("num") int num
    );

    @POST("/api/info/getcarformat")
    Observable<BaseResult<CarLengthTypeModel>> getCarFormat(
            @Query("id") int id
    );

    /**
     * The query name is "long" while the Java parameter is called length, because long is a
     * reserved word and cannot name a parameter.
     */
    @POST("/api/info/getcarformats")
    Observable<BaseResult<List<CarLengthTypeModel>>> getCarFormats(
            @Query("id") int id,
            @Query("long") String length
    );

    /**
     * Both ids are Strings here although other calls pass a format id as an int, so a caller can
     * leave either filter out by passing null.
     */
    @POST("/api/car/getcarlist")
    Observable<BaseResult<List<FindCarDriverModel>>> getCarList(
            @Query("type_id") String type_id,
            @Query("format_id") String format_id
    );

    @POST("/api/favorite/add")
    Observable<BaseResult<Object>> collectFavorite(
            @Query("driver_id") int driver_id,
            @Query("driver_mobile") String driver_mobile,
            @Query("company_id") int company_id
    );

    @POST("/api/favorite/del")
    Observable<BaseResult<Object>> delCollect(
            @Query("driver_id") int driver_id,
            @Query("company_id") int company_id
    );

    @POST("/api/favorite/getlist")
    Observable<BaseResult<List<CollectModel>>> getCollectList(
            @Query("p") int p,
            @Query("num") int num,
            @Query("type") int type
    );

    @POST("/api/address/getaddresslist")
    Observable<BaseResult<List<AddressModel>>> getAddressList(
            @Query("p") int p,
            @Query("num") int num
    );

    /**
     * Passing null for id omits it from the URL, so this path receives either a request with an id
     * or one without, depending on the caller.
     */
    @POST("/api/address/save")
    Observable<BaseResult<Object>> save(
            @Query("id") String id,
            @Query("address") String address,
            @Query("name") String name
    );

    @POST("/api/address/del")
    Observable<BaseResult<Object>> deleteAddress(
            @Query("id") int id
    );

    @POST("/api/coupon/getlist")
    Observable<BaseResult<List<CouponModel>>> getCouponList(
            @Query("p") int p,
            @Query("num") int num
    );

    @POST("/api/coupon/receive")
    Observable<BaseResult<Object>> receiveCoupon(
            @Query("code") String code
    );

    /**
     * Every int argument is always sent, zero included; only the String arguments can be dropped,
     * by passing null. Many neighbouring parameters share a type, such as order_car,
     * order_company, order_driver and the later int flags. Two swapped arguments at a call site
     * therefore still compile but send each value under the other's name.
     */
    @POST("/api/order/order")
    Observable<BaseResult<Object>> order(
            @Query("address") String address,
            @Query("order_type") int order_type,
            @Query("goods_type") String goods_type,
            @Query("pay_type") int pay_type,
            @Query("gateway") String gateway,
            @Query("weight") String weight,
            @Query("bulk") String bulk,
            @Query("take_type") int take_type,
            @Query("distance") String distance,
            @Query("people") int people,
            @Query("start_time") String start_time,
            @Query("order_car") int order_car,
            @Query("order_company") int order_company,
            @Query("btw") String btw,
            @Query("need_trans") int need_trans,
            @Query("thumbs") String thumbs,
            @Query("charge") int charge,
            @Query("city_type") int city_type,
            @Query("order_driver") int order_driver,
            @Query("discharge") int discharge,
            @Query("receipt") int receipt,
            @Query("need_return") int need_return,
            @Query("need_photo") int need_photo,
            @Query("format_id") int format_id,
            @Query("num") int num,
            @Query("size") String size,
            @Query("total_fee") String total_fee
    );

    @POST("/api/order/orderassess")
    Observable<BaseResult<Object>> orderAssess(
            @Query("star") int star,
            @Query("order_id") int order_id,
            @Query("content") String content

    );

    /**
     * reason and advice may be null to omit them, while order_id and is_driver are always sent.
     */
    @POST("/api/order/ordercancel")
    Observable<BaseResult<Object>> cancelOrder(
            @Query("order_id") int order_id,
            @Query("is_driver") int is_driver,
            @Query("reason") String reason,
            @Query("advice") String advice
    );

    @POST("/api/message/getmessage")
    Observable<BaseResult<List<MessageModel>>> getMessageList(
            @Query("p") int p,
            @Query("num") int num,
            @Query("item") int item
    );

    @POST("/api/message/messagecount")
    Observable<BaseResult<Object>> getMessageCount(
            @Query("item") int item
    );

    /**
     * The reply's payload is decoded as a String here, unlike most calls, whose payload is a model
     * or Object.
     */
    @POST("/api/order/pay")
    Observable<BaseResult<String>> pay(
            @Query("order_id") int order_id,
            @Query("gateway") String gateway
    );

    @POST("/api/order/getfee")
    Observable<BaseResult<CancelModel>> getCancelFee(
            @Query("order_id") int order_id
    );

    /**
     * The payload is typed as Object, so callers receive whatever the converter yields for an
     * untyped value and must inspect or cast it before use.
     */
    @POST("/api/order/getpayfee")
    Observable<BaseResult<Object>> getCancelPayFee(
            @Query("order_id") int order_id
    );

    @POST("/api/info/appconfig")
    Observable<BaseResult<AppConfigModel>> getAppConfig(
            @Query("column") String column
    );

    /**
     * All four parameters are ints and always sent; a company_id of 0 goes out as company_id=0
     * rather than being left out.
     */
    @POST("/api/member/getmoneydetail")
    Observable<BaseResult<List<BalanceBillModel>>> getMoneyDetails(
            @Query("p") int p,
            @Query("num") int num,
            @Query("type") int type,
            @Query("company_id") int company_id
    );

    @POST("/api/order/havenopayorder")
    Observable<BaseResult<Object>> checkHaveNoPayOrder();

    /**
     * All four values are Strings, so callers convert numbers themselves and may pass null to omit
     * any of them. A distance given as "12.5" is sent exactly as written, with no rounding applied
     * here.
     */
    @POST("/api/order/orderprice")
    Observable<BaseResult<SystemPriceModel>> getOrderPrice(
            @Query("order_id") String order_id,
            @Query("distance") String distance,
            @Query("format_id") String format_id,
            @Query("num") String num
    );

    @POST("/api/order/orderdetailwithcar")
    Observable<BaseResult<DriverOrderModel>> orderDetailWithCar(
            @Query("order_id") int order_id
    );

    @POST("/api/order/orderthumb")
    Observable<BaseResult<List<String>>> getOrderThumbList(
            @Query("order_id") int order_id
    );

    @POST("/api/order/cancelreason")
    Observable<BaseResult<CancelReasonModel>> getCancelReason(
            @Query("id") int id
    );

    @POST("/api/info/getfeestandard")
    Observable<BaseResult<FeeStandardModel>> getFeeStandard(
            @Query("id") int id
    );

    @POST("/api/company/companyassess")
    Observable<BaseResult<List<CompanyAssessModel>>> getCompanyAssess(
            @Query("id") int id,
            @Query("p") int p,
            @Query("num") int num
    );

    @POST("/api/company/companyinfo")
    Observable<BaseResult<LogisticsModel>> getCompanyInfo(
            @Query("id") int id
    );

    /**
     * This is the only form-encoded call: p and num go into the request body as p=1&num=10 (for p
     * 1 and num 10) instead of into the URL. Retrofit rejects a FormUrlEncoded method with no
     * Field parameter, so removing both fields would make the method fail when it is first used.
     */
    @FormUrlEncoded
    @POST("/api/activity/getlist")
    Observable<BaseResult<List<ActiveModel>>> getActiveList(
            @Field("p") int p,
            @Field("num") int num
    );

    @POST("/api/activity/getinfo")
    Observable<BaseResult<ActiveInfoModel>> getActiveInfo(
            @Query("id") int id
    );

    @POST("/api/company/bind")
    Observable<BaseResult<Object>> bindEnterprise(
            @Query("company_id") int company_id,
            @Query("operation") int operation
    );

    @POST("/api/company/get")
    Observable<BaseResult<EnterpriseModel>> getEnterprise();

    /**
     * Each of these thirteen Strings is dropped from the query when null. Every filled value
     * lengthens the URL after encoding, longer texts such as describe and address included.
     */
    @POST("/api/company/save")
    Observable<BaseResult<Object>> saveEnterprise(
            @Query("id") String id,
            @Query("name") String name,
            @Query("thumb") String thumb,
            @Query("bank") String bank,
            @Query("bank_account") String bank_account,
            @Query("tax") String tax,
            @Query("title") String title,
            @Query("avatar") String avatar,
            @Query("nickname") String nickname,
            @Query("address") String address,
            @Query("local") String local,
            @Query("describe") String describe,
            @Query("photo_ids") String photo_ids
    );

    @POST("/api/info/gettype")
    Observable<BaseResult<List<String>>> getGoodsType();

    @POST("/api/member/setcompany")
    Observable<BaseResult<Object>> setCompany(
            @Query("is_company") int is_company
    );

    @POST("/api/member/getmoney")
    Observable<BaseResult<Object>> getMoney();

    /**
     * total_fee is a double turned into text by Retrofit's default string conversion, so 10 is
     * sent as 10.0 and a sum such as 0.1 + 0.2 as 0.30000000000000004. company_id is a String
     * here, so it can be omitted with null.
     */
    @POST("/api/recharge/recharge")
    Observable<BaseResult<Object>> recharge(
            @Query("total_fee") double total_fee,
            @Query("company_id") String company_id,
            @Query("gateway") String gateway
    );

    /**
     * keyword can be null to send only p and num.
     */
    @POST("/api/company/getlist")
    Observable<BaseResult<List<IdNameModel>>> getEnterpriseList(
            @Query("p") int p,
            @Query("num") int num,
            @Query("keyword") String keyword
    );

    @POST("/api/company/companydepartlist")
    Observable<BaseResult<List<IdNameModel>>> getDepartList();

    @POST("/api/company/departtype")
    Observable<BaseResult<List<String>>> getDepartTypeList();

    @POST("/api/company/savedepart")
    Observable<BaseResult<Object>> saveDepart(
            @Query("id") String id,
            @Query("name") String name
    );

    @POST("/api/company/deldepart")
    Observable<BaseResult<Object>> deleteDepart(
            @Query("id") int id
    );

    /**
     * department_id is a String here and can be null to leave it out, whereas setMemberDepart
     * below takes it as an int that is always sent.
     */
    @POST("/api/company/companymemberlist")
    Observable<BaseResult<List<DepartmentMemberModel>>> getMemberList(
            @Query("p") int p,
            @Query("num") int num,
            @Query("department_id") String department_id
    );

    /**
     * This overload and the next one post to the same path. Java picks between them by argument
     * count and types. This one sends id and passes mobile and id_number as Strings, so an
     * eleven-digit mobile or an identity number ending in a letter is sent whole.
     */
    @POST("/api/company/savemember")
    Observable<BaseResult<Object>> saveMember(
            @Query("id") String id,
            @Query("name") String name,
            @Query("mobile") String mobile,
            @Query("id_number") String id_number
    );

    /**
     * This overload sends no id; mobile and id_number are Strings here, as in the overload
     * above. department_id is always sent.
     */
    @POST("/api/company/savemember")
    Observable<BaseResult<Object>> saveMember(
            @Query("name") String name,
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("id_number") String id_number,
            @Query("id_card_front") String id_card_front,
            @Query("id_card_back") String id_card_back,
            @Query("department_id") int department_id
    );

    @POST("/api/company/delmember")
    Observable<BaseResult<Object>> deleteMember(
            @Query("id") int id
    );

    /**
     * Both values are ints, so is_allow is always sent; 0 goes out as is_allow=0.
     */
    @POST("/api/company/setmemberauthority")
    Observable<BaseResult<Object>> setSendAuthority(
            @Query("id") int id,
            @Query("is_allow") int is_allow
    );

    @POST("/api/company/setmemberdepart")
    Observable<BaseResult<Object>> setMemberDepart(
            @Query("id") int id,
            @Query("department_id") int department_id
    );

    @POST("/api/info/appversion")
    Observable<BaseResult<AppVersionModel>> getAppVersion(
            @Query("item") int item
    );

    /**
     * type is a String here, unlike the int type of the other list calls, so passing null omits
     * it.
     */
    @POST("/api/order/memberorderlist")
    Observable<BaseResult<List<OrderListModel>>> getOrderList(
            @Query("p") int p,
            @Query("num") int num,
            @Query("type") String type
    );

    @POST("/api/info/getinvoiceconfig")
    Observable<BaseResult<List<InvoiceConfigModel>>> getInvoiceConfig();

    /**
     * order_id and type are always sent; each of the seven String fields appears only when
     * non-null.
     */
    @POST("/api/order/orderinvoice")
    Observable<BaseResult<Object>> applyOrderInvoice(
            @Query("order_id") int order_id,
            @Query("type") int type,
            @Query("tax") String tax,
            @Query("title") String title,
            @Query("email") String email,
            @Query("name") String name,
            @Query("address") String address,
            @Query("mobile") String mobile,
            @Query("content") String content
    );

    @POST("/api/order/transorderprice")
    Observable<BaseResult<Object>> getTransorderPrice(
            @Query("distance") String distance
    );

    @POST("/api/order/orderdetail")
    Observable<BaseResult<TakeOrderDetailBean>> takingOrderDetails(
            @Query("order_id") int order_id
    );

    /**
     * company is an int here, unlike the String company_id of recharge, so it is always present in
     * the query.
     */
    @POST("/api/order/payfee")
    Observable<BaseResult<Object>> payFee(
            @Query("order_id") int order_id,
            @Query("company") int company,
            @Query("gateway") String gateway
    );

    @POST("/api/order/orderrecoveryinfo")
    Observable<BaseResult<VerifyGoodsModel>> getOrderVerifyDetail(
            @Query("recovery_id") int recovery_id
    );

    @POST("/api/order/recoverythumb")
    Observable<BaseResult<List<String>>> getRecoveryThumbList(
            @Query("recovery_id") int recovery_id
    );

    @POST("/api/order/recoveryinfowithcar")
    Observable<BaseResult<GoodsErrorModel>> getRecoveryInfoWithCar(
            @Query("recovery_id") int recovery_id
    );

    /**
     * is_confirm is always sent: with 1 the URL ends in is_confirm=1, and with 0 it still carries
     * is_confirm=0 rather than dropping the key.
     */
    @POST("/api/order/memberconfirm")
    Observable<BaseResult<Object>> confirmVerify(
            @Query("recovery_id") int recovery_id,
            @Query("is_confirm") int is_confirm
    );

}
