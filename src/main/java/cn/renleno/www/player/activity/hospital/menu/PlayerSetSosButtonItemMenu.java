/*
 * Builds and shows a dialog that adds or edits one SOS button entry: a style, a stitch code, a
 * location text and a belongs-to-room flag. build inflates the form and fills it from the entry
 * being edited or from the default style, and it wires the style spinner so each style change
 * reruns showStitch. showStitch rebuilds the stitch choices from the entries other groups already
 * use. The confirm handler checks the form, swaps out the edited group, adds one entry or a paired
 * entry, re-sorts the caller's list and pushes it to the adapter. The static fields carry state
 * between these steps and between dialogs.
 */
package cn.renleno.www.player.activity.hospital.menu;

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
     * Quick-insert location phrases shown as tags; filled only while empty, so it persists across
     * dialogs and holds each phrase once.
     */
    private static List<String> list = new ArrayList<>();

    /**
     * Working copy of the stitch codes, cleared and rebuilt on every showStitch call.
     */
    private static List<String> stitchList = new ArrayList<>();

    /**
     * Stitch choices from the latest showStitch run; this may be SosButtonModel.STITCH_NAME itself
     * rather than a copy.
     */
    private static String[] stitches;

    private static ArrayAdapter<String> arrayAdapter;

    private static List<SosButtonStyle> sosButtonStyleList;

    private static LayoutInflater mInflater;

    /**
     * Shared with the style listener, which reads this field, so build must assign it before any
     * item-selected callback runs.
     */
    private static Spinner stitchesSpinner;


    /**
     * Passing null for data opens an empty form for a new entry; passing an existing entry fills
     * the form from it, and on confirm that entry's whole group is replaced in SosButtonList.
     */
    public static void build(final Context context, final List<SosButtonModel> SosButtonList,
                             final UniversalRecyclerAdapter<SosButtonModel> adapter, final SosButtonModel data) {
        Context wr = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated through a clone tied to the Holo dialog theme, so the form's
        // views take that theme while the adapters still use the plain context.
        RelativeLayout ll = (RelativeLayout) inflater.cloneInContext(wr).inflate(R.layout.sos_button_items, null);

        final ImageView sosBtnStyleOneImage = (ImageView) ll.findViewById(R.id.sos_style_one_image);
        final ImageView sosBtnStyleTwoImage = (ImageView) ll.findViewById(R.id.sos_style_two_image);
        final Spinner styleSpinner = (Spinner) ll.findViewById(R.id.pattern_spinner);
        sosButtonStyleList = Arrays.asList(SosButtonStyle.SOS_BUTTON_STYLES);
        final ArrayAdapter<SosButtonStyle> patternAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_text, sosButtonStyleList);

        patternAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(patternAdapter);
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stitch choices depend on the selected style, because style one hides even
                // stitches and needs a free odd/even pair, so the list is recomputed on each
                // change and the old selection is restored when it is still present.
                int selectId = showStitch(SosButtonList, data, styleSpinner);
                //style变化时刷新列表
                arrayAdapter = new ArrayAdapter<>(context,
                        R.layout.spinner_text, stitches);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stitchesSpinner.setAdapter(arrayAdapter);
                if (selectId >= 0) {
                    stitchesSpinner.setSelection(selectId);
                }


                SosButtonStyle sosButtonStyle = patternAdapter.getItem(position);
                // Only the two known styles switch the preview; any other style leaves both images
                // as they were.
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
        // Finds the edited entry's style in the list; if it is not found, -1 is passed to
        // setSelection.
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

        //实例化针脚spinner
        stitchesSpinner = (Spinner) ll.findViewById(R.id.stitches_spinner);
        int stitchesSpinnerSelectId ;
        // Runs once now so the stitch spinner has items before the style listener has fired.
        stitchesSpinnerSelectId = showStitch(SosButtonList, data, styleSpinner);

        //初始化数据
        arrayAdapter = new ArrayAdapter<>(context,
                R.layout.spinner_text, stitches);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stitchesSpinner.setAdapter(arrayAdapter);


        //如果是修改列表项的情况，回显type和stitches数据
        if (data != null) {
            // Positions 0 and 1 are hardcoded, so style one and style two must stay first and
            // second in SOS_BUTTON_STYLES for these branches to match the spinner.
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
            // For a new entry, the style comes from SosEventManager's default and no stitch is
            // preselected, because showStitch returns -1 when data is null.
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
        //实例化LayoutInflater对象
        mInflater = LayoutInflater.from(context);

        // Filled once for the life of the class, so a second dialog reuses the same tags without
        // duplicating them.
        if (list.size() == 0) {
            list.add("卫生间");
            list.add("浴室");
            list.add("号");
            list.add("房");
            list.add("位");
            list.add("点");
            list.add("公共浴室");
        }

        final TagAdapter<String> tagAdapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag is inflated into the flow layout's parameters without being attached;
                // TagFlowLayout adds it itself.
                TextView tv = (TextView) mInflater.inflate(R.layout.tv, tagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);

        final EditText editText = (EditText) ll.findViewById(R.id.et_content);

        if (data != null) {
            //基于光标设置编辑框内容
            int index = editText.getSelectionStart();//获取光标所在位置
            Editable edit = editText.getEditableText();//获取EditText的文字
            // A new EditText usually has no text, so index < length fails and the saved content is
            // appended instead.
            if (index >= 0 && index < edit.length()) {
                edit.insert(index, data.getContent());//光标所在位置插入文字
            } else {
                edit.append(data.getContent());//追加在后面
            }
        }

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                int index = editText.getSelectionStart();//获取光标所在位置
                String str = list.get(position);
                Editable edit = editText.getEditableText();//获取EditText的文字
                // A cursor at the very end also takes the append branch, which gives the same
                // result as inserting there.
                if (index >= 0 && index < edit.length()) {
                    edit.insert(index, str);//光标所在位置插入文字
                } else {
                    edit.append(str);//追加在后面
                }
                // Returning true marks the tag click as handled.
                return true;
            }
        });

        final RadioButton yesRadioButton = (RadioButton) ll.findViewById(R.id.room_call_yes);
        final RadioButton noRadioButton = (RadioButton) ll.findViewById(R.id.room_call_no);

        if (data != null) {
            if (data.isBelongRoom()) {
                yesRadioButton.setChecked(true);
                noRadioButton.setChecked(false);
            } else {
                yesRadioButton.setChecked(false);
                noRadioButton.setChecked(true);
            }
        } else {
            // New entries default to belonging to a room; noRadioButton is not touched here.
            yesRadioButton.setChecked(true);
        }

        final AlertDialog d = new CustomAlertDialog.Builder(context)
                .setView(ll).show();
        // One listener serves both buttons and tells them apart by view id.
        SetSosButtonItemListener sl = new SetSosButtonItemListener(context, d, SosButtonList,
                adapter, editText, data, stitchesSpinner, styleSpinner, yesRadioButton, noRadioButton);
        ll.findViewById(R.id.cancel).setOnClickListener(sl);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
    }

    /**
     * Returns the index of data's stitch within the rebuilt stitches array, or -1 when data is
     * null or its stitch is not offered. It reads the current selection of patternSpinner, so set
     * the style before calling it.
     */
    public static int showStitch(List<SosButtonModel> SosButtonList, SosButtonModel data, Spinner patternSpinner) {
        int stitchesSpinnerSelectId;
        stitchList.clear();
        //初始化全部针脚code
        for (int i = 0; i < SosButtonModel.STITCH_NAME.length; i++) {
            stitchList.add(SosButtonModel.STITCH_NAME[i]);
        }
        stitches = SosButtonModel.STITCH_NAME;

        // Without existing entries, style one offers only the four odd stitches and any other
        // style offers the full STITCH_NAME array.
        if (SosButtonList != null && !SosButtonList.isEmpty()) {    //移除其他组配置中已占用的针脚
            for (int i = 0; i < SosButtonList.size(); i++) {
                // When editing, stitches held by the entry's own group stay selectable, so the
                // current pair can be kept; every other group's stitch is removed, and
                // remove(Object) does nothing if the code is already gone.
                if (data == null || !data.getGroupId().equals(SosButtonList.get(i).getGroupId())) {
                    stitchList.remove(SosButtonList.get(i).getStitch());
                }
            }
            // Example: if another group holds AL4, AL4 is gone, so AL3 is also dropped, because a
            // style-one button on AL3 would need AL4 as its partner.
            if (SosButtonStyle.SOS_STYLE_ONE.equals(patternSpinner.getSelectedItem())) {
                // 双列配置: 配对的偶数针脚已被占用时, 移除对应的奇数针脚
                if (!stitchList.contains("AL2"))
                    stitchList.remove("AL1");
                if (!stitchList.contains("AL4"))
                    stitchList.remove("AL3");
                if (!stitchList.contains("AL6"))
                    stitchList.remove("AL5");
                if (!stitchList.contains("AL8"))
                    stitchList.remove("AL7");

                // 偶数针脚由奇数针脚自动配对, 不可单独选择
                for (int i = 0; i < stitchList.size(); i++) {
                    String code = stitchList.get(i);
                    if (code.equals("AL2") || code.equals("AL4") || code.equals("AL6") || code.equals("AL8")) {
                        stitchList.remove(i);
                        i--;
                    }
                }
            }

            // Copies the filtered codes into a fresh array sized to the remaining list.
            stitches = new String[stitchList.size()];
            stitchList.toArray(stitches);
        } else {
            if (SosButtonStyle.SOS_STYLE_ONE.equals(patternSpinner.getSelectedItem())) {
                stitches = new String[]{"AL1", "AL3", "AL5", "AL7"};
            }
        }
        stitchesSpinnerSelectId = -1;
        if (data != null) {
            for (int i = 0; i < stitches.length; i++) {
                // The null check covers null slots in stitches; a null stitch on data simply never
                // matches.
                if (stitches[i] != null) {
                    if (stitches[i].equals(data.getStitch())) {
                        stitchesSpinnerSelectId = i;
                        break;
                    }
                }
            }
        }
        return stitchesSpinnerSelectId;
    }


    /**
     * Handles the dialog's cancel and confirm buttons. It edits the caller's list in place, so the
     * adapter and the caller see the same updated list.
     */
    private static class SetSosButtonItemListener implements View.OnClickListener {
        AlertDialog d;
        Context context;
        UniversalRecyclerAdapter<SosButtonModel> adapter;
        List<SosButtonModel> sosButtonModelList;
        EditText contentEdit;
        SosButtonModel data;
        Spinner stitchesSpinner;
        Spinner styleSpinner;
        RadioButton yesRadioButton;
        RadioButton noRadioButton;

        public SetSosButtonItemListener(Context context, AlertDialog d,
                                        List<SosButtonModel> sosButtonModelList,
                                        UniversalRecyclerAdapter<SosButtonModel> adapter,
                                        EditText contentEdit, SosButtonModel data,
                                        Spinner stitchesSpinner, Spinner styleSpinner, RadioButton yesRadioButton, RadioButton noRadioButton) {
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
            // Ids are compared in a switch over R.id constants, which requires those ids to be
            // compile-time constants.
            switch (v.getId()) {
                case R.id.cancel:
                    d.cancel();
                    break;
                case R.id.confirm:
                    // A null selection (empty spinner) casts to a null String, and
                    // TextUtils.isEmpty treats that as empty.
                    if (TextUtils.isEmpty((String) stitchesSpinner.getSelectedItem())) {
                        Toast.makeText(context, "请选择针脚!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Validation stops at the first failing check, shows a toast and leaves the
                    // dialog open.
                    if (styleSpinner.getSelectedItem() == null) {
                        Toast.makeText(context, "请选择型号!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        Toast.makeText(context, "请填写自定义位置!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 如果修改配置, 删除组内所有配置
                    if (data != null) {
                        Iterator iterator = sosButtonModelList.iterator();
                        while (iterator.hasNext()) {
                            SosButtonModel o = (SosButtonModel) iterator.next();
                            if (o.getGroupId().equals(data.getGroupId())) {
                                iterator.remove();
                            }
                        }
                    }

                    //原组内已经修改删除完成, 判断不存在重复针脚
                    for (int i = 0; i < sosButtonModelList.size(); i++) {
                        if (sosButtonModelList.get(i).getStitch().equals(stitchesSpinner.getSelectedItem())) {
                            Toast.makeText(context, "已经存在相同针脚的配置!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    //创建SOS按钮模型
                    SosButtonModel sosButtonModel = new SosButtonModel();
                    sosButtonModel.setStitch((String) stitchesSpinner.getSelectedItem());
                    sosButtonModel.setStyle((SosButtonStyle) styleSpinner.getSelectedItem());
                    if (yesRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(true);
                    }
                    if (noRadioButton.isChecked()) {
                        sosButtonModel.setBelongRoom(false);
                    }
                    sosButtonModel.setContent(contentEdit.getText().toString());

                    // 新增配置指定组id
                    sosButtonModel.setGroupId(UUID.randomUUID().toString());

                    sosButtonModelList.add(sosButtonModel);

                    //双列自动添加组内第二个模型, 第二个code是第一个code+1
                    int stitchCode = sosButtonModel.getStitchCode();
                    if (SosButtonStyle.SOS_STYLE_ONE.equals(sosButtonModel.getStyle())
                            && stitchCode % 2 != 0) {
                        SosButtonModel sosButtonModel1 = new SosButtonModel();
                        sosButtonModel1.setStitchCode(stitchCode + 1);
                        sosButtonModel1.setStitch("AL" + (stitchCode + 1));
                        sosButtonModel1.setBelongRoom(sosButtonModel.isBelongRoom());
                        sosButtonModel1.setStyle(sosButtonModel.getStyle());
                        sosButtonModel1.setContent(sosButtonModel.getContent());
                        sosButtonModel1.setGroupId(sosButtonModel.getGroupId());
                        sosButtonModelList.add(sosButtonModel1);
                    }

                    //全部添加完成以后按照针脚顺序重新排序
                    Comparator<SosButtonModel> comparator = new Comparator<SosButtonModel>() {
                        @Override
                        public int compare(SosButtonModel s1, SosButtonModel s2) {
                            // Ordering is a locale-aware string comparison of the stitch text
                            // under the China locale, not a numeric comparison of stitch codes.
                            Comparator<Object> com = Collator.getInstance(Locale.CHINA);
                            return com.compare(s1.getStitch(), s2.getStitch());
                        }
                    };
                    Collections.sort(sosButtonModelList, comparator);
                    // The sorted list is handed back to the adapter and only then is the dialog
                    // dismissed.
                    adapter.changeData(sosButtonModelList);
                    d.cancel();
                    break;
                default:
                    break;
            }
        }

    }
}
