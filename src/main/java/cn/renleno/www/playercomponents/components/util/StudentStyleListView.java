/*
 * Shows a student style list as a grid in a RecyclerView and, when the element's isopenanim flag
 * is true, steps through it automatically. setElement must run before show, because it builds the
 * Runnable, reads the config and creates the adapter that show later feeds. Each tick of the
 * Runnable on mHandler calls smoothMoveToPosition with the static position, which scrolls the grid
 * and asks ProgramPlayer.showNewsDetail for that item. It then advances position, wrapping to 0,
 * and reposts itself after time ms. Touches and item clicks cancel and reschedule the same
 * Runnable, and stop and release remove it and reset position.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentStyleItemModel;
import cn.renleno.www.playercomponents.ProgramPlayer;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.ViewHolder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class StudentStyleListView extends BaseElementView {

    State state = State.NONE;
    private Handler mHandler;
    private Runnable runnable;
    private RecyclerView mNewsRecyclerView;
    private StyleRecyclerAdapter mStyleAdapter;
    private Context mContext;
    private LinearLayout mContentLayout;
    private ProgramPlayer programPlayer;
    private TextView mErrorText;
    private boolean mShouldScroll;
    private int mToPosition;
    private List<StudentStyleItemModel.SecondModel> mStyleDatas = new ArrayList<>();
    private int studentStyleImageWidth = 0;
    private int studentStyleImageHeight = 0;
    /**
     * Static, so every instance shares this cursor; stop, release and item clicks all overwrite
     * it.
     */
    private static int position = 0;
    private boolean isOpenAnim = false;//是否开启动画
    /**
     * Milliseconds; setElement replaces it with the "time" value times 1000.
     */
    private int time = 7000;//下一条停留时间
    /**
     * Lets show start the Runnable only on its first call while auto-play is on, so repeated show
     * calls do not queue extra loops.
     */
    private boolean isTrue = true;
    int count = 0;
    /**
     * Last MotionEvent action seen by the touch listener; the Runnable resets it to 0 so the
     * scroll listener only reacts after a finger lift (ACTION_UP is 1).
     */
    int action = 0;


    public StudentStyleListView(Context context) {
        super(context);
        this.mContext = context;
        mHandler = new Handler();
        initView();
    }


    /**
     * Builds the auto-advance Runnable, then reads isopenanim and time and creates the grid and
     * adapter. Boolean.parseBoolean returns false for a missing key. A missing or non-numeric time
     * throws inside the try and leaves 7000, while "5" gives 5000.
     */
    @Override
    public void setElement(Element element) {
        super.setElement(element);
        runnable= new Runnable() {
            @Override
            public void run() {
                // An empty list stops the loop, because nothing is reposted; show has to start it
                // again.
                if (mStyleDatas!=null&&mStyleDatas.size()!=0) {
                    count = mStyleDatas.size();
                    try {
                        smoothMoveToPosition(mNewsRecyclerView, position);
                    } catch (Exception e) {

                    }

                    // Wraps after the last item: with 4 items, position goes 0, 1, 2, 3, 0.
                    if (position < count - 1) {
                        position++;
                    } else {
                        position = 0;
                    }
                    action = 0;
                    mHandler.postDelayed(this, time);

                }
            }
        };
        try {
            isOpenAnim = Boolean.parseBoolean(element.getElementData().get("isopenanim"));
        } catch (Exception e) {
        }
        try {
            time = Integer.parseInt(element.getElementData().get("time"))*1000;
        } catch (Exception e) {
        }
        this.programPlayer = (ProgramPlayer) Utils.findProgramPlayerByView(element.getParent().getView());
        initRecyclerView(element);
    }

    /**
     * Replaces the list with the model's second list and refreshes the adapter. A null model keeps
     * the layout visible but changes nothing, and the first call with auto-play on starts the
     * Runnable at once.
     */
    public void show(StudentStyleItemModel studentStyleItemModel) {
        setVisibility(VISIBLE);
        mContentLayout.setVisibility(VISIBLE);
        if (studentStyleItemModel != null) {
            mErrorText.setVisibility(GONE);
            mNewsRecyclerView.setVisibility(VISIBLE);
            mStyleDatas = studentStyleItemModel.getSecond();
            mStyleAdapter.changeData(mStyleDatas);
            if(isOpenAnim) {
                if (isTrue) {
                    mHandler.postDelayed(runnable, 0);
                }
                isTrue = false;
            }
        }
    }

    public void showError(String error) {
        mErrorText.setVisibility(VISIBLE);
        mNewsRecyclerView.setVisibility(GONE);
        mErrorText.setText(error);
    }

    /**
     * Picks the image size in a fallback chain. First it halves imagewidth and imageheight, so 800
     * gives 400. If either result is not in 1..1920, it uses the element width and height divided
     * by columnCount, so 900 with 3 columns gives 300. If those fail to parse, it uses the screen
     * pixels, and after that 720 by 720.
     */
    private void getNewsImage(Element element, int columnCount) {
        try {
            studentStyleImageHeight = Integer.parseInt(element.getElementData().get("imageheight")) / 2;
            studentStyleImageWidth = Integer.parseInt(element.getElementData().get("imagewidth")) / 2;
        } catch (Exception e) {
        }
        if (studentStyleImageHeight <= 0 || studentStyleImageWidth <= 0 || studentStyleImageHeight > 1920 || studentStyleImageWidth > 1920) {
            try {
                studentStyleImageHeight = (int) (Float.parseFloat(element.getElementData().get("height")) / columnCount);
                studentStyleImageWidth = (int) (Float.parseFloat(element.getElementData().get("width")) / columnCount);
            } catch (Exception e1) {
                try {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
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
    public void play() {
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
    }

    /**
     * Hides the view, cancels the pending tick and rewinds the shared position. A later show does
     * not restart the loop, because isTrue is already false.
     */
    @Override
    public void stop() {
        setVisibility(GONE);
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        position = 0;
        mContentLayout.setVisibility(GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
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
    public void doDraw(Canvas canvas) {

    }

    @Override
    public boolean topMost() {
        return true;
    }

    private void initView() {
        mContentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams mContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLayoutParams.setMargins(0, 0, 0, 0);
        mNewsRecyclerView = new RecyclerView(mContext);
        LinearLayout.LayoutParams mNewsRecyclerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mNewsRecyclerViewParams.setMargins(0, 0, 0, 0);

        mContentLayout.addView(mNewsRecyclerView, mNewsRecyclerViewParams);

        mErrorText = new TextView(mContext);
        LinearLayout.LayoutParams mErrorTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mErrorTextParams.setMargins(0, 0, 0, 0);
        mErrorText.setTextColor(Color.BLACK);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorText.setVisibility(GONE);
        mContentLayout.addView(mErrorText, mErrorTextParams);
        addView(mContentLayout, mContentLayoutParams);
    }

    /**
     * A missing, non-numeric or non-positive columnCount falls back to one column.
     */
    private void initRecyclerView(Element element) {
        int columnCount = 1;
        try {
            columnCount = Integer.parseInt(element.getElementData().get("columnCount"));
            if (columnCount <= 0) columnCount = 1;
        } catch (Exception e) {
        }
        mNewsRecyclerView.setLayoutManager(new GridLayoutManager(mContext, columnCount));
        mStyleAdapter = new StyleRecyclerAdapter(R.layout.student_style_item, mContext, this.mStyleDatas);
        mNewsRecyclerView.setAdapter(mStyleAdapter);

        mNewsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second step of a scroll to an item below the visible range: once scrolling
                // changes state, the same target is requested again, and now that it is on screen
                // it can be aligned to the top.
                if (mShouldScroll) {
                    mShouldScroll = false;
                    try {
                        smoothMoveToPosition(mNewsRecyclerView, mToPosition);
                    } catch (Exception e) {

                    }

                }

                // After a user fling ends, a cursor outside the visible range is moved to the
                // first visible item, so auto-play continues from what is shown.
                if ((position < mNewsRecyclerView.getChildLayoutPosition(mNewsRecyclerView.getChildAt(0)) ||
                        position > mNewsRecyclerView.getChildLayoutPosition(mNewsRecyclerView.getChildAt(mNewsRecyclerView.getChildCount() - 1))) && action == 1) {
                    position = mNewsRecyclerView.getChildLayoutPosition(mNewsRecyclerView.getChildAt(0));
                    action = 0;
                }


            }
        });
        mNewsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move cancel the pending tick, and up reposts it a full interval later.
                // Returning false leaves scrolling to the RecyclerView.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isOpenAnim) {
                            if (runnable != null) {
                                mHandler.removeCallbacks(runnable);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 正在滑动
                        if(isOpenAnim) {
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
                action = event.getAction();
                return false;
            }
        });
        getNewsImage(element, columnCount);
    }

    /**
     * Compares the target with the first and last attached children. A target above them is
     * scrolled to directly. A visible one is scrolled by its child's top so it lands at the top
     * edge: with first 3 and target 5, it uses child 2. A target further down is scrolled into
     * view and flagged for a second pass in the scroll listener. Each branch also shows that
     * item's detail.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {

            mRecyclerView.smoothScrollToPosition(position);
            if (programPlayer != null) {
                programPlayer.showNewsDetail(mStyleDatas.get(position).getId(), false);
            }
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;

            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                if (programPlayer != null) {
                    programPlayer.showNewsDetail(mStyleDatas.get(position).getId(), false);
                }
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            if (programPlayer != null) {
                try {
                    programPlayer.showNewsDetail(mStyleDatas.get(position).getId(), false);
                } catch (Exception e) {
                }
            }
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Binds each SecondModel to the student_style_item layout, using the sizes computed in
     * getNewsImage.
     */
    class StyleRecyclerAdapter extends UniversalRecyclerAdapter<StudentStyleItemModel.SecondModel> {

        public StyleRecyclerAdapter(int itemID, Context context, List<StudentStyleItemModel.SecondModel> datas) {
            super(itemID, context, datas);
        }


        @Override
        public void setContent(ViewHolder viewHolder, final StudentStyleItemModel.SecondModel data, final int position) {
            // A click shows the item's detail, makes it the shared cursor and restarts the timer,
            // so the next tick, one interval later, scrolls back to this item before advancing.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (programPlayer != null) {
                        programPlayer.showNewsDetail(data.getId(), false);
                        StudentStyleListView.position = position;
                        if(isOpenAnim) {
                            if (runnable != null) {
                                mHandler.removeCallbacks(runnable);
                            }
                        }
                        if (isOpenAnim) {
                            mHandler.postDelayed(runnable, time);
                        }
                    }

                }
            });
            viewHolder.setReSize(R.id.student_style_image, studentStyleImageWidth, studentStyleImageHeight);
            // An empty photo loads the default picture directly; otherwise the default picture
            // serves as both placeholder and error image, and the load is overridden to the
            // computed size.
            if (!TextUtils.isEmpty(data.getPhoto())) {
                String baseUrl = "";
                Glide.with(mContext)
                        .load(baseUrl + data.getPhoto())
                        .placeholder(R.drawable.default_picture)
                        .override(studentStyleImageWidth, studentStyleImageHeight)
                        .error(R.drawable.default_picture)
                        .into(((ImageView) viewHolder.getItemView().findViewById(R.id.student_style_image)));
            } else {
                Glide.with(mContext)
                        .load(R.drawable.default_picture)
                        .into(((ImageView) viewHolder.getItemView().findViewById(R.id.student_style_image)));
            }
        }
    }
}
