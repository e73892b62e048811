package cn.bralavia.usercarnations.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.utils.MoneyTextWatcher;

/**
 * Asks for a price of the shipper's own, with at most two decimals. Yes hands the trimmed amount to
 * the listener, which closes the dialog when it accepts it; no closes it.
 */
public class CustomPriceDialog extends Dialog {
    private onYesOnclickListener yesOnclickListener;

    public CustomPriceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_blocks);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText("自定义价格");
        final EditText etInput = findViewById(R.id.etDialogInput);
        etInput.setHint("请输入金额（元）");
        etInput.addTextChangedListener(new MoneyTextWatcher(etInput));
        findViewById(R.id.btnDialogNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnDialogYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick(etInput.getText().toString().trim());
                }
            }
        });
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick(String money);
    }
}
