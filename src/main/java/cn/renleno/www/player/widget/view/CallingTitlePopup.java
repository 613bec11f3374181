/*
 * A focusable popup window showing a list of ActionItem entries, each drawn as a white, centred
 * text with its icon on the left. Items are added or cleared at any time, but these calls only set
 * a dirty flag. The ListView adapter is rebuilt inside show(), so changes appear on the next show.
 * show() places the popup centred under the anchor's left edge. A tap dismisses the popup and then
 * passes the tapped item and its position to the registered listener.
 */
package cn.renleno.www.player.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.model.hospital.ActionItem;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.view.ViewUtil;

import java.util.ArrayList;

public class CallingTitlePopup extends PopupWindow {

    /**
     * Extra horizontal shift, in pixels, taken off the popup's x position in show().
     */
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    /**
     * Reused buffer for the anchor's on-screen x and y, filled by getLocationOnScreen.
     */
    private final int[] mLocation = new int[2];

    private int popupGravity = Gravity.NO_GRAVITY;
    private OnItemOnClickListener mItemOnClickListener;
    private ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private Context mContext;
    private ListView mListView;
    /**
     * True when the items changed since the adapter was last built. It starts false, so a popup
     * shown before any add gets no adapter.
     */
    private boolean mIsDirty;
    private int mScreenWidth;
    private int mScreenHeight;

    public CallingTitlePopup(Context context) {
        this(context, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public CallingTitlePopup(Context context, int width, int height) {
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        // Combined with the background drawable set below, lets a touch outside the window dismiss
        // the popup.
        setOutsideTouchable(true);
        mScreenWidth = ScreenUtil.getScreenWidth(mContext);
        mScreenHeight = ScreenUtil.getScreenHeight(mContext);

        // 设置宽高
        setWidth(width);
        setHeight(height);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());


        // 设置好参数之后再查找控件
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.calling_inid_popup, null);
        // Measures the content once, with no size limit, so show() can use its measured width and
        // height before the window is laid out.
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(mContentView);

        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then notifies. The listener runs with the popup already
                // closing.
                dismiss();
                if (mItemOnClickListener != null) {
                    // Position indexes mActionItems directly, which matches the adapter built from
                    // the same list.
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }

        });
    }


    /**
     * Shows the popup below the anchor, horizontally centred on the anchor's left x. Example:
     * anchor at (300, 100), 40 high, content 200 wide. mRect.top becomes 140, and the popup is
     * placed at x = 300 - 10 - 100 = 190, y = 140.
     */
    public void show(View anchor) {

        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0] - getContentView().getMeasuredWidth() / 2, mLocation[1] + anchor.getHeight(),
                mLocation[0] + getContentView().getMeasuredWidth() / 2, mLocation[1] + getContentView().getMeasuredHeight());

        // Rebuilds the adapter only when items changed since the last build, so repeated shows
        // keep the existing adapter.
        if (mIsDirty) {
            populateActions();
        }

        showAtLocation(anchor, popupGravity, mLocation[0]
                - LIST_PADDING - (getContentView().getMeasuredWidth() / 2), mRect.top);

    }


    private void populateActions() {

        // Cleared before the adapter is built, so the next show skips rebuilding unless items
        // change again.
        mIsDirty = false;

        mListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position,  View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list supplies one. Styling is applied only to
                // new rows, while text and icon are set every time.
                TextView textView = (TextView) convertView;
                if (null == textView) {
                    textView = new TextView(mContext);
                    textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    textView.setTextSize(20);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    textView.setPadding(0, 10, 0, 10);
                    // Caps the row width at one em, so titles longer than that wrap onto several
                    // lines.
                    textView.setMaxEms(1);
                }
                ActionItem actionItem = mActionItems.get(position);
                textView.setText(actionItem.mTitle);
                textView.setCompoundDrawablePadding(10);
                textView.setCompoundDrawablesWithIntrinsicBounds(actionItem.mDrawable, null, null, null);
                return textView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });

    }


    /**
     * 添加item
     */
    public void addAction(ActionItem action) {
        // Null items are ignored and do not mark the list dirty.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }

    }

    public void cleanAction() {
        // Clearing an already empty list leaves the dirty flag untouched.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }

    }

    /**
     * 根据位置得到对应的item名称
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(position);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Every showing, including the one from show(), first passes the popup to
     * ViewUtil.popAsBeforeShow.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ViewUtil.popAsBeforeShow(this);
        super.showAtLocation(parent, gravity, x, y);
    }
}
