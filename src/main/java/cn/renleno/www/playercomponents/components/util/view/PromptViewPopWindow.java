package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.messageboard.MessageBoard;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.player.widget.view.CircleImageView;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup anchored above a view that lists message-board entries with unread counts. Its size is
 * fixed on the first show.
 */
public class PromptViewPopWindow extends PopupWindow {

    private static final int popupGravity = Gravity.NO_GRAVITY;

    private List<MessageBoard.SecondBean> secondBeans;
    private boolean mIsDirty;

    private static final int LIST_PADDING = 10;

    private final int[] mLocation = new int[2];
    private Rect mRect = new Rect();

    private RecyclerView mRvPromptList;
    private UniversalRecyclerAdapter<MessageBoard.SecondBean> universalRecyclerAdapter;

    private OnItemOnClickListener mItemOnClickListener;

    private Context mContext;
    private int recycHeight;
    private int bgColor=Color.GREEN;
    private int textColor=Color.BLACK;
    private int contentViewHeight;
    private boolean isShowOne=false;

    public PromptViewPopWindow(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The width and height given here are only initial values. The first call to show replaces
     * them with the anchor's width and a height derived from the row count.
     */
    public PromptViewPopWindow(Context context, int widthMeasureSpec,
                               int heightMeasureSpec) {
        isShowOne=false;
        mContext = context;
        secondBeans = new ArrayList<>();

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(widthMeasureSpec);
        setHeight(heightMeasureSpec);

        setAnimationStyle(R.style.PromptViewPopupWindow_anim_style);

        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.prompt_pop_window, null);
        // Zero specs are UNSPECIFIED, so the layout reports its natural size. show relies on
        // getMeasuredHeight from this pass.
        mContentView.measure(0, 0);

        setContentView(mContentView);
        initUI();
    }

    /**
     * Call this before rows are bound. recycHeight defaults to 0, which would size avatar, badge
     * and text at 0.
     */
    public void setUIStyle(int recycHeight,int bgColor,int textColor){
        this.recycHeight=recycHeight;
        this.bgColor=bgColor;
        this.textColor=textColor;
    }

    private void initUI() {
        mRvPromptList = (RecyclerView) getContentView().findViewById(R.id.rv_prompt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvPromptList.setLayoutManager(linearLayoutManager);
        universalRecyclerAdapter = new UniversalRecyclerAdapter<MessageBoard.SecondBean>(R.layout.prompt_view_item, mContext, null) {
            @Override
            public void setContent(ViewHolder viewHolder, MessageBoard.SecondBean data, final int position) {
                RelativeLayout rl_prompt = (RelativeLayout) viewHolder.getItemView().findViewById(R.id.rl_prompt);
                rl_prompt.setPadding(Utils.dp2px(mContext,20),Utils.dp2px(mContext,20),Utils.dp2px(mContext,20),Utils.dp2px(mContext,20));
                CircleImageView headcim= (CircleImageView) viewHolder.getItemView().findViewById(R.id.headcim);
                // Sizes scale with recycHeight. For 170 the avatar is 100px square, the badge
                // 62px, name text 37.7 and badge text 28 (integer division).
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((int)(recycHeight/1.7), (int)(recycHeight/1.7));
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                headcim.setLayoutParams(layoutParams);
                TextView tv_name = (TextView) viewHolder.getItemView().findViewById(R.id.tv_name);
                tv_name.setTextSize((float) (recycHeight/4.5));
                tv_name.setTextColor(textColor);
                TextView prompt_tv = (TextView) viewHolder.getItemView().findViewById(R.id.prompt_tv);
                RelativeLayout.LayoutParams layoutParamsPrompt=new RelativeLayout.LayoutParams((int)(recycHeight/2.7), (int)(recycHeight/2.7));
                layoutParamsPrompt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsPrompt.addRule(RelativeLayout.CENTER_VERTICAL);
                prompt_tv.setLayoutParams(layoutParamsPrompt);
                prompt_tv.setTextSize(recycHeight/6);
                // A non-zero colour gets a drop-shadow background. Zero leaves the row
                // transparent.
                if(bgColor!=0){
                    ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                            .setShadowColor(0x87000000)
                            .setShadowDx(2)
                            .setShadowDy(2)
                            .setShadowRadius(3), rl_prompt, bgColor,2,2);
                }else {
                    rl_prompt.setBackgroundColor(bgColor);
                }
                tv_name.setText(TextUtils.isEmpty(data.getName())?"":data.getName());
                prompt_tv.setText(""+data.getUnreadMsgsCount());
                if(!TextUtils.isEmpty(data.getPhoto())) {
                    String url = "";
                    Picasso.get().load(url+data.getPhoto()).placeholder(R.drawable.headimage).error(R.drawable.headimage).memoryPolicy(MemoryPolicy.NO_CACHE).transform(Utils.getTransformation((ImageView) viewHolder.getItemView().findViewById(R.id.headcim))).into((ImageView) viewHolder.getItemView().findViewById(R.id.headcim));
                }else{
                    Picasso.get().load(R.drawable.headimage).error(R.drawable.headimage).memoryPolicy(MemoryPolicy.NO_CACHE).transform(Utils.getTransformation((ImageView) viewHolder.getItemView().findViewById(R.id.headcim))).into((ImageView) viewHolder.getItemView().findViewById(R.id.headcim));
                }
            }
        };
        mRvPromptList.setAdapter(universalRecyclerAdapter);
        universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // position indexes secondBeans, which is the same list handed to the adapter by
                // populateActions.
                if (mItemOnClickListener != null && secondBeans!=null) {
                    mItemOnClickListener.onItemClick(secondBeans.get(position), position);
                }
            }
        });
    }

    public void show(View view) {

        view.getLocationOnScreen(mLocation);
        // Size is computed only on the first show. Later data changes keep the first height.
        if(!isShowOne){
            if (secondBeans!=null){
                int size=secondBeans.size();
                // Height rule: 2 to 5 rows take the row height minus padding per row. 6 or more
                // are capped at 5 rows with 1.5 times the padding removed. 0 or 1 rows add padding
                // instead.
                if(size<6 && size>1) {
                    contentViewHeight= (getContentView().getMeasuredHeight() - Utils.pxToDp(mContext, LIST_PADDING)) * secondBeans.size();
                }else if(size>=6){
                    contentViewHeight=(getContentView().getMeasuredHeight() - Utils.pxToDp(mContext, LIST_PADDING*1.5f)) * 5;
                }else {
                    contentViewHeight= (getContentView().getMeasuredHeight() + Utils.pxToDp(mContext, LIST_PADDING)) * secondBeans.size();
                }
            }
            setWidth(view.getWidth());
            setHeight(contentViewHeight);
            isShowOne=true;
        }

        // The rectangle ends at the anchor's top edge, so the popup opens directly above the
        // anchor.
        mRect.set(mLocation[0], mLocation[1] - contentViewHeight
                , mLocation[0] + getContentView().getMeasuredWidth()
                , mLocation[1]);

        // Data changes are only pushed to the adapter here, so edits made while the popup is
        // showing appear on the next show.
        if (mIsDirty) {
            populateActions();
        }
        showAtLocation(view, popupGravity, mLocation[0], mRect.top);
    }

    private void populateActions() {
        mIsDirty = false;
        if (universalRecyclerAdapter != null) {
            universalRecyclerAdapter.changeData(secondBeans);
        }
    }

    /**
     * The list is kept by reference. Later add and clean calls change the caller's list too.
     */
    public void setSecondBeans(List<MessageBoard.SecondBean> secondBeans) {
        mIsDirty = true;
        this.secondBeans = secondBeans;
    }

    public void addSecondBeans(MessageBoard.SecondBean secondBean) {
        if (secondBean != null && secondBeans != null) {
            secondBeans.add(secondBean);
            mIsDirty = true;
        }
    }

    public void cleanSecondBeans() {
        if (secondBeans != null && !secondBeans.isEmpty()) {
            secondBeans.clear();
            mIsDirty = true;
        }
    }

    /**
     * Returns null for a null list or an out-of-range position.
     */
    public MessageBoard.SecondBean getSecondBeans(int position) {
        return (secondBeans == null || position < 0 || position >= secondBeans.size()) ? null : secondBeans.get(position);
    }

    public interface OnItemOnClickListener {
        void onItemClick(MessageBoard.SecondBean action, int position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    @Override
    public void setAnimationStyle(int animationStyle) {
        super.setAnimationStyle(animationStyle);
    }
}
