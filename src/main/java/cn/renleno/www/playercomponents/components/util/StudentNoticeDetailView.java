/*
 * Shows one student notice as a title above scrollable HTML text inside a player element. The
 * constructor inflates the layout and adds it as this view's child. setElement styles the title,
 * the error text and the body from the element's data map. show fills in and reveals a notice.
 * play and pause only record state, while stop also hides the view. The close button hides the
 * owning StudentNoticeDetail rather than this view.
 */
package cn.renleno.www.playercomponents.components.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentNoticeModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.StudentNoticeDetail;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.html.HtmlHttpImageGetter;
import cn.renleno.www.playercomponents.html.HtmlTextView;
import cn.renleno.www.playercomponents.implement.BaseElementView;

@SuppressLint("ViewConstructor")
public class StudentNoticeDetailView extends BaseElementView {

    private Context mContext;
    private RelativeLayout mContentLayout;
    /**
     * Playback state written by play, pause and stop; nothing in this class reads it back.
     */
    State state = State.NONE;
    /**
     * Owning container: its hide flag decides whether show reveals the close button, and the close
     * button hides it.
     */
    private StudentNoticeDetail studentNewsDetail;
    private TextView mErrorText;
    private TextView mStudentTitle;
    private ScrollView mScrollView;
    private HtmlTextView mStudentText;
    private TextView mStudentReturn;

    public StudentNoticeDetailView(Context context, StudentNoticeDetail studentNewsDetail) {
        super(context);
        mContext = context;
        this.studentNewsDetail = studentNewsDetail;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the root's layout attributes are not applied; the
        // match-parent params built below are used when it is added.
        mContentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.student_news_detail, null);
        mErrorText = (TextView) mContentLayout.findViewById(R.id.student_news_error);
        mStudentTitle = (TextView) mContentLayout.findViewById(R.id.student_news_title);
        mScrollView = (ScrollView) mContentLayout.findViewById(R.id.student_news_scroll);
        mStudentText = (HtmlTextView) mContentLayout.findViewById(R.id.student_news_scroll_text);
        mStudentReturn = (TextView) mContentLayout.findViewById(R.id.student_news_close);
        mStudentReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole owning container, not only this view, so the detail panel
                // disappears as a unit.
                studentNewsDetail.setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        this.addView(mContentLayout, contentParams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        // Each style value starts from a default and keeps it when the key is missing or
        // malformed; parseColor throws on null or on a string like "blak", and the catch leaves
        // Color.BLACK in place.
        int studentTitleColor = Color.BLACK;
        try {
            studentTitleColor = Color.parseColor(element.getElementData().get("titleFontColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mErrorText.setTextColor(studentTitleColor);
        mStudentTitle.setTextColor(studentTitleColor);
        // setTextSize takes sp units; "30" gives 30, while "30.5" or a missing key fails parseInt
        // and keeps 24.
        int studentTitleSize = 24;
        try {
            studentTitleSize = Integer.parseInt(element.getElementData().get("titleFontSize"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The error text shares the title's size and colour, so both lines look alike.
        mErrorText.setTextSize(studentTitleSize);
        mStudentTitle.setTextSize(studentTitleSize);
        int mStudentTextColor = Color.BLACK;
        try {
            mStudentTextColor = Color.parseColor(element.getElementData().get("outputFontColor"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStudentText.setTextColor(mStudentTextColor);
        // The body has its own defaults (black, 18) separate from the title's.
        int studentTextSize = 18;
        try {
            studentTextSize = Integer.parseInt(element.getElementData().get("outputFontSize"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mStudentText.setTextSize(studentTextSize);
    }

    /**
     * showType only toggles the title line; with isNews false the view is just made visible with
     * the error text hidden and the old content kept. When isNews is true obj must be a
     * SecondBean, or the cast throws and the catch leaves the view visible but not refilled.
     */
    public void show(final boolean showType, Object obj, boolean isNews) {
        try {
            setVisibility(View.VISIBLE);
            mErrorText.setVisibility(View.GONE);
            // The close button is only ever switched on here, never off, so once shown it stays
            // visible for later notices.
            if (studentNewsDetail.hide) {
                mStudentReturn.setVisibility(View.VISIBLE);
            }
            if (isNews) {
                StudentNoticeModel.SecondBean secondModel = (StudentNoticeModel.SecondBean) obj;
                if (showType) {
                    mStudentTitle.setVisibility(View.VISIBLE);
                } else {
                    mStudentTitle.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
                mStudentTitle.setText(secondModel.getTitle());
                // The body is rendered as HTML, with an image getter bound to the same text view
                // for any images it references.
                mStudentText.setHtml(secondModel.getContent(), new HtmlHttpImageGetter(mStudentText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        this.state = State.PLAYING;
    }

    @Override
    public void pause() {
        this.state = State.PAUSED;
    }

    @Override
    public void stop() {
        this.setVisibility(View.GONE);
        this.state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            // Detaches the inflated content; the fields still point at the detached views
            // afterwards.
            this.removeAllViews();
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

}
