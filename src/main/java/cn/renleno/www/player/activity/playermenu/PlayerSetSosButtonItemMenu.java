/*
 * Builds a dialog that adds a new SOS button setup, or edits one when data is non-null, and saves
 * it into the caller's list and recycler adapter. The style spinner decides which pins
 * ("stitches") the stitch spinner offers: showStitch fills the static stitches array with pins not
 * used by other groups and, for style one, only odd pins whose even partner is also free. Tag
 * words and an edit box give the location text, and radio buttons set whether the button belongs
 * to a room. On confirm the listener validates the input, drops the edited group, rejects a
 * duplicate pin, adds one entry (two for a style-one odd pin) under a new group id, sorts by pin
 * name and refreshes the adapter. The static fields are shared between build, showStitch and the
 * style listener, and they persist across dialogs.
 */
package cn.renleno.www.player.activity.playermenu;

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
import cn.renleno.www.models.avc.sos.SosButtonModel;
import cn.renleno.www.models.avc.sos.SosButtonStyle;
import cn.renleno.www.player.R;
import cn.renleno.www.player.manager.SosEventManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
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
    private static ArrayAdapter<String> arrayAdapter;
    private static LayoutInflater layoutInflater;
    /**
     * Tag words shown in the flow layout. It is seeded only while empty, so its contents persist
     * across dialogs for the life of the class.
     */
    private static List<String> list = new ArrayList<>();
    /**
     * Scratch list that each showStitch call rebuilds before filtering.
     */
    private static List<String> stitchList = new ArrayList<>();
    /**
     * Result of showStitch, which is what the stitch spinner's adapter displays.
     */
    private static String[] stitches;
    /**
     * Set at 349, and read by the style listener when it rebuilds the stitch adapter.
     */
    private static Spinner stitchesSpinner;
    private static List<SosButtonStyle> sosButtonStyleList;


    /**
     * 设计Tag为基础的UI，Tag为常用地点词汇
     *
     * @param context
     * @param data
     */
    public static void build(Context context, List<SosButtonModel> SosButtonList,
                             UniversalRecyclerAdapter<SosButtonModel> adapter, SosButtonModel data) {
        // The inflater is cloned with a Holo dialog theme so the form's views take that theme,
        // whatever theme the caller's context has.
        Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
        LayoutInflater themedInflater = LayoutInflater.from(context).cloneInContext(contextThemeWrapper);
        RelativeLayout ll = (RelativeLayout) themedInflater.inflate(R.layout.sos_button_items, null);

        /*定义按钮样式图片*/
        ImageView sosBtnStyleOneImage = (ImageView) ll.findViewById(R.id.sos_style_one_image);
        ImageView sosBtnStyleTwoImage = (ImageView) ll.findViewById(R.id.sos_style_two_image);


        final Spinner styleSpinner = ll.findViewById(R.id.pattern_spinner);
        // The setSelection(0) and setSelection(1) calls below index into this list's order.
        sosButtonStyleList = Arrays.asList(SosButtonStyle.SOS_BUTTON_STYLES);
        final ArrayAdapter<SosButtonStyle> patternAdapter = new ArrayAdapter<>(context, R.layout.spinner_text, sosButtonStyleList);
        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(patternAdapter);
        // Changing the style recomputes the free pins, because style one offers only odd pins. The
        // stitch adapter is rebuilt, so the earlier stitch choice is not kept, but the edited
        // button's own pin is selected again when it is offered.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recomputes the free pins for the newly chosen style and rebuilds the stitch
                // adapter, so an earlier pin choice is dropped. The edited button's pin is
                // selected again when the new array still contains it, and otherwise -1 leaves the
                // default selection.
                int selectId = showStitch(SosButtonList, data, styleSpinner);
                arrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_text, stitches);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stitchesSpinner.setAdapter(arrayAdapter);
                if (selectId >= 0) {
                    stitchesSpinner.setSelection(selectId);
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
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // When editing, this finds the position of data's style in the list; it stays -1 if no
        // style is equal.
        if (data != null) {
            int styleSpinnerSelectId = -1;
            for (int i = 0; i < sosButtonStyleList.size(); i++) {
                if (sosButtonStyleList.get(i).equals(data.getStyle())) {
                    styleSpinnerSelectId = i;
                    break;
                }
            }
            styleSpinner.setSelection(styleSpinnerSelectId);
        }


        stitchesSpinner = (Spinner) ll.findViewById(R.id.stitches_spinner);
        // The first stitch list is computed from whatever the style spinner has selected at this
        // point.
        int stitchesSpinnerSelectId = showStitch(SosButtonList, data, styleSpinner);

        arrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_text, stitches);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stitchesSpinner.setAdapter(arrayAdapter);

        // Editing follows data's style, and adding follows the default style from SosEventManager.
        // Either way the style position, the stitch selection and the visible style image are set
        // together. If the style matches neither known style, none of them is set here.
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

        // The tag views inflate with the plain inflater stored in the static field, not with the
        // themed one.
        final TagFlowLayout tagFlowLayout = (TagFlowLayout) ll.findViewById(R.id.id_flowlayout);
        layoutInflater = LayoutInflater.from(context);
        // Default location words, added only the first time the list is empty.
        if (list.size() == 0) {
            list.add("卫生间");
            list.add("浴室");
            list.add("号");
            list.add("房");
            list.add("位");
            list.add("点");
            list.add("公共浴室");
        }

        TagAdapter<String> tagAdapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.tv, tagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);

        //自定义位置
        EditText editText = (EditText) ll.findViewById(R.id.et_content);

        //如果是修改状态，设置位置
        if (data != null) {
            // Puts the saved location text into the still-empty field. With length 0 the index
            // cannot be below the length, so the text is appended.
            int index = editText.getSelectionStart(); //获取光标所在位置
            Editable edit = editText.getEditableText(); //获取EditText的文字
            if (index < 0 || index >= edit.length()) {
                edit.append(data.getContent());
            } else {
                edit.insert(index, data.getContent()); //光标所在位置插入文字
            }

        }

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Inserts the tapped word at the cursor. For example, with "3" in the field and
                // the cursor at 0, tapping a word puts it before "3". A cursor at the end or a
                // missing cursor appends instead.
                int index = editText.getSelectionStart(); //获取光标所在位置
                String str = list.get(position);
                Editable edit = editText.getEditableText(); //获取EditText的文字
                if (index < 0 || index >= edit.length()) {
                    edit.append(str);
                } else {
                    edit.insert(index, str); //光标所在位置插入文字
                }
                return true;
            }
        });

        RadioButton yesRadioButton = (RadioButton) ll.findViewById(R.id.room_call_yes);
        RadioButton noRadioButton = (RadioButton) ll.findViewById(R.id.room_call_no);

        if (data != null) {
            if (data.isBelongRoom()) {
                yesRadioButton.setChecked(true);
                noRadioButton.setChecked(false);
            } else {
                yesRadioButton.setChecked(false);
                noRadioButton.setChecked(true);
            }
        } else {
            // A new button defaults to belonging to a room; the no button keeps its layout state.
            yesRadioButton.setChecked(true);
        }
        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
        SetSosButtonItemListener sl = new SetSosButtonItemListener(context, d, SosButtonList, adapter, editText, data, stitchesSpinner, styleSpinner, yesRadioButton, noRadioButton);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
    }

    /**
     * Rebuilds stitchList from STITCH_NAME and removes every pin used by a group other than
     * data's, so the edited button's own pins stay selectable. For style one it then drops each
     * odd pin whose even partner is taken and removes all even pins. For example, if another group
     * uses AL4, style one loses AL3 as well as AL4. It returns the index of data's pin in
     * stitches, or -1.
     */
    public static int showStitch(List<SosButtonModel> SosButtonList, SosButtonModel data, final Spinner patternSpinner) {
        stitchList.clear();
        for (int i = 0; i < SosButtonModel.STITCH_NAME.length; i++) {
            stitchList.add(SosButtonModel.STITCH_NAME[i]);
        }
        // Default result when there are no existing buttons and style one is not selected: the
        // STITCH_NAME array itself.
        stitches = SosButtonModel.STITCH_NAME;

        //如果不为空，说明原来的SosButtons选过一部分，剩余的开放出来给用户选
        if (SosButtonList != null && !SosButtonList.isEmpty()) {

            for (int i = 0; i < SosButtonList.size(); i++) {
                if (data == null || !data.getGroupId().equals(SosButtonList.get(i).getGroupId())) {
                    // List.remove(Object) drops only the first matching string, and a pin that is
                    // not present is ignored.
                    stitchList.remove(SosButtonList.get(i).getStitch());
                }
            }

            //判断是一键双启还是一键单启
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
                //屏蔽偶数选项
                for (int i = stitchList.size() - 1; i >= 0; i--) {
                    String code = stitchList.get(i);
                    if (code.equals("AL2") || code.equals("AL4") || code.equals("AL6") || code.equals("AL8")) {
                        stitchList.remove(code);
                    }
                }

            }
            stitches = new String[stitchList.size()];
            stitchList.toArray(stitches);

        } else {
            //判断是一键双启还是一键单启
            if (SosButtonStyle.SOS_STYLE_ONE.equals(patternSpinner.getSelectedItem())) {
                // With no existing buttons, style one offers only the fixed odd pins.
                stitches = new String[]{"AL1", "AL3", "AL5", "AL7"};
            }

        }

        int spinnerSelectId = -1;
        if (data != null) {
            for (int i = 0; i < stitches.length; i++) {
                if (stitches[i] != null && stitches[i].equals(data.getStitch())) {
                    spinnerSelectId = i;
                    break;
                }
            }
        }

        return spinnerSelectId;
    }

    private static class SetSosButtonItemListener implements View.OnClickListener {
        Context context;
        AlertDialog d;
        UniversalRecyclerAdapter<SosButtonModel> adapter;
        List<SosButtonModel> sosButtonModelList;
        EditText contentEdit;
        SosButtonModel data;
        Spinner stitchesSpinner;
        Spinner styleSpinner;
        RadioButton yesRadioButton;
        RadioButton noRadioButton;

        public SetSosButtonItemListener(Context context, AlertDialog d, List<SosButtonModel> sosButtonModelList, UniversalRecyclerAdapter<SosButtonModel> adapter,
                                        EditText contentEdit, SosButtonModel data, Spinner stitchesSpinner, Spinner styleSpinner, RadioButton yesRadioButton, RadioButton noRadioButton) {
            this.context = context;
            this.d = d;
            this.sosButtonModelList = sosButtonModelList;
            this.adapter = adapter;
            this.contentEdit = contentEdit;
            this.data = data;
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
                    // Each failed check shows a message and breaks out, leaving the dialog open.
                    // The checks run in order: pin, then style, then location text.
                    if (TextUtils.isEmpty((String) stitchesSpinner.getSelectedItem())) {
                        Toast.makeText(context, "请选择针脚!", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (styleSpinner.getSelectedItem() == null) {
                        Toast.makeText(context, "请选择型号!", Toast.LENGTH_SHORT).show();
                        break;

                    } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        Toast.makeText(context, "请填写自定义位置!", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // When editing, every entry of the old group is removed first, including the
                    // paired even entry of a style-one button, so the button's own pins do not
                    // count as duplicates.
                    if (data != null) {
                        Iterator<SosButtonModel> i = sosButtonModelList.iterator();
                        while (i.hasNext()) {
                            SosButtonModel o = i.next();
                            if (o.getGroupId().equals(data.getGroupId())) {
                                i.remove();
                            }
                        }
                    }
                    //先做stitch的查重
                    for (int i = 0; i < sosButtonModelList.size(); i++) {
                        if (sosButtonModelList.get(i).getStitch().equals((String) stitchesSpinner.getSelectedItem())) {
                            Toast.makeText(context, "已经存在相同针脚的配置!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    SosButtonModel sosButtonModel = new SosButtonModel();
                    sosButtonModel.setStitch((String) stitchesSpinner.getSelectedItem());
                    sosButtonModel.setStyle((SosButtonStyle) styleSpinner.getSelectedItem());
                    // Each radio button sets belongRoom only while it is checked, so if neither is
                    // checked the model keeps its own default.
                    if (yesRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(true);
                    }
                    if (noRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(false);
                    }
                    sosButtonModel.setContent(contentEdit.getText().toString());
                    // Every save gets a new random group id, edits included, so the group id of an
                    // edited button changes.
                    sosButtonModel.setGroupId(UUID.randomUUID().toString());
                    sosButtonModelList.add(sosButtonModel);

                    //填充另外的模式
                    int stitchCode = sosButtonModel.getStitchCode();
                    if (SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonModel.getStyle()) && stitchCode % 2 != 0) {
                        SosButtonModel sosButtonModel1 = new SosButtonModel();
                        sosButtonModel1.setStitchCode(stitchCode + 1);
                        sosButtonModel1.setStitch("AL" + (stitchCode + 1));
                        sosButtonModel1.setBelongRoom(sosButtonModel.isBelongRoom());
                        sosButtonModel1.setStyle(sosButtonModel.getStyle());
                        sosButtonModel1.setContent(sosButtonModel.getContent());
                        sosButtonModel1.setGroupId(sosButtonModel.getGroupId());
                        sosButtonModelList.add(sosButtonModel1);
                    }

                    //排序
                    Comparator<SosButtonModel> comparator = new Comparator<SosButtonModel>() {
                        @Override
                        public int compare(SosButtonModel s1, SosButtonModel s2) {
                            //比较器，详细规则参考Collator#compare(Object source, Object target);
                            Comparator<Object> com = Collator.getInstance(Locale.CHINA);
                            return com.compare(s1.getStitch(), s2.getStitch());
                        }
                    };
                    Collections.sort(sosButtonModelList, comparator);

                    // Hands the same list, now changed in place, to the recycler adapter, then
                    // closes the dialog.
                    adapter.changeData(sosButtonModelList);
                    d.cancel();
                    break;

            }

        }
    }
}
