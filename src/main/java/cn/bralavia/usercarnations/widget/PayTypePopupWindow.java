package cn.bralavia.usercarnations.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

/**
 * Bottom sheet for choosing how to pay an amount: balance, WeChat or Alipay. The pay button hands
 * the shown price and the chosen gateway to the listener and leaves the sheet open; the screen
 * dismisses it once the payment has gone through. The gateway names are the server's:
 * "money" for the balance, "wxpay" for WeChat and "alipay" for Alipay.
 */
public class PayTypePopupWindow extends PopupWindow {
    private final Activity activity;
    private final TextView tvPayPrice;
    private final RadioGroup rgPayType;
    private final RadioButton rbPayBalance;
    private String price;
    private IPayTypePopupWindowClickListener iPayTypePopupWindowClickListener;

    public PayTypePopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_pay_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        tvPayPrice = view.findViewById(R.id.tvPayPrice);
        rgPayType = view.findViewById(R.id.rgPayType);
        rbPayBalance = view.findViewById(R.id.rbPayBalance);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        view.findViewById(R.id.btnPayClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPayTypePopupWindowClickListener == null) {
                    return;
                }
                int checked = rgPayType.getCheckedRadioButtonId();
                String payType = checked == R.id.rbPayBalance ? "money" : checked == R.id.rbPayWeChat ? "wxpay" : "alipay";
                iPayTypePopupWindowClickListener.onPayClick(price, payType);
            }
        });
        // The screen behind is dimmed while the sheet shows and brightened again when it closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * @param price   the amount to pay, shown in yuan
     * @param balance the wallet balance; null while it is not known yet
     */
    public void setShowPrice(String price, String balance) {
        this.price = price;
        tvPayPrice.setText("¥" + price);
        rbPayBalance.setText("余额支付（可用余额：" + (balance == null ? "--" : balance) + "元）");
    }

    /**
     * Removes the balance choice, for paying money into the balance itself.
     */
    public void setHideBalanceLayout() {
        rbPayBalance.setVisibility(View.GONE);
        if (rgPayType.getCheckedRadioButtonId() == R.id.rbPayBalance) {
            rgPayType.check(R.id.rbPayWeChat);
        }
    }

    public void showAtScreenBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setWindowAlpha(0.5f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public IPayTypePopupWindowClickListener getIPayTypePopupWindowClickListener() {
        return iPayTypePopupWindowClickListener;
    }

    public void setIPayTypePopupWindowClickListener(IPayTypePopupWindowClickListener listener) {
        this.iPayTypePopupWindowClickListener = listener;
    }

    public interface IPayTypePopupWindowClickListener {
        void onPayClick(String price, String payType);
    }
}
