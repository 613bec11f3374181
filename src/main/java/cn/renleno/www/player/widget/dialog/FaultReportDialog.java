/*
 * Shows a dialog where the user picks one fault type from a paged grid of checkboxes and submits
 * it, with a free-text remark, through FaultReportHelper. Once the ViewPager is laid out,
 * initFaultTypes filters the configured fault types, splits them into pages of six and hands them
 * to ContentViewPager, which builds each page as a MutiLineCheckBox holding two boxes per row. The
 * chosen DictionaryModel is held by the dialog and shared by all pages: user check changes write
 * it, and each live page's own page-change listener reads it to re-check the right box when that
 * page is selected again. The submit button reads the choice, the history button opens
 * FaultReportHistoryDialog, and dismiss releases the helper.
 */
package cn.renleno.www.player.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.PlayerCode;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.FaultReportHelper;
import cn.renleno.www.player.widget.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.view.MutiLineCheckBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaultReportDialog extends BaseDialog implements View.OnClickListener {

    ViewPager mViewpagerFaultType;
    EditText mEditRemark;
    TextView mTvConfirmSubmit;
    TextView mTvHistorySubmit;
    ImageView mImgClose;
    ImageView mImgLeftArrow;
    ImageView mImgRightArrow;
    TextView mTvCurrentSelectType;
    TextView mTvPageSize;
    /**
     * Stays null until initFaultTypes runs from the posted task; the page-change listener reads
     * its page count.
     */
    private ContentViewPager mContentViewPager;

    Handler mHandler;

    FaultReportHelper mFaultReportHelper;
    /**
     * The single selection for the whole dialog, across every page; null means nothing is chosen,
     * and submit refuses to send while it is null.
     */
    DictionaryModel mSelectedDictionaryModel;

    public FaultReportDialog(Context context) {
        super(context, R.style.dialogstyle1);
        init();
    }

    private void init() {
        // The view is inflated without a parent, so it has layout params only after setContentView
        // attaches it; reading them before that step would return nothing to resize.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fault_report,null);
        setContentView(viewGroup);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.width=1000;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewGroup.setLayoutParams(layoutParams);
        mHandler = new Handler(Looper.getMainLooper());

        mViewpagerFaultType = viewGroup.findViewById(R.id.viewpager_fault_type);
        mEditRemark = viewGroup.findViewById(R.id.edit_remark);
        mTvConfirmSubmit = viewGroup.findViewById(R.id.tv_confirm_submit);
        mTvHistorySubmit = viewGroup.findViewById(R.id.tv_history_submit);
        mImgClose = viewGroup.findViewById(R.id.img_close);
        mTvCurrentSelectType = viewGroup.findViewById(R.id.tv_current_select_type);
        mTvPageSize = viewGroup.findViewById(R.id.tv_page_size);
        mImgLeftArrow = viewGroup.findViewById(R.id.img_left_arrow);
        mImgRightArrow = viewGroup.findViewById(R.id.img_right_arrow);

        mTvConfirmSubmit.setOnClickListener(this);
        mTvHistorySubmit.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

        // Build the pages once the ViewPager has been laid out, since item widths depend on its width
        mViewpagerFaultType.post(() -> FaultReportDialog.this.initFaultTypes());

        // Buttons take focus only on TV player codes, so D-pad navigation can reach them there
        // while touch devices skip focus.
        boolean isPlayerTv = PlayerCode.isPlayerTV(DataProvider.getInstance().getPlayerCode());

        mTvConfirmSubmit.setFocusable(isPlayerTv);
        mTvConfirmSubmit.setFocusableInTouchMode(isPlayerTv);

        mTvHistorySubmit.setFocusable(isPlayerTv);
        mTvHistorySubmit.setFocusableInTouchMode(isPlayerTv);

        // Created once per dialog and released in dismiss.
        mFaultReportHelper = new FaultReportHelper(getContext());
    }

    private void initFaultTypes() {

        // The same TV check decides whether the remote-control fault type is offered.
        boolean enableRemoteEnvirement = PlayerCode.isPlayerTV(DataProvider.getInstance().getPlayerCode());

        List<DictionaryModel> list = SystemConfigUtil.getFaultTypes();
        // Removing through the iterator rather than the list avoids a
        // ConcurrentModificationException during the loop.
        Iterator<DictionaryModel> iterator = list.iterator();
        while (iterator.hasNext()){
            DictionaryModel dictionaryModel = iterator.next();
            // The remote-control code is kept only on TV, while the two codes checked below are
            // dropped on every device.
            if(TextUtils.equals(dictionaryModel.getDicCode(),"fault_type_remote_control_unuse")){
                if(enableRemoteEnvirement==false){
                    iterator.remove();
                    continue;
                }
            }
            if(TextUtils.equals(dictionaryModel.getDicCode(),"fault_type_software_often_crash")){
                iterator.remove();
                continue;
            }
            if(TextUtils.equals(dictionaryModel.getDicCode(),"fault_type_exception_restart")){
                iterator.remove();
            }

        }

        // Six fault types per page
        List<PagerBean> pagerBeans = new ArrayList<>();
        PagerBean pagerBean=null;
        // A new page starts at every index divisible by six; for example 14 types start pages at
        // 0, 6 and 12, giving pages of 6, 6 and 2. Index 0 always starts a page, so pagerBean is
        // never null when used below.
        for(int i=0;i<list.size();i++){
            if(i%6==0){
                pagerBean = new PagerBean();
                pagerBeans.add(pagerBean);
            }

            List<DictionaryModel> dictionaryModels = pagerBean.getDictionaryModels();
            // The first model on a page finds no list yet and creates one.
            dictionaryModels = dictionaryModels == null ? new ArrayList<>() : dictionaryModels;
            dictionaryModels.add(list.get(i));

            pagerBean.setDictionaryModels(dictionaryModels);
        }

        mViewpagerFaultType.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_fault_type,getContext(),pagerBeans));

        mViewpagerFaultType.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the third of three pages shows "3/3".
                mTvPageSize.setText(position+1+"/"+pagerBeans.size());

                // With a single page the arrows are left as they are, so neither is shown by this
                // code.
                if(mContentViewPager.getCount() > 1){
                    if(position == 0) {
                        mImgLeftArrow.setVisibility(View.INVISIBLE);
                        mImgRightArrow.setVisibility(View.VISIBLE);
                    }else if(position == mContentViewPager.getCount()-1){
                        mImgLeftArrow.setVisibility(View.VISIBLE);
                        mImgRightArrow.setVisibility(View.INVISIBLE);
                    }else{
                        mImgLeftArrow.setVisibility(View.VISIBLE);
                        mImgRightArrow.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Sets the label for the starting page here, since the listener above runs only on page
        // changes; with no fault types the label is left untouched.
        if(pagerBeans.size() > 0){
            mTvPageSize.setText("1/"+pagerBeans.size());
        }

        // Only the right arrow is shown at start, since the first page has nothing to its left.
        if(pagerBeans.size()>1){
            mImgRightArrow.setVisibility(View.VISIBLE);
        }

        // Nothing is selected yet, so the label is formatted with an empty type name.
        mTvCurrentSelectType.setText(String.format(mTvCurrentSelectType.getResources().getString(R.string.tv_current_select_type), ""));
    }

    @Override
    public void onClick(View v) {
         if(v == mImgClose){
            this.dismiss();
        }else if(v == mTvConfirmSubmit){
             // The fault is reported by its display name, not its code, and the remark may be
             // empty.
             if(mSelectedDictionaryModel!=null){
                mFaultReportHelper.requestReportFault(mSelectedDictionaryModel.getDicName(),mEditRemark.getText().toString());
            }else{
                 Toast.makeText(getContext(),R.string.please_select_fault_type,Toast.LENGTH_SHORT).show();
             }


        }else if(v == mTvHistorySubmit){
            // A fresh history dialog is built on every click, so it reads the stored history again
            // each time.
            FaultReportHistoryDialog faultReportHistoryDialog = new FaultReportHistoryDialog(getContext());
            faultReportHistoryDialog.show();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        mFaultReportHelper.release();
    }


    /**
     * Holds the fault types of one page, up to six; the list is null until initFaultTypes adds the
     * first one.
     */
    private static class PagerBean{

        private List<DictionaryModel> dictionaryModels;

        public List<DictionaryModel> getDictionaryModels() {
            return dictionaryModels;
        }

        public void setDictionaryModels(List<DictionaryModel> dictionaryModels) {
            this.dictionaryModels = dictionaryModels;
        }
    }

    private class ContentViewPager extends UniversalViewPagerAdapter<PagerBean>{

        public ContentViewPager(int itemID, Context context, List<PagerBean> datas) {
            super(itemID, context, datas);
        }

        @Override
        public ViewHolder setContent(ViewHolder viewHolder, PagerBean data, ViewGroup container, int position) {
            // The item layout's root view must be a MutiLineCheckBox or this cast throws.
            MutiLineCheckBox multiLineCheckBox = (MutiLineCheckBox) viewHolder.getItemView();
            multiLineCheckBox.setCol(2);
            multiLineCheckBox.setSingleCheckedMode(true);

            boolean isPlayerTv = PlayerCode.isPlayerTV(DataProvider.getInstance().getPlayerCode());

            List<DictionaryModel> dictionaryModels = data.getDictionaryModels();
            for(DictionaryModel dictionaryModel : dictionaryModels){
                CheckBox checkBox = new CheckBox(FaultReportDialog.this.getContext());
                // A TextView scrolls its marquee only while selected or focused, so selecting it
                // lets long names scroll; a repeat limit of -1 makes the marquee repeat without
                // end.
                checkBox.setSelected(true);
                checkBox.setSingleLine(true);
                checkBox.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                checkBox.setMarqueeRepeatLimit(-1);
                // The tag links each box to its model, so the change listener and checkItemByTag
                // can map a box back to its fault type.
                checkBox.setTag(dictionaryModel);
                checkBox.setText(dictionaryModel.getDicName());
                checkBox.setTextColor(FaultReportDialog.this.getContext().getColor(R.color.black));
                // The size is in raw pixels, so it does not follow the user's font scaling.
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,45f);
                // Removing the button drawable hides the check mark; the checked state shows only
                // through the background and the text colour.
                checkBox.setButtonDrawable(null);
                checkBox.setPadding(20,20,20,20);
                checkBox.setBackground(FaultReportDialog.this.getContext().getDrawable(R.drawable.fault_report_check_button_bgk));
                checkBox.setFocusable(isPlayerTv);
                checkBox.setFocusableInTouchMode(isPlayerTv);


                // Half the pager width minus 40 px, plus 20 px margins on each side, takes up
                // exactly half the width, so two boxes fit per row; a 960 px pager gives 440 px
                // boxes filling 480 px each. This needs the pager to be measured, which is why
                // page building is posted.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (mViewpagerFaultType.getWidth()/2f-40),ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 20, 20, 20);
                multiLineCheckBox.addCheckBox(checkBox,layoutParams);
            }

            // A page rebuilt after being destroyed starts cleared and then shows the current
            // dialog-wide choice, if any.
            multiLineCheckBox.resetAllCheckBox();

            if(mSelectedDictionaryModel!=null){
                multiLineCheckBox.checkItemByTag(mSelectedDictionaryModel,true);
            }

            multiLineCheckBox.setOnMutiLineCheckBoxCheckedChangeListener(new MutiLineCheckBox.OnMutiLineCheckBoxCheckedChangeListener(){

                @Override
                public void onCheckedChanged(MutiLineCheckBox multiLineCheckBox, CheckBox checkBox, boolean isCheck, boolean isFromUser) {

                    // The text colour follows every check change, whether from the user or from
                    // code.
                    checkBox.setTextColor(checkBox.getResources().getColor(isCheck?R.color.white:R.color.black));

                    // Only changes flagged as coming from the user update the shared choice and
                    // the label; all other changes just recolour the text.
                    if(isFromUser){
                        // Unchecking the chosen box clears the choice. Checking a box on another
                        // page replaces it, and the old page is re-synced by its own listener when
                        // it is selected again.
                        mSelectedDictionaryModel = isCheck?(DictionaryModel) checkBox.getTag():null;
                        mTvCurrentSelectType.setText(String.format(multiLineCheckBox.getResources().getString(R.string.tv_current_select_type), isCheck?((DictionaryModel) checkBox.getTag()).getDicName():""));
                    }


                }

            });
            // The listener is kept as the page view's tag so destroyItem can unregister it
            ViewPager.OnPageChangeListener pageChangeListener = getOnPageChangeListener(position,multiLineCheckBox);
            multiLineCheckBox.setTag(pageChangeListener);
            // Every page built adds one more listener to the pager; destroyItem removes it, so
            // only listeners of live pages remain registered.
            mViewpagerFaultType.addOnPageChangeListener(pageChangeListener);

            return viewHolder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The listener can be found only when the page object is a View that carries it as its
            // tag, as set in setContent.
            if(object instanceof View){
                Object view = ((View) object).getTag();
                if(view instanceof ViewPager.OnPageChangeListener){
                    mViewpagerFaultType.removeOnPageChangeListener((ViewPager.OnPageChangeListener) view);
                }
            }
        }

        // Re-applies the current selection when this page becomes visible again
        private ViewPager.OnPageChangeListener getOnPageChangeListener(int position, MutiLineCheckBox multiLineCheckBox) {
            return new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position1) {
                    Log.e("gggg","onPageSelected "+position+", "+position1+", "+mSelectedDictionaryModel);
                    // position is the page this listener was made for, and position1 is the page
                    // just selected; only a match re-syncs the boxes.
                    if(position1 == position){
                        multiLineCheckBox.resetAllCheckBox();
                        if(mSelectedDictionaryModel!=null){
                            multiLineCheckBox.checkItemByTag(mSelectedDictionaryModel,true);
                        }
                    }
                }
            };
        }

    }
}
