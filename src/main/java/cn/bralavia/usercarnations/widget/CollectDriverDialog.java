/*
 * Uses the shared dialog_blocks layout and fills in its title, hint and input type for a phone
 * number. Its two buttons either close the dialog or pass the typed text on.
 */
package cn.bralavia.usercarnations.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

/**
 * Asks for the mobile number of a driver to add to the favourites. Yes hands the trimmed number to
 * the listener, which closes the dialog; no closes it.
 */
public class CollectDriverDialog extends Dialog {
    private onYesOnclickListener yesOnclickListener;

    public CollectDriverDialog(Context context) {
        super(context);
        // The layout must be set before findViewById can find the title, input and button views
        // below.
        setContentView(R.layout.dialog_blocks);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText("添加司机");
        final EditText etInput = findViewById(R.id.etDialogInput);
        etInput.setHint("请输入司机手机号");
        // Brings up the phone keypad. No other check is made on the text.
        etInput.setInputType(InputType.TYPE_CLASS_PHONE);
        findViewById(R.id.btnDialogNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnDialogYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, pressing yes does nothing and the dialog stays open.
                if (yesOnclickListener != null) {
                    // Leading and trailing spaces are removed, and empty input is passed on as "".
                    yesOnclickListener.onYesClick(etInput.getText().toString().trim());
                }
            }
        });
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick(String mobile);
    }
}
