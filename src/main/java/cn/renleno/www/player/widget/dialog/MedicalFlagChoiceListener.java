/*
 * Handles a pick in the flag chooser that MedicalAdviceDialog opens: item 0 writes 临时 and item 1
 * writes 长期 into the flag field, which confirm maps to codes 1 and 2.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

class MedicalFlagChoiceListener implements DialogInterface.OnClickListener {

    final MedicalAdviceDialog outer;
    final EditText editMedicalFlag;

    MedicalFlagChoiceListener(MedicalAdviceDialog outer, EditText editMedicalFlag) {
        this.outer = outer;
        this.editMedicalFlag = editMedicalFlag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            editMedicalFlag.setText("临时");
        } else if (which == 1) {
            editMedicalFlag.setText("长期");
        }
        // The chooser closes for any index; an unknown index leaves the text unchanged.
        dialog.dismiss();
    }
}
