/*
 * A dialog for picking one fault type from a paged grid and submitting it, with a free-text
 * remark, through FaultReportHelper. Fault types from SystemConfigUtil are filtered, split into
 * pages of six and shown in a ViewPager; each page holds a single-check MutiLineCheckBox. The
 * chosen type is kept in one shared field rather than per page. Each page re-applies that field
 * whenever it is built or becomes the current page, so only one box across all pages shows as
 * checked. Page building is posted to run after layout, and dismissing the dialog releases the
 * helper.
 */
package cn.renleno.www.playercomponents.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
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
import cn.renleno.www.constant.PlayerCode;
import cn.renleno.www.models.rtc.playerinfo.DictionaryModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.components.util.view.MutiLineCheckBox;
import cn.renleno.www.playercomponents.global.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.playercomponents.helper.FaultReportHelper;
import cn.renleno.www.playercomponents.util.DataProviderUtil;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link FaultReportDialog} 故障反馈dialog窗口
 */
public class FaultReportDialog extends BaseDialog implements View.OnClickListener {

    ViewPager mViewpagerFaultType;
    EditText mEditRemark;
    TextView mTvConfirmSubmit;
    TextView mTvHistorySubmit;
    TextView mTvCurrentSelectType;
    TextView mTvPageSize;
    ImageView mImgLeftArrow;
    ImageView mImgRightArrow;
    ImageView mImgClose;

    /**
     * The chosen fault type, shared by every page. It is null until the user checks a box and is
     * set back to null when the user unchecks it. Submitting is refused while it is null.
     */
    DictionaryModel mSelectedDictionaryModel;
    Handler mHandler;
    FaultReportHelper mFaultReportHelper;
    /**
     * Kept so the page-change listener in initFaultTypes can read the page count.
     */
    private ContentViewPager mContentViewPager;

    public FaultReportDialog(Context context) {
        super(context,R.style.dialogstyle1);
        init();
    }

    private void init() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_fault_report, null);
        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The width is in pixels, not dp, so the dialog's physical width changes with screen
        // density.
        layoutParams.width = 1000;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
        mHandler = new Handler(Looper.getMainLooper());

        mViewpagerFaultType = (ViewPager) contentView.findViewById(R.id.viewpager_fault_type);
        mEditRemark = (EditText) contentView.findViewById(R.id.edit_remark);
        mTvConfirmSubmit = (TextView) contentView.findViewById(R.id.tv_confirm_submit);
        mTvHistorySubmit = (TextView) contentView.findViewById(R.id.tv_history_submit);
        mImgClose = (ImageView) contentView.findViewById(R.id.img_close);
        mTvCurrentSelectType = (TextView) contentView.findViewById(R.id.tv_current_select_type);
        mTvPageSize = (TextView) contentView.findViewById(R.id.tv_page_size);
        mImgLeftArrow = (ImageView) contentView.findViewById(R.id.img_left_arrow);
        mImgRightArrow = (ImageView) contentView.findViewById(R.id.img_right_arrow);
        mTvConfirmSubmit.setOnClickListener(this);
        mTvHistorySubmit.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        // Posted so it runs after layout, when mViewpagerFaultType.getWidth() has a real value.
        // setContent sizes every check box from that width, and at width 0 the computed width
        // would be negative.
        mViewpagerFaultType.post(this::initFaultTypes);
        boolean isPlayerTv = PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getPlayerCode());
        // The two buttons are focusable only when the player code is a TV player; on other players
        // they stay unfocusable.
        mTvConfirmSubmit.setFocusable(isPlayerTv);
        mTvConfirmSubmit.setFocusableInTouchMode(isPlayerTv);
        mTvHistorySubmit.setFocusable(isPlayerTv);
        mTvHistorySubmit.setFocusableInTouchMode(isPlayerTv);
        // Created once per dialog instance and released in dismiss().
        mFaultReportHelper = new FaultReportHelper(getContext());
    }

    @SuppressLint("NewApi")
    private void initFaultTypes() {
        boolean isPlayerTv = PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getPlayerCode());
        // Entries are removed through the iterator, so the returned list must support remove(); an
        // unmodifiable list would throw UnsupportedOperationException.
        List<DictionaryModel> faultTypes = SystemConfigUtil.getFaultTypes();
        //非TV播放器不显示遥控器不可用
        //过滤软件经常崩溃故障
        //过滤异常重启故障
        for (Iterator<DictionaryModel> iterator = faultTypes.iterator(); iterator.hasNext(); ) {
            DictionaryModel faultType = iterator.next();
            if (TextUtils.equals(faultType.getDicCode(), "fault_type_remote_control_unuse") && !isPlayerTv) {
                iterator.remove();
                continue;
            }
            if (TextUtils.equals(faultType.getDicCode(), "fault_type_software_often_crash")) {
                iterator.remove();
                continue;
            }
            if (TextUtils.equals(faultType.getDicCode(), "fault_type_exception_restart")) {
                iterator.remove();
            }
        }
        final List<PagerBean> pagerBeans = new ArrayList<>();
        PagerBean tempPagerBean = null;
        // A new page starts at each index that is a multiple of 6. For example, 14 types give
        // pages of 6, 6 and 2, starting at indices 0, 6 and 12. Index 0 always creates the first
        // page, so tempPagerBean is non-null below. An empty list yields no pages.
        for (int i = 0; i < faultTypes.size(); i++) {
            if (i % 6 == 0) {
                tempPagerBean = new PagerBean();
                pagerBeans.add(tempPagerBean);
            }
            List<DictionaryModel> dictionaryModels = tempPagerBean.getDictionaryModels();
            // A page's list is created when the page receives its first item.
            if (dictionaryModels == null) {
                dictionaryModels = new ArrayList<>();
            }
            dictionaryModels.add(faultTypes.get(i));
            tempPagerBean.setDictionaryModels(dictionaryModels);
        }
        // The adapter is assigned inline so the listener below can call
        // mContentViewPager.getCount().
        mViewpagerFaultType.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_fault_type, getContext(), pagerBeans));
        mViewpagerFaultType.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shows a 1-based counter; for example, the second of three pages shows "2/3". The
                // arrows change only when there is more than one page: the first page hides the
                // left arrow, the last page hides the right arrow, and middle pages show both.
                mTvPageSize.setText((position + 1) + "/" + pagerBeans.size());
                if (mContentViewPager.getCount() > 1) {
                    if (position == 0) {
                        mImgLeftArrow.setVisibility(View.INVISIBLE);
                        mImgRightArrow.setVisibility(View.VISIBLE);
                    } else if (position == mContentViewPager.getCount() - 1) {
                        mImgLeftArrow.setVisibility(View.VISIBLE);
                        mImgRightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        mImgLeftArrow.setVisibility(View.VISIBLE);
                        mImgRightArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Sets the initial counter here because onPageSelected is not called for the page shown at
        // start.
        if (pagerBeans.size() > 0) {
            mTvPageSize.setText("1/" + pagerBeans.size());
        }
        // The right arrow is shown at start only when a second page exists to move to.
        if(pagerBeans.size() > 1) {
            mImgRightArrow.setVisibility(View.VISIBLE);
        }
        // Fills the label's format argument with an empty string, since nothing is selected yet.
        mTvCurrentSelectType.setText(String.format(mTvCurrentSelectType.getResources().getString(R.string.tv_current_select_type), ""));
    }

    @Override
    public void onClick(View v) {
        if (v == mImgClose) {
            //关闭故障反馈弹窗
            dismiss();
        } else if (v == mTvConfirmSubmit) {
            //确定提交，上传故障反馈
            if (mSelectedDictionaryModel != null) {
                // Sends the type's display name, not its code, together with the remark text.
                mFaultReportHelper.requestReportFault(mSelectedDictionaryModel.getDicName(), mEditRemark.getText().toString());
            } else {
                Toast.makeText(getContext(), R.string.please_select_fault_type, Toast.LENGTH_SHORT).show();
            }
        } else if (v == mTvHistorySubmit) {
            //打开历史提交
            FaultReportHistoryDialog faultReportHistoryDialog = new FaultReportHistoryDialog(getContext());
            faultReportHistoryDialog.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the dialog closes. The helper is not recreated afterwards.
        mFaultReportHelper.release();
    }

    /**
     * One page's group of up to six fault types. Its list stays null until the first type is
     * added.
     */
    private static class PagerBean {
        private List<DictionaryModel> dictionaryModels;

        public List<DictionaryModel> getDictionaryModels() {
            return dictionaryModels;
        }

        public void setDictionaryModels(List<DictionaryModel> dictionaryModels) {
            this.dictionaryModels = dictionaryModels;
        }
    }

    /**
     * Builds each page as a two-column grid of check boxes and keeps the page synced with
     * mSelectedDictionaryModel.
     */
    private class ContentViewPager extends UniversalViewPagerAdapter<PagerBean> {

        public ContentViewPager(int itemID, Context context, List<PagerBean> datas) {
            super(itemID, context, datas);
        }

        @SuppressLint("NewApi")
        @Override
        public ViewHolder setContent(ViewHolder viewHolder, final PagerBean data, ViewGroup container, final int position) {
            // The root of item_fault_type is the MutiLineCheckBox itself.
            final MutiLineCheckBox mutiLineCheckBox = (MutiLineCheckBox) viewHolder.getItemView();
            mutiLineCheckBox.setCol(2);
            mutiLineCheckBox.setSingleCheckedMode(true);
            boolean isPlayerTv = PlayerCode.isPlayerTV(DataProviderUtil.getInstance().getDataProvider().getPlayerCode());
            List<DictionaryModel> dictionaryModels = data.getDictionaryModels();
            for (DictionaryModel bean : dictionaryModels) {
                CheckBox checkBox = new CheckBox(getContext());
                // A TextView marquee scrolls only while the view is selected or focused, so
                // selecting it lets long names scroll; -1 below makes the scroll repeat without
                // end.
                checkBox.setSelected(true);
                checkBox.setSingleLine(true);
                checkBox.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                checkBox.setMarqueeRepeatLimit(-1);
                // The model is stored as the tag. checkItemByTag matches on it and the change
                // listener reads it back.
                checkBox.setTag(bean);
                checkBox.setText(bean.getDicName());
                checkBox.setTextColor(getContext().getColor(R.color.black));
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
                checkBox.setButtonDrawable(null);
                checkBox.setPadding(20, 20, 20, 20);
                checkBox.setBackground(getContext().getDrawable(R.drawable.fault_report_check_button_bgk));
                checkBox.setFocusable(isPlayerTv);
                checkBox.setFocusableInTouchMode(isPlayerTv);
                // Two boxes fill a row: each is half the pager width less its 20 px margins on
                // both sides. For example, a 1000 px pager gives 460 px boxes, or 500 px each with
                // margins.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((mViewpagerFaultType.getWidth() / 2f) - 40), LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 20, 20, 20);
                mutiLineCheckBox.addCheckBox(checkBox, layoutParams);
            }
            // A page may be rebuilt after the user chose a type on another page, so all boxes are
            // cleared and only the shared selection is re-checked.
            mutiLineCheckBox.resetAllCheckBox();
            if (mSelectedDictionaryModel != null) {
                mutiLineCheckBox.checkItemByTag(mSelectedDictionaryModel, true);
            }
            mutiLineCheckBox.setOnMutiLineCheckBoxCheckedChangeListener(new MutiLineCheckBox.OnMutiLineCheckBoxCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MutiLineCheckBox mutiLineCheckBox, CheckBox checkBox, boolean isCheck, boolean fromUser) {
                    // The text color follows the checked state (white when checked, black when
                    // not), including changes not made by the user.
                    checkBox.setTextColor(checkBox.getResources().getColor(isCheck ? R.color.white : R.color.black));
                    // Only changes flagged fromUser update the shared selection and the label.
                    if (fromUser) {
                        mSelectedDictionaryModel = isCheck ? (DictionaryModel) checkBox.getTag() : null;
                        mTvCurrentSelectType.setText(String.format(mutiLineCheckBox.getResources().getString(R.string.tv_current_select_type), isCheck ? ((DictionaryModel) checkBox.getTag()).getDicName() : ""));
                    }
                }
            });
            // The page's listener is stored as the page view's tag so destroyItem can unregister
            // it. Without that, each rebuild of a page would add one more listener to the
            // ViewPager.
            ViewPager.OnPageChangeListener onPageChangeListener = getOnPageChangeListener(position, mutiLineCheckBox);
            mutiLineCheckBox.setTag(onPageChangeListener);
            mViewpagerFaultType.addOnPageChangeListener(onPageChangeListener);
            return viewHolder;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            if (object instanceof View) {
                Object tag = ((View) object).getTag();
                if (tag instanceof ViewPager.OnPageChangeListener) {
                    mViewpagerFaultType.removeOnPageChangeListener((ViewPager.OnPageChangeListener) tag);
                }
            }
        }

        /**
         * Captures this page's index and its check-box grid, so the listener reacts only when its
         * own page is selected.
         */
        private ViewPager.OnPageChangeListener getOnPageChangeListener(final int position, final MutiLineCheckBox mutiLineCheckBox) {
            return new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int pagerPosition) {
                    Log.e("gggg", "onPageSelected " + position + ", " + pagerPosition + ", " + mSelectedDictionaryModel);
                    // Single-check mode works only inside one MutiLineCheckBox. Re-syncing here
                    // unchecks a box on this page after the user has chosen a type on another
                    // page.
                    if (pagerPosition == position) {
                        //切换到本页时按当前选中项刷新勾选状态
                        mutiLineCheckBox.resetAllCheckBox();
                        if (mSelectedDictionaryModel != null) {
                            mutiLineCheckBox.checkItemByTag(mSelectedDictionaryModel, true);
                        }
                    }
                }
            };
        }
    }

}
