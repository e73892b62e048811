package cn.bralavia.usercarnations.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

/**
 * Tells the shipper that the driver has loaded the goods and asks for them to be checked. Yes
 * closes the dialog and then calls the listener; no only closes it.
 */
public class SendDialog extends Dialog {
    private onYesOnclickListener yesOnclickListener;

    public SendDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_blocks);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText("司机已装货，请核对货物信息");
        findViewById(R.id.etDialogInput).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btnDialogYes)).setText("去核对");
        findViewById(R.id.btnDialogNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnDialogYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
