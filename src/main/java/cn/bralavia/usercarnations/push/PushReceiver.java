/*
 * Turns JPush broadcasts into screen launches from the JSON payload of each notification. For a
 * received or opened notification it parses the extra field into a PushModel and switches on its
 * info type. On receipt it either shows ShowTipActivity while the app is in the foreground or
 * starts MainActivity with a detail screen stacked above it. When the user opens the notification,
 * it stacks a target screen above MainActivity. Custom messages are only logged and registration
 * broadcasts are ignored.
 */
package cn.bralavia.usercarnations.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.bralavia.usercarnations.base.MyApplication;
import cn.bralavia.usercarnations.base.ShowTipActivity;
import cn.bralavia.usercarnations.common.Contacts;
import cn.bralavia.usercarnations.ui.main.MainActivity;
import cn.bralavia.usercarnations.ui.mine.coupon.MyCouponActivity;
import cn.bralavia.usercarnations.ui.order.DriverTakeOrderActivity;
import cn.bralavia.usercarnations.ui.order.OrderCompleteActivity;
import cn.bralavia.usercarnations.ui.order.cancel.DriverCancelOrderActivity;
import cn.bralavia.usercarnations.ui.order.error.OrderErrorActivity;
import cn.bralavia.usercarnations.ui.order.orderdetails.OrderDetailsActivity;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    /**
     * Dispatches on the intent action, comparing it against four JPush constants in turn; an
     * action matching none of them falls through and does nothing. The extras bundle is read once
     * and shared by the message and notification branches.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册事件不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Custom messages are only logged, first with a literal tag equal to TAG and then with
            // the text from EXTRA_MESSAGE; nothing is shown to the user.
            Log.d("PushReceiver", "收到了自定义消息 Push 。");
            Log.d(TAG, "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The extra payload must be JSON that fits PushModel, since it is parsed with Gson
            // below.
            String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Skips routing when the payload is null, empty or the literal text "null";
            // "".equals(null) is false, so a null value reaches the final check without throwing.
            if (!"".equals(data) && !"null".equals(data) && data != null) {
                // The application's isForeground flag decides, in every case below, between an
                // in-app tip and launching screens.
                MyApplication application = (MyApplication) context.getApplicationContext();
                PushModel model = new Gson().fromJson(data, PushModel.class);
                // Serialising a String with Gson logs the raw payload as a quoted, escaped JSON
                // string, not the parsed model.
                Log.d(TAG, new Gson().toJson(data));
                // mainIntent is the bottom of each background back stack built below; it needs
                // FLAG_ACTIVITY_NEW_TASK because a receiver's context has no activity task to
                // start into.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Every case follows one pattern: in the foreground ShowTipActivity gets the
                // matching type constant and the id, otherwise MainActivity and a detail screen
                // start together. Back from the detail then returns to the main screen. Info types
                // with no case here do nothing on receipt.
                switch (model.getInfo_type()) {
                    // VERIFY_GOODS and DRIVER_TAKE_ORDER both lead to DriverTakeOrderActivity in
                    // the background and differ only in the isVerify extra: true here, false in
                    // the next case.
                    case Contacts.NOTIFICATION_VERIFY_GOODS:
                        if (application.isForeground()) {
                            // Only this case logs the id, at error level, before the tip is shown.
                            LogUtils.e(model.getId());
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_VERIFY_GOODS);
                            tipIntent.putExtra("id", model.getId());
                            // The tip is started from the receiver's context, so it also needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            Intent orderIntent = new Intent(context, DriverTakeOrderActivity.class);
                            orderIntent.putExtra("id", model.getId());
                            orderIntent.putExtra("isVerify", true);
                            // orderIntent ends on top and is the screen the user sees; pressing
                            // Back reveals MainActivity.
                            Intent[] intents = new Intent[]{mainIntent, orderIntent};
                            context.startActivities(intents);
                        }

                        break;
                    case Contacts.NOTIFICATION_DRIVER_TAKE_ORDER:
                        if (application.isForeground()) {
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_DRIVER_TAKE_ORDER);
                            tipIntent.putExtra("id", model.getId());
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            Intent orderIntent = new Intent(context, DriverTakeOrderActivity.class);
                            orderIntent.putExtra("id", model.getId());
                            orderIntent.putExtra("isVerify", false);
                            Intent[] intents = new Intent[]{mainIntent, orderIntent};
                            context.startActivities(intents);
                        }
                        break;
                    case Contacts.NOTIFICATION_ORDER_COMPLETE:
                        if (application.isForeground()) {
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_ORDER_COMPLETE);
                            tipIntent.putExtra("id", model.getId());
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            Intent orderIntent = new Intent(context, OrderCompleteActivity.class);
                            // From here on the background targets receive the id passed through
                            // Integer.valueOf rather than getId() as it is.
                            orderIntent.putExtra("id", Integer.valueOf(model.getId()));
                            Intent[] intents = new Intent[]{mainIntent, orderIntent};
                            context.startActivities(intents);
                        }
                        break;
                    case Contacts.NOTIFICATION_PICK_ERROR:
                        if (application.isForeground()) {
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_PICK_ERROR);
                            tipIntent.putExtra("id", model.getId());
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            // PICK_ERROR and SEND_ERROR both open OrderErrorActivity with the id
                            // in the background; only the tip screen can tell them apart, through
                            // its type extra.
                            Intent repairIntent = new Intent(context, OrderErrorActivity.class);
                            repairIntent.putExtra("id", Integer.valueOf(model.getId()));
                            Intent[] intents = new Intent[]{mainIntent, repairIntent};
                            context.startActivities(intents);
                        }
                        break;
                    case Contacts.NOTIFICATION_SEND_ERROR:
                        if (application.isForeground()) {
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_SEND_ERROR);
                            tipIntent.putExtra("id", model.getId());
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            Intent errorIntent = new Intent(context, OrderErrorActivity.class);
                            errorIntent.putExtra("id", Integer.valueOf(model.getId()));
                            Intent[] intents = new Intent[]{mainIntent, errorIntent};
                            context.startActivities(intents);
                        }
                        break;
                    case Contacts.NOTIFICATION_CANCEL_ORDER:
                        if (application.isForeground()) {
                            Intent tipIntent = new Intent(context, ShowTipActivity.class);
                            tipIntent.putExtra("type", Contacts.NOTIFICATION_CANCEL_ORDER);
                            tipIntent.putExtra("id", model.getId());
                            tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(tipIntent);
                        } else {
                            // A cancelled order opens DriverCancelOrderActivity in the background.
                            Intent cancelIntent = new Intent(context, DriverCancelOrderActivity.class);
                            cancelIntent.putExtra("id", Integer.valueOf(model.getId()));
                            Intent[] intents = new Intent[]{mainIntent, cancelIntent};
                            context.startActivities(intents);
                        }

                        break;
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // A tap opens screens whatever the foreground state. Unlike the received branch, every
            // info type produces a launch, including unknown ones.
            Log.d(TAG, "[PushReceiver] 用户点击打开了通知");
            //打开自定义的Activity
            String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (!"".equals(data) && !"null".equals(data) && data != null) {
                PushModel model = new Gson().fromJson(data, PushModel.class);
                Log.d(TAG, new Gson().toJson(data));
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // targetIntent is assigned in every case, including default, so it is always set
                // before the array is built.
                Intent targetIntent;
                switch (model.getInfo_type()) {
                    case Contacts.NOTIFICATION_ACTIVE:
                        targetIntent = new Intent(context, MainActivity.class);
                        // ACTIVE opens a MainActivity carrying an item extra of 2 above the base
                        // MainActivity.
                        targetIntent.putExtra("item", 2);
                        break;
                    // REFUSE_ORDER opens the order details screen, and both error types open
                    // OrderErrorActivity, each with the id passed through Integer.valueOf.
                    case Contacts.NOTIFICATION_REFUSE_ORDER:
                        targetIntent = new Intent(context, OrderDetailsActivity.class);
                        targetIntent.putExtra("id", Integer.valueOf(model.getId()));
                        break;
                    case Contacts.NOTIFICATION_PICK_ERROR:
                        targetIntent = new Intent(context, OrderErrorActivity.class);
                        targetIntent.putExtra("id", Integer.valueOf(model.getId()));
                        break;
                    case Contacts.NOTIFICATION_SEND_ERROR:
                        targetIntent = new Intent(context, OrderErrorActivity.class);
                        targetIntent.putExtra("id", Integer.valueOf(model.getId()));
                        break;
                    case Contacts.NOTIFICATION_COUPON:
                        // The coupon screen is opened with no id extra.
                        targetIntent = new Intent(context, MyCouponActivity.class);

                        break;
                    default:
                        // Unknown types stack a second MainActivity, with no extras, above
                        // mainIntent.
                        targetIntent = new Intent(context, MainActivity.class);
                        break;
                }
                // Only mainIntent carries FLAG_ACTIVITY_NEW_TASK, which is required when starting
                // from a receiver's context. targetIntent is stacked above it.
                Intent[] intents = new Intent[]{mainIntent, targetIntent};
                context.startActivities(intents);
            }

        }
    }
}
