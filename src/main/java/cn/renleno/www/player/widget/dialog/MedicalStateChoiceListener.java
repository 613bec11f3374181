/*
 * Handles a pick in the state chooser that MedicalAdviceDialog opens: items 0, 1 and 2 write 开始执行,
 * 停止 and 取消 into the state field, which confirm maps to codes 1, 2 and 3.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

class MedicalStateChoiceListener implements DialogInterface.OnClickListener {

    final MedicalAdviceDialog outer;
    final EditText editMedicalState;

    MedicalStateChoiceListener(MedicalAdviceDialog outer, EditText editMedicalState) {
        this.outer = outer;
        this.editMedicalState = editMedicalState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            editMedicalState.setText("开始执行");
        } else if (which == 1) {
            editMedicalState.setText("停止");
        } else if (which == 2) {
            editMedicalState.setText("取消");
        }
        // The chooser closes whatever index arrives; an unknown index leaves the text unchanged.
        dialog.dismiss();
    }
}
