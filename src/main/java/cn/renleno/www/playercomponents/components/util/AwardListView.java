/*
 * Shows a list of awards inside a player element, either as class entries with an image and award
 * name or as student entries with photo, name and award, chosen by the element's awardType.
 * setElement must run before show, because setElement builds the grid layout manager, the adapter
 * and the rotation runnable that show then uses. show puts the model's second-level list into the
 * adapter and, when isopenanim is true, starts the runnable once. The runnable scrolls to a shared
 * index, advances it with wrap-around and reposts itself every time milliseconds, while touches
 * and item clicks remove and repost it to restart the period. stop and release remove the pending
 * runnable and reset the index.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.models.student.AwardListModel;
import cn.renleno.www.models.student.AwardListModel.SecondModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.ViewHolder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AwardListView extends BaseElementView {
    private Context mContext;
    private Handler mHandler;

    /**
     * Updated by play, pause and stop to follow the element lifecycle.
     */
    State state = State.NONE;

    private LinearLayout mContentLayout;
    private RecyclerView mNewsRecyclerView;
    private UniversalRecyclerAdapter<SecondModel> mStyleAdapter;
    /**
     * Backing list given to the adapter when it is built; show replaces this reference with the
     * model's list, and the runnable reads its size to wrap the rotation index.
     */
    private List<SecondModel> mStyleDatas = new ArrayList<>();
    /**
     * Second step of smoothMoveToPosition, used when the target lies beyond the last visible
     * child: the scroll listener consumes mShouldScroll and mToPosition on the next scroll state
     * change and moves again.
     */
    private boolean mShouldScroll;
    private int mToPosition;
    private TextView mErrorText;
    /**
     * Cell size in pixels computed by getNewsImage and applied to every item root by both
     * adapters' changeItem.
     */
    private int studentStyleImageWidth = 0;
    private int studentStyleImageHeight = 0;

    private String awardType = "";

    private boolean isOpenAnim = false;

    /**
     * Rotation period in milliseconds, default 7000; setElement replaces it with the element's
     * time value in seconds times 1000, e.g. "5" gives 5000.
     */
    private int time = 7 * 1000;

    private Runnable runnable;
    /**
     * line is the column count: it is the grid span when vertical and divides the element width.
     * rank is the row count: it is the span when horizontal and divides the element height.
     */
    private int line = 1;
    private int rank = 1;
    /**
     * Lets show post the runnable only on its first call with animation on; nothing in this class
     * sets it back to true.
     */
    private boolean isTrue = true;
    /**
     * Next index the runnable scrolls to; being static, it is shared by every AwardListView
     * instance. Item clicks set it, and stop and release reset it to 0.
     */
    private static int position = 0;

    /**
     * count caches the list size for wrap-around; action holds the last MotionEvent action
     * recorded by the touch listener and is reset to 0 by the runnable.
     */
    int count = 0, action = 0;


    private int awardClassNameTextSize;
    private int awardClassNameTextColor;


    private int studentlistNameTextSize;
    private int studentlistNameTextColor;

    private int studentlistAwardTextSize;
    private int studentlistAwardTextColor;

    public AwardListView(Context context) {
        super(context);
        mContext = context;
        // The no-argument Handler is bound to the looper of the thread that constructs the view,
        // so the rotation runnable and every repost run on that thread.
        mHandler = new Handler();
        initView();
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        try {
            // If reading fails, awardType becomes "0"; any value other than "2" selects the class
            // adapter in initRecyclerView.
            awardType = element.getElementData().get("awardType");
        } catch (Exception e1) {
            awardType = "0";
            e1.printStackTrace();
        }
        parseElement(element);
        // Each run scrolls to position, then advances it with wrap-around, e.g. with 3 items the
        // targets go 0, 1, 2, 0. It then reposts itself after time, so it loops until
        // removeCallbacks; an empty list returns before reposting, which ends the loop.
        runnable = new Runnable() {

            @Override
            public void run() {
                if (mStyleDatas == null || mStyleDatas.size() == 0)
                    return;
                count = mStyleDatas.size();
                // Any exception from the scroll is swallowed, so the index still advances and the
                // repost still happens.
                try {
                    smoothMoveToPosition(mNewsRecyclerView, position);
                } catch (Exception e) {
                }
                if (position < count - 1) {
                    position++;
                } else {
                    position = 0;
                }
                action = 0;
                mHandler.postDelayed(this, time);
            }
        };

        try {
            // Boolean.parseBoolean yields false for null or any text other than "true" in any
            // case, so only an exception from reading the data keeps the previous setting.
            isOpenAnim = Boolean.parseBoolean(element.getElementData().get("isopenanim"));
        } catch (Exception e) {
        }
        try {
            // The runnable reads time each time it reposts, so this value applies even though it
            // is parsed after the runnable is built; non-numeric text keeps the previous period.
            time = Integer.parseInt(element.getElementData().get("time")) * 1000;
        } catch (Exception e) {
        }
        // Must follow the awardType read above, because initRecyclerView chooses the adapter from
        // it.
        initRecyclerView(element);
    }

    /**
     * 显示获奖列表
     *
     * @param awardListModel---获奖列表数据
     */
    public void show(final AwardListModel awardListModel) {
        // The view and its content become visible even for a null model; only a non-null model
        // hides the error text and replaces the data.
        setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.VISIBLE);
        if (awardListModel != null) {
            mErrorText.setVisibility(View.GONE);
            mNewsRecyclerView.setVisibility(View.VISIBLE);
            // The same list goes to the adapter and to mStyleDatas, so the runnable wraps on the
            // new size.
            mStyleDatas = awardListModel.getSecond();

            mStyleAdapter.changeData(mStyleDatas);

            if (isOpenAnim) {
                if (isTrue) {
                    // A zero delay runs the first scroll on the next handler turn, starting at the
                    // current shared position.
                    mHandler.postDelayed(runnable, 0);
                }
                isTrue = false;
            }
        }
    }


    /**
     * 清除数据
     */
    public void clearShow() {
        // Only the adapter is emptied; mStyleDatas keeps its old reference, so a running rotation
        // still counts the previous size.
        mStyleAdapter.changeData(new ArrayList<SecondModel>());
    }

    public void showError(String error) {
        // Shows the message in place of the list; the rotation runnable is left as it is.
        mErrorText.setVisibility(View.VISIBLE);
        mNewsRecyclerView.setVisibility(View.GONE);
        mErrorText.setText(error);
    }

    /***
     * 计算列表项的宽和高
     */
    private void getNewsImage(Element element) {
        try {
            // Divides the element's pixel size by columns and rows, e.g. 800x600 with 2 columns
            // and 3 rows gives 400x200 cells. A zero divisor throws, is caught and leaves the
            // previous values to face the range test below.
            studentStyleImageWidth = element.width / line;
            studentStyleImageHeight = element.height / rank;
        } catch (Exception e) {
        }

        // The computed size is kept only when both sides are within 1..1920. Otherwise the element
        // data's height and width strings are tried, then the full display size, then 720x720.
        if (studentStyleImageHeight > 0 && studentStyleImageWidth > 0 && studentStyleImageHeight <= 1920
                && studentStyleImageWidth <= 1920) {

        } else {// 默认大小
            try {
                studentStyleImageHeight = (int) (Float.parseFloat(element.getElementData().get("height")) / line);
                studentStyleImageWidth = (int) (Float.parseFloat(element.getElementData().get("width")) / line);
            } catch (Exception e) {
                DisplayMetrics dm;
                try {
                    dm = getResources().getDisplayMetrics();
                    studentStyleImageWidth = dm.widthPixels;
                    studentStyleImageHeight = dm.heightPixels;
                } catch (Exception e2) {
                    studentStyleImageWidth = 720;
                    studentStyleImageHeight = 720;
                }
            }
        }

    }

    @Override
    public void doDraw(Canvas canvas) {
    }

    @Override
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        // Hides the view, removes the pending rotation step and resets the shared index, so
        // rotation begins again at the first item.
        setVisibility(View.GONE);
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        position = 0;
        mContentLayout.setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        // Same cancellation and index reset as stop, then detaches all child views.
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        position = 0;
        try {
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }

    private void initView() {
        // Called once from the constructor: a LinearLayout holds the RecyclerView and the error
        // TextView, each MATCH_PARENT, and show and showError make only one of them visible at a
        // time.
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams listImageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listImageLayoutParams.setMargins(0, 0, 0, 0);

        mNewsRecyclerView = new RecyclerView(mContext);
        LinearLayout.LayoutParams listImageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listImageParams.setMargins(0, 0, 0, 0);
        mContentLayout.addView(mNewsRecyclerView, listImageParams);

        mErrorText = new TextView(mContext);
        LinearLayout.LayoutParams listImageParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listImageParams2.setMargins(0, 0, 0, 0);
        mErrorText.setTextColor(Color.BLACK);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setVisibility(View.GONE);
        mContentLayout.addView(mErrorText, listImageParams2);

        addView(mContentLayout, listImageLayoutParams);
    }

    private void initRecyclerView(Element element) {
        // GridLayoutManager 的设置, 决定 RecyclerView 格式和方向
        line = 1;
        // line must be set before setLayoutManagerOrientation and getNewsImage read it; a missing
        // or non-numeric columnCount keeps 1.
        try {
            line = Integer.parseInt(element.getElementData().get("columnCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLayoutManagerOrientation(element);

        // Only awardType "2" selects the student layout and adapter; every other value, null
        // included, uses the class layout.
        if ("2".equals(awardType)) {
            mStyleAdapter = new AwardStudentListAdapter(R.layout.award_recyclerview_personlist_item, mContext,
                    mStyleDatas);
        } else {
            mStyleAdapter = new AwardListRecyclerAdapter(R.layout.award_recyclerview_class_item, mContext, mStyleDatas);
        }
        mNewsRecyclerView.setAdapter(mStyleAdapter);
        // After smoothMoveToPosition has scrolled a far target into view, the next scroll state
        // change clears mShouldScroll and calls it again, so the target is now on screen and is
        // aligned to the top.
        mNewsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean mUserScrolling = false;
            boolean mScrolling = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This local shadows the static position: it holds the last visible item from the
                // grid manager, or 1 if the cast or lookup fails.
                int position = 1;
                try {
                    GridLayoutManager gridMgr = (GridLayoutManager) recyclerView.getLayoutManager();
                    position = gridMgr.findLastVisibleItemPosition();
                } catch (Exception e) {

                }
                if (mShouldScroll) {
                    mShouldScroll = false;
                    try {
                        smoothMoveToPosition(mNewsRecyclerView, mToPosition);
                    } catch (Exception e) {
                    }
                }
                if (position < mNewsRecyclerView.getChildLayoutPosition(mNewsRecyclerView.getChildAt(0))
                        || position > mNewsRecyclerView
                        .getChildLayoutPosition(mNewsRecyclerView.getChildAt(mNewsRecyclerView.getChildCount() - 1))) {
                    if (action == 1) {
                        position = mNewsRecyclerView.getChildLayoutPosition(mNewsRecyclerView.getChildAt(0));
                        action = 0;
                    }
                }
            }
        });
        // Down and move events remove the pending rotation step, and lifting the finger reposts it
        // after a full period, so auto-scroll resumes time ms after release. Returning false
        // leaves the event to the RecyclerView for its own scrolling.
        mNewsRecyclerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isOpenAnim) {
                            if (runnable != null) {
                                mHandler.removeCallbacks(runnable);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isOpenAnim) {
                            if (runnable != null) {
                                mHandler.removeCallbacks(runnable);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isOpenAnim) {
                            mHandler.postDelayed(runnable, time);
                        }
                        break;
                }
                // Records the raw action for the scroll listener; the runnable resets it to 0.
                action = event.getAction();
                return false;
            }
        });

        // 计算列表项的宽和高
        getNewsImage(element);
    }

    private void setLayoutManagerOrientation(Element element) {
        boolean isVertical = true;
        try {
            // isVertical is parsed in the same try, so a missing or bad rowCount also leaves the
            // list vertical. Rows outside 1..10 become 1. A parse failure keeps the previous rank.
            rank = Integer.parseInt(element.getElementData().get("rowCount"));
            isVertical = Boolean.parseBoolean(element.getElementData().get("isVertical"));
            if (rank < 1 || rank > 10) {
                rank = 1;
            }
        } catch (Exception e1) {
        }
        // A vertical grid uses line columns as its span. A horizontal grid switches the span to
        // rank rows, e.g. rowCount 3 with isVertical false gives three rows scrolling sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, line);
        if (!isVertical) {
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gridLayoutManager.setSpanCount(rank);
        } else {
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        mNewsRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void parseElement(Element element) {
        // Each of the six text styles starts at size 15 and black, then is overridden from its own
        // key independently, so one bad value does not affect the others. TextView.setTextSize
        // takes these sizes in sp, and Color.parseColor throws on text it cannot read, which keeps
        // the default.
        awardClassNameTextSize = 15;
        awardClassNameTextColor = Color.BLACK;

        studentlistNameTextSize = 15;
        studentlistNameTextColor = Color.BLACK;

        studentlistAwardTextSize = 15;
        studentlistAwardTextColor = Color.BLACK;

        try {
            awardClassNameTextSize = Integer.parseInt(element.getElementData().get("awardClassNameTextSize"));
        } catch (Exception e) {
        }

        try {
            awardClassNameTextColor = Color.parseColor(element.getElementData().get("awardClassNameTextColor"));
        } catch (Exception e) {
        }

        try {
            studentlistNameTextSize = Integer.parseInt(element.getElementData().get("studentlistNameTextSize"));
        } catch (Exception e) {
        }
        try {
            studentlistNameTextColor = Color.parseColor(element.getElementData().get("studentlistNameTextColor"));
        } catch (Exception e) {
        }

        try {
            studentlistAwardTextSize = Integer.parseInt(element.getElementData().get("studentlistAwardTextSize"));
        } catch (Exception e) {
        }
        try {
            studentlistAwardTextColor = Color.parseColor(element.getElementData().get("studentlistAwardTextColor"));
        } catch (Exception e) {
        }
    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param mRecyclerView
     * @param position      目标元素的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转，
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 跳转位置在firstItem 之后，lastItem 之间（显示在当前屏幕），smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            // movePosition is the target's index among laid-out children, and scrolling by that
            // child's top brings it to the top edge, e.g. target 5 with first visible 3 scrolls by
            // child 2's top.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 如果要跳转的位置在lastItem 之后，则先让它滑动到可见，再通过上一个判断进行移动
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * 获奖列表班级适配器
     */
    class AwardListRecyclerAdapter extends UniversalRecyclerAdapter<SecondModel> {

        public AwardListRecyclerAdapter(int itemID, Context context, List<SecondModel> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, SecondModel data, int position) {

            viewHolder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AwardListView.position = position;
                    if (isOpenAnim) {
                        if (runnable != null) {
                            mHandler.removeCallbacks(runnable);
                        }
                    }
                    if (isOpenAnim) {
                        mHandler.postDelayed(runnable, time);
                    }
                }
            });
            changeItem(viewHolder);
            // With a photo path, Picasso shows the default picture while loading and on error;
            // without one, the default picture is loaded directly.
            if (!TextUtils.isEmpty(data.getPhoto())) {
                String url = "";
                Picasso.get().load(url + data.getPhoto()).placeholder(R.drawable.default_picture)
                        .error(R.drawable.default_picture)
                        .into((ImageView) viewHolder.getItemView().findViewById(R.id.award_item_image));
            } else {
                Picasso.get().load(R.drawable.default_picture)
                        .into((ImageView) viewHolder.getItemView().findViewById(R.id.award_item_image));
            }
            ((TextView) viewHolder.getItemView().findViewById(R.id.award_item_text))
                    .setText(data.getAwardName());
        }

        /**
         * Runs on every bind, so recycled item views always take the current cell size and
         * class-name text style.
         */
        private void changeItem(ViewHolder viewHolder) {
            RelativeLayout contentLayout = ((RelativeLayout) viewHolder.getItemView()
                    .findViewById(R.id.award_item_relative));
            ViewGroup.LayoutParams imageParams = new FrameLayout.LayoutParams(studentStyleImageWidth,
                    studentStyleImageHeight);
            contentLayout.setLayoutParams(imageParams);

            TextView nameText = (TextView) viewHolder.getItemView().findViewById(R.id.award_item_text);
            nameText.setTextSize(awardClassNameTextSize);
            nameText.setTextColor(awardClassNameTextColor);
        }
    }

    /**
     * 获奖列表学生适配器
     */
    class AwardStudentListAdapter extends UniversalRecyclerAdapter<SecondModel> {

        public AwardStudentListAdapter(int itemID, Context context, List<SecondModel> datas) {
            super(itemID, context, datas);
        }

        @Override
        public void setContent(ViewHolder viewHolder, SecondModel data, int position) {

            viewHolder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AwardListView.position = position;
                    if (isOpenAnim) {
                        if (runnable != null) {
                            mHandler.removeCallbacks(runnable);
                        }
                    }
                    if (isOpenAnim) {
                        mHandler.postDelayed(runnable, time);
                    }
                }
            });
            changeItem(viewHolder);
            // While loading, the default picture is shown; a failed load or a missing photo shows
            // the head image instead.
            if (!TextUtils.isEmpty(data.getStudentPhoto())) {
                String url = "";
                Picasso.get().load(url + data.getStudentPhoto()).placeholder(R.drawable.default_picture)
                        .error(R.drawable.headimage)
                        .into((ImageView) viewHolder.getItemView().findViewById(R.id.award_item_student_image));
            } else {
                Picasso.get().load(R.drawable.headimage)
                        .into((ImageView) viewHolder.getItemView().findViewById(R.id.award_item_student_image));
            }
            ((TextView) viewHolder.getItemView().findViewById(R.id.award_item_student_name_text))
                    .setText(data.getStudentName());
            ((TextView) viewHolder.getItemView().findViewById(R.id.award_item_student_award_text))
                    .setText(data.getStudentAward());
        }

        private void changeItem(ViewHolder viewHolder) {
            // An exception, such as a missing view, is printed and stops the remaining styling for
            // that item, while the rest of the bind still runs.
            try {
                LinearLayout contentLayout = (LinearLayout) viewHolder.getItemView()
                        .findViewById(R.id.award_item_linear);
                ViewGroup.LayoutParams imageParams = new FrameLayout.LayoutParams(studentStyleImageWidth,
                        studentStyleImageHeight);
                contentLayout.setLayoutParams(imageParams);

                TextView nameText = (TextView) viewHolder.getItemView().findViewById(R.id.award_item_student_name_text);
                nameText.setTextSize(studentlistNameTextSize);
                nameText.setTextColor(studentlistNameTextColor);

                TextView studentAward = (TextView) viewHolder.getItemView()
                        .findViewById(R.id.award_item_student_award_text);
                studentAward.setTextSize(studentlistAwardTextSize);
                studentAward.setTextColor(studentlistAwardTextColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
