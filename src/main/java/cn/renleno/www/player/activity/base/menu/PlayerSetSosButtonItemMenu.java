/*
 * Builds a dialog that adds a new SOS button configuration or edits an existing one. A
 * configuration holds a style, an "AL" stitch, a location text and a flag saying whether it
 * belongs to a room. build fills the style spinner and gets the free stitches from showStitch,
 * which rebuilds the static stitches array each time the style changes. Clicking one of the word
 * chips inserts its word at the cursor of the location field. SetSosButtonItemListener checks the
 * input on confirm and removes the edited group's entries from the shared list. It then adds the
 * new entry with a fresh group id, plus an even partner entry when the style is style one on an
 * odd stitch, sorts the list and pushes it to the adapter. The static fields carry state between
 * build, the spinner listener and showStitch, and keep it between dialogs.
 */
package cn.renleno.www.player.activity.base.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.models.hospital.avc.sos.SosButtonModel;
import cn.renleno.www.models.hospital.avc.sos.SosButtonStyle;
import cn.renleno.www.player.R;
import cn.renleno.www.player.manager.hospital.SosEventManager;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.view.FlowLayout;
import cn.renleno.www.player.widget.view.TagAdapter;
import cn.renleno.www.player.widget.view.TagFlowLayout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PlayerSetSosButtonItemMenu {

    /**
     * Chip words offered for the location text. The list is static and filled only when it is
     * empty, so it is set up once and reused by later dialogs.
     */
    private static List<String> list = new ArrayList<String>();

    private static LayoutInflater layoutInflater;

    private static ArrayAdapter<String> arrayAdapter;

    private static List<SosButtonStyle> sosButtonStyleList;

    /**
     * Scratch list that showStitch rebuilds from STITCH_NAME on every call and then filters.
     */
    private static List<String> stitchList = new ArrayList<String>();

    /**
     * Array that backs the stitch spinner's adapter. showStitch sets it and build and the style
     * listener read it right after that call.
     */
    private static String[] stitches;

    /**
     * Static so the style listener can rebind it after build has returned.
     */
    private static Spinner stitchesSpinner;

    public static void build(Context context, List<SosButtonModel> SosButtonList, UniversalRecyclerAdapter<SosButtonModel> adapter, SosButtonModel data) {

        // Inflates the layout with a Holo dialog theme on top of the caller's context.
        Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
        LayoutInflater themedInflater = LayoutInflater.from(context).cloneInContext(contextThemeWrapper);
        RelativeLayout ll = (RelativeLayout) themedInflater.inflate(R.layout.sos_button_items, null);

        final ImageView sosBtnStyleOneImage = (ImageView) ll.findViewById(R.id.sos_style_one_image);
        final ImageView sosBtnStyleTwoImage = (ImageView) ll.findViewById(R.id.sos_style_two_image);
        final Spinner styleSpinner = (Spinner) ll.findViewById(R.id.pattern_spinner);
        sosButtonStyleList = Arrays.asList(SosButtonStyle.SOS_BUTTON_STYLES);
         final ArrayAdapter<SosButtonStyle> patternAdapter = new ArrayAdapter<SosButtonStyle>(context, R.layout.spinner_text, sosButtonStyleList);
        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(patternAdapter);

        // The available stitches depend on the selected style, so every style change runs
        // showStitch again. It then builds a new adapter on the resulting array, reselects the
        // edited entry's stitch if it is still listed, and shows the preview image that matches
        // the style.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                int stitchSelectId = showStitch(SosButtonList, data, styleSpinner);
                arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, stitches);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stitchesSpinner.setAdapter(arrayAdapter);
                if (stitchSelectId >= 0) {
                    stitchesSpinner.setSelection(stitchSelectId);
                }

                SosButtonStyle sosButtonStyle = patternAdapter.getItem(position);
                if (SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonStyle)) {
                    sosBtnStyleOneImage.setVisibility(View.VISIBLE);
                    sosBtnStyleTwoImage.setVisibility(View.GONE);
                } else if (SosButtonStyle.SOS_STYLE_TWO.equals(sosButtonStyle)) {
                    sosBtnStyleOneImage.setVisibility(View.GONE);
                    sosBtnStyleTwoImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the edited entry's style in the spinner list. It stays -1 when no style matches.
        if (data != null) {
            int styleSpinnerSelectId = -1;
            for  (int i=0; i<sosButtonStyleList.size(); i++) {
                if (sosButtonStyleList.get(i).equals(data.getStyle())) {
                    styleSpinnerSelectId = i;
                    break;
                }
            }
            styleSpinner.setSelection(styleSpinnerSelectId);
        }

        stitchesSpinner = (Spinner) ll.findViewById(R.id.stitches_spinner);
        // Uses whatever style the spinner holds at this point, and returns the edited entry's
        // stitch index or -1.
        int stitchesSpinnerSelectId = showStitch(SosButtonList, data, styleSpinner);

        arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, stitches);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stitchesSpinner.setAdapter(arrayAdapter);

        // Uses fixed positions 0 and 1 for style one and style two. The stitch selection and the
        // preview image are set in the same step.
        if (data != null) {
            if (SosButtonStyle.SOS_STYLE_ONE.equals(data.getStyle())) {
                styleSpinner.setSelection(0);
                stitchesSpinner.setSelection(stitchesSpinnerSelectId);
                sosBtnStyleOneImage.setVisibility(View.VISIBLE);
                sosBtnStyleTwoImage.setVisibility(View.GONE);
            } else if (SosButtonStyle.SOS_STYLE_TWO.equals(data.getStyle())) {
                styleSpinner.setSelection(1);
                stitchesSpinner.setSelection(stitchesSpinnerSelectId);
                sosBtnStyleOneImage.setVisibility(View.GONE);
                sosBtnStyleTwoImage.setVisibility(View.VISIBLE);
            }
        } else {
            // A new entry starts from the default style that SosEventManager provides.
            if (SosButtonStyle.SOS_STYLE_ONE.equals(SosEventManager.getInstance(context).getDefaultSosButtonStyle())) {
                styleSpinner.setSelection(0);
                stitchesSpinner.setSelection(stitchesSpinnerSelectId);
                sosBtnStyleOneImage.setVisibility(View.VISIBLE);
                sosBtnStyleTwoImage.setVisibility(View.GONE);
            } else if (SosButtonStyle.SOS_STYLE_TWO.equals(SosEventManager.getInstance(context).getDefaultSosButtonStyle())) {
                styleSpinner.setSelection(1);
                stitchesSpinner.setSelection(stitchesSpinnerSelectId);
                sosBtnStyleOneImage.setVisibility(View.GONE);
                sosBtnStyleTwoImage.setVisibility(View.VISIBLE);
            }
        }

        final TagFlowLayout tagFlowLayout = (TagFlowLayout) ll.findViewById(R.id.id_flowlayout);
        layoutInflater = LayoutInflater.from(context);
        // Fills the static word list only once, so these words are shared by every later dialog.
        if (list.size() == 0) {
            list.add("卫生间");list.add("浴室");list.add("号");list.add("房");list.add("位");list.add("点");list.add("公共浴室");
        }
        TagAdapter<String> tagAdapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.tv, tagFlowLayout,false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);

        final EditText editText = (EditText) ll.findViewById(R.id.et_content);
        // Puts the existing text in the field using the same cursor rule as the chips. On an empty
        // field the length is 0, so a start of 0 or -1 both lead to append.
        if (data != null) {
            int index = editText.getSelectionStart();
            Editable edit = editText.getEditableText();
            if (index < 0 || index >= edit.length()) {
                edit.append(data.getContent());
            } else {
                edit.insert(index,data.getContent());
            }
        }
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Inserts the word at the cursor, or appends it when the cursor is missing or at
                // the end. For example, with "3号" and the cursor at 1, tapping "房" gives "3房号".
                int index = editText.getSelectionStart();
                String str = list.get(position);
                Editable edit = editText.getEditableText();
                if (index < 0 || index >= edit.length()) {
                    edit.append(str);
                } else {
                    edit.insert(index,str);
                }
                return true;
            }
        });

        final RadioButton yesRadioButton = (RadioButton) ll.findViewById(R.id.room_call_yes);
        final RadioButton noRadioButton = (RadioButton) ll.findViewById(R.id.room_call_no);
        // A new entry defaults to "belongs to room". An edited entry mirrors its stored flag.
        if (data != null) {
            if (data.isBelongRoom()) {
                yesRadioButton.setChecked(true);
                noRadioButton.setChecked(false);
            } else {
                yesRadioButton.setChecked(false);
                noRadioButton.setChecked(true);
            }
        } else {
            yesRadioButton.setChecked(true);
        }

        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();

        // The listener keeps references to the widgets so that it reads their values only when
        // confirm is pressed.
        SetSosButtonItemListener sl = new SetSosButtonItemListener(context, d, SosButtonList, adapter, editText, data,
                                                                   stitchesSpinner, styleSpinner, yesRadioButton, noRadioButton);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);

    }

    /**
     * Returns the stitches still free for the selected style, and the index of the edited entry's
     * stitch within them. It always starts from the full STITCH_NAME list and drops stitches used
     * by other groups. When editing, it keeps the stitches of the entry's own group so they can be
     * chosen again. For style one it offers only odd stitches whose even partner is free. The
     * result is stored in the static stitches field, and the return value is -1 when there is no
     * entry or its stitch is not offered.
     */
    public  static int showStitch(List<SosButtonModel> SosButtonList, SosButtonModel data, Spinner patternSpinner) {

        stitchList.clear();
        for (int i=0; i<SosButtonModel.STITCH_NAME.length; i++){
            stitchList.add(SosButtonModel.STITCH_NAME[i]);
        }
        // Points at STITCH_NAME itself. This array is used unchanged when the list is empty and
        // the style is not style one.
        stitches = SosButtonModel.STITCH_NAME;

        if (SosButtonList != null && !SosButtonList.isEmpty()) {

            for (int i=0; i<SosButtonList.size(); i++) {
                if (data == null || !data.getGroupId().equals(SosButtonList.get(i).getGroupId())) {
                    // remove(Object) drops the first element equal to this stitch and does nothing
                    // if the stitch is absent.
                    stitchList.remove(SosButtonList.get(i).getStitch());
                }
            }

            // style one uses a stitch pair: offer an odd stitch only while its even partner is free
            if (SosButtonStyle.SOS_STYLE_ONE.equals(patternSpinner.getSelectedItem())) {
                if (!stitchList.contains("AL2")) {
                    stitchList.remove("AL1");
                }
                if (!stitchList.contains("AL4")) {
                    stitchList.remove("AL3");
                }
                if (!stitchList.contains("AL6")) {
                    stitchList.remove("AL5");
                }
                if (!stitchList.contains("AL8")) {
                    stitchList.remove("AL7");
                }
                // Even stitches are never offered for style one because they are added as partners
                // on confirm. The i-- keeps the loop from skipping the element that shifts into
                // the removed slot.
                for (int i=0; i<stitchList.size(); i++) {
                    String code = stitchList.get(i);
                    if (code.equals("AL2") || code.equals("AL4") || code.equals("AL6") || code.equals("AL8")) {
                        stitchList.remove(code);
                        i--;
                    }
                }
            }

            stitches = new String[stitchList.size()];
            stitchList.toArray(stitches);

        } else {
            // With no entries every stitch is free, so style one gets the fixed list of odd
            // stitches.
            if (SosButtonStyle.SOS_STYLE_ONE.equals(patternSpinner.getSelectedItem())) {
                stitches = new String[]{"AL1","AL3","AL5","AL7"};
            }
        }

        // Compares by equals against the array that the spinner will show, so the index matches
        // the spinner position.
        int k = -1;
        if (data != null) {
            for (int i=0; i<stitches.length; i++) {
                if (stitches[i] != null && stitches[i].equals(data.getStitch())) {
                    k = i;
                    break;
                }
            }
        }
        return k;

    }

    /**
     * Checks the dialog's input and writes the result into the shared SOS button list.
     */
    private static class SetSosButtonItemListener implements View.OnClickListener {
        Context context;
        AlertDialog d;
        List<SosButtonModel> sosButtonModelList;
        UniversalRecyclerAdapter<SosButtonModel> adapter;
        EditText contentEdit;
        SosButtonModel data;
        Spinner stitchesSpinner;
        Spinner styleSpinner;
        RadioButton yesRadioButton;
        RadioButton noRadioButton;

        public SetSosButtonItemListener(Context context, AlertDialog d, List<SosButtonModel> sosButtonModelList,
                                        UniversalRecyclerAdapter<SosButtonModel> adapter, EditText contentEdit,
                                        SosButtonModel data, Spinner stitchesSpinner, Spinner styleSpinner,
                                        RadioButton yesRadioButton, RadioButton noRadioButton) {
            this.context    = context;
            this.d          = d;
            this.sosButtonModelList = sosButtonModelList;
            this.adapter    = adapter;
            this.contentEdit = contentEdit;
            this.data       = data;
            this.stitchesSpinner = stitchesSpinner;
            this.styleSpinner = styleSpinner;
            this.yesRadioButton = yesRadioButton;
            this.noRadioButton = noRadioButton;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    d.cancel();
                    break;
                case R.id.confirm:
                    // The checks run in this order: stitch, then style, then location text. Each
                    // failure shows a message and returns, which leaves the dialog open.
                    if (TextUtils.isEmpty((String)stitchesSpinner.getSelectedItem())) {
                        Toast.makeText(context, "请选择针脚!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (styleSpinner.getSelectedItem() == null) {
                        Toast.makeText(context, "请选择型号!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        Toast.makeText(context, "请填写自定义位置!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Editing removes every entry that shares the edited group id, which covers
                    // both halves of a style-one pair. The edited entry's own stitches therefore
                    // do not count as duplicates below.
                    if (data != null) {
                        Iterator<SosButtonModel> i = sosButtonModelList.iterator();
                        while (i.hasNext()) {
                            SosButtonModel o = i.next();
                            if (o.getGroupId().equals(data.getGroupId())) {
                                i.remove();
                            }
                        }
                    }

                    // Compares stitch strings against all entries that are left in the list.
                    for (int i=0; i<sosButtonModelList.size(); i++) {
                        if (sosButtonModelList.get(i).getStitch().equals(stitchesSpinner.getSelectedItem())) {
                            Toast.makeText(context, "已经存在相同针脚的配置!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    final SosButtonModel sosButtonModel = new SosButtonModel();
                    sosButtonModel.setStitch((String)stitchesSpinner.getSelectedItem());
                    sosButtonModel.setStyle((SosButtonStyle)styleSpinner.getSelectedItem());
                    if (yesRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(true);
                    }
                    if (noRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(false);
                    }
                    sosButtonModel.setContent(contentEdit.getText().toString());
                    // Every confirm creates a new group id, including an edit, because the old
                    // group's entries were removed above.
                    sosButtonModel.setGroupId(UUID.randomUUID().toString());
                    sosButtonModelList.add(sosButtonModel);

                    // style one on an odd stitch also occupies the following even stitch
                    int stitchCode = sosButtonModel.getStitchCode();
                    // For example, a stitch code of 3 with style one adds a partner with code 4
                    // and stitch "AL4". The partner copies the content, the room flag, the style
                    // and the group id, so a later edit removes both.
                    if (SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonModel.getStyle()) && stitchCode % 2 != 0) {
                        SosButtonModel sosButtonModel1 = new SosButtonModel();
                        sosButtonModel1.setStitchCode(stitchCode + 1);
                        sosButtonModel1.setStitch("AL" + (stitchCode+1));
                        sosButtonModel1.setBelongRoom(sosButtonModel.isBelongRoom());
                        sosButtonModel1.setStyle(sosButtonModel.getStyle());
                        sosButtonModel1.setContent(sosButtonModel.getContent());
                        sosButtonModel1.setGroupId(sosButtonModel.getGroupId());
                        sosButtonModelList.add(sosButtonModel1);
                    }

                    // Orders the entries by stitch string using a China-locale Collator.
                    final Comparator<SosButtonModel> comparator = new Comparator<SosButtonModel>() {
                        @Override
                        public int compare(SosButtonModel s1, SosButtonModel s2) {
                            Comparator<Object> com = Collator.getInstance(Locale.CHINA);
                            return com.compare(s1.getStitch(), s2.getStitch());
                        }
                    };
                    Collections.sort(sosButtonModelList, comparator);

                    // Hands the updated list to the adapter before the dialog closes.
                    adapter.changeData(sosButtonModelList);
                    d.cancel();
                    break;
            }
        }
    }

}
