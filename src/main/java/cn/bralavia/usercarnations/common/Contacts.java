/*
 * Holds app-wide settings (server and WebSocket addresses, a WeChat app id and pay code) and the
 * integer codes for each push-notification kind, plus one instance field that records a push type.
 */
package cn.bralavia.usercarnations.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Contacts {
    /**
     * Not final, so any code may reassign these addresses at runtime.
     */
    public static String DEV_BASE_URL = "https://api.freight.example";
    public static String WEB_SOCKET_LOCATION_URL = "ws://203.0.113.10:9506";
    /**
     * The codes run 1 to 10 with no gaps or repeats.
     */
    public static final int NOTIFICATION_VERIFY_GOODS = 1;//推送类型 核验货物
    public static final int NOTIFICATION_DRIVER_TAKE_ORDER = 2;//获取司机推送消息
    public static final int NOTIFICATION_ACTIVE = 3;//推送类型 活动推送
    public static final int NOTIFICATION_COUPON = 4;//推送类型 优惠券
    public static final int NOTIFICATION_ORDER_COMPLETE = 5;//推送订单完成
    public static final int NOTIFICATION_TAKE_GOODS = 6;//推送接货完成
    public static final int NOTIFICATION_REFUSE_ORDER = 7;//推送类型 司机拒绝订单
    public static final int NOTIFICATION_PICK_ERROR = 8;//推送类型 成员接收货物走失差异
    public static final int NOTIFICATION_SEND_ERROR = 9;//推送类型 成员送达货物走失差异
    public static final int NOTIFICATION_CANCEL_ORDER = 10;//推送类型 订单取消

    public static String WX_APPID = "YOUR_WX_APPID";

    public static int WX_PAYCODE = -1;

    /**
     * SOURCE retention drops this annotation from compiled classes; it declares no elements, so it
     * checks no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
    }

    /**
     * Instance field that starts at 1; only setPushType changes it here.
     */
    @PushType
    int pushType = NOTIFICATION_VERIFY_GOODS;

    public void setPushType(@PushType int pushType) {
        this.pushType = pushType;
    }
}
