/*
 * Dialog subclass of BaseDialog that adds no behaviour of its own: each of its three constructors
 * passes its arguments unchanged to the matching BaseDialog constructor.
 */
package cn.renleno.www.playercomponents.util.dialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.pedant.SweetAlert.BaseDialog;

public class DoctorInfoAlertDialog extends BaseDialog {
    public DoctorInfoAlertDialog(Context context) {
        super(context);
    }

    public DoctorInfoAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DoctorInfoAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
