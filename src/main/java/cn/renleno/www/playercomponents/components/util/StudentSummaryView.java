/*
 * Shows one class's attendance summary as a player element: a header with a class name and the
 * current date, six count cells, and five horizontal lists of student avatars and names grouped by
 * attendance status. setElement first reads colors, sizes and visibility flags from the element's
 * data map, then inflates one of two layouts depending on the thumbnail flag and wires a
 * RecyclerView and adapter for each status. show later fills the counts and hands each adapter the
 * model's list, while showLogo loads the header image through Picasso with a shared transformation
 * that re-encodes and shrinks bitmaps. show, showLogo and stop use views that exist only after
 * setElement has run and before release clears the content layout.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentSummaryModel.SecondModel;
import cn.renleno.www.models.student.StudentSummaryModel.SecondModel.StudentInfoModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.DateUtil;
import cn.renleno.www.playercomponents.util.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.util.ViewHolder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Element view whose whole content is one inflated layout added as its single child; the fields
 * below are filled in setElement and updated by show.
 */
public class StudentSummaryView extends BaseElementView
{
	/**
	 * One adapter per status list, created in setRecyclerView, so they stay null until setElement
	 * has run.
	 */
	private ArrivedRecyclerAdapter	mArrivedAdapter;

	private LateRecyclerAdapter		mLateAdapter;

	private LeaveEarlyRecyclerAdapter	mLeaveEarlyAdapter;

	private LeaveRecyclerAdapter	mLeaveAdapter;

	private NonArrivalRecyclerAdapter	mNonArrivalAdapter;

	/**
	 * Kept for inflating the layout and building layout managers after construction.
	 */
	private Context					mContext;

	/**
	 * Bound from the inflated layout in setRecyclerView; each gets its own horizontal
	 * LinearLayoutManager.
	 */
	private RecyclerView					mNonArrivalRecyclerView, mLeaveRecyclerView, mLeaveEarlyRecyclerView,
									mLateRecyclerView, marrivedRecyclerView;

	/**
	 * Root of the inflated layout; release removes its children and sets it to null, so show and
	 * stop must not run after release.
	 */
	private LinearLayout				mContentLayout;

	/**
	 * Updated by play, pause and stop; starts as NONE.
	 */
	State							state	= State.NONE;

	/**
	 * Read from the element data in initTextProp; each falls back to black when its key is missing
	 * or not a parsable color.
	 */
	private int					 mStudentTitleArrivedColor, mStudentTitleLateColor, mStudentTitleLeaveEarlyColor,
									mStudentTitleLeaveColor, mStudentTitleNonArrivalColor, mStudentClassColor;

	/**
	 * Class size defaults to 24 and the five title sizes to 48; the class size goes into
	 * AbsoluteSizeSpan (pixels) while title sizes go to TextView.setTextSize (scaled sp).
	 */
	private int					 mStudentClassSize, mStudentTitleArrivedSize, mStudentTitleLateSize,
									mStudentTitleLeaveEarlySize, mStudentTitleLeaveSize, mStudentTitleNonArrivalSize;

	/**
	 * Each of these cells holds two lines built in setTextView: a label and the number below it.
	 */
	private TextView					  mStudentClassTime, mStudentArrivedNum, mStudentLateNum, mStudentLeaveEarly,
									mStudentLeaveNum, mStudentNonArrivalNum;

	/**
	 * Title views receive fixed text, colors and sizes once in initTextView.
	 */
	private TextView					  mStudentTitleArrived, mStudentTitleLate, mStudentTitleLeaveEarly, mStudentTitleLeave,
									mStudentTitleNonArrival;

	private CircleImageView			   mStudentClassImage;

	/**
	 * Expected-count cell; initTableRow never changes its visibility, so the layout decides it.
	 */
	private TextView					  mStudentArrivalNum;

	/**
	 * thumbnail picks the layout; thumbnail and isArrivedShow end false when their keys are
	 * absent, while the other four flags are forced to true when their keys are absent.
	 */
	private boolean					   thumbnail				  = false, isArrivedShow = false, isLateShow = false,
									isLeaveEarly = false, isLeaveShow = false, isArrivalShow = false;

	private Spannable				  sp						  = null;

	/**
	 * Each list starts empty and is handed to its adapter in setRecyclerView; show then replaces
	 * the field with the model's list and passes that same list to the adapter.
	 */
	private List<StudentInfoModel> mLateDatas	   = new ArrayList<StudentInfoModel>();

	private List<StudentInfoModel> mLeaveEarlyDatas = new ArrayList<StudentInfoModel>();

	private List<StudentInfoModel> mLeaveDatas	  = new ArrayList<StudentInfoModel>();

	private List<StudentInfoModel> mNonArrivalDatas = new ArrayList<StudentInfoModel>();

	private List<StudentInfoModel> mArrivedDatas	= new ArrayList<StudentInfoModel>();

	/**
	 * Only stores the context; no views exist until setElement.
	 */
	public StudentSummaryView(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * initTextProp must run before initView, because initView chooses the layout from thumbnail
	 * and its helpers read the colors, sizes and flags that initTextProp sets.
	 */
	@Override
	public void setElement(Element element)
	{
		super.setElement(element);
		initTextProp(element);
		initView();
	}

	/**
	 * Makes the view visible again after stop, then rewrites the header and counts and swaps each
	 * list. Counts come from the model's count getters, not from list sizes, so a cell's number
	 * can differ from how many avatars its list shows.
	 */
	public void show(SecondModel studentSummaryModel)
	{
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
		setTextView(studentSummaryModel.getName(), studentSummaryModel.getStudentCount(),
				studentSummaryModel.getOkCount(), studentSummaryModel.getLateCount(), studentSummaryModel.getEarlyCount(),
				studentSummaryModel.getAskForLeaveCount(), studentSummaryModel.getAbsenceCount());
		// Reassigned so each field refers to the list currently shown by its adapter.
		mArrivedDatas = studentSummaryModel.getOkList();
		mArrivedAdapter.changeData(mArrivedDatas);
		mLateDatas = studentSummaryModel.getLateList();
		mLateAdapter.changeData(mLateDatas);
		mLeaveEarlyDatas = studentSummaryModel.getEarlyList();
		mLeaveEarlyAdapter.changeData(mLeaveEarlyDatas);
		mLeaveDatas = studentSummaryModel.getAskForLeaveList();
		mLeaveAdapter.changeData(mLeaveDatas);
		mNonArrivalDatas = studentSummaryModel.getAbsenceList();
		mNonArrivalAdapter.changeData(mNonArrivalDatas);
	}

	/**
	 * A null or empty logo loads the placeholder drawable directly; otherwise the placeholder
	 * shows while loading and on error. Both paths shrink the bitmap to the header image view's
	 * width at transform time.
	 */
	public void showLogo(String logo)
	{
		if (!TextUtils.isEmpty(logo))
		{
			Picasso.get()
				   .load(logo)
				   .placeholder(R.drawable.headimage)
				   .error(R.drawable.headimage)
				   .transform(getTransformation(mStudentClassImage))
				   .into(mStudentClassImage);
		}
		else
		{
			Picasso.get()
				   .load(R.drawable.headimage)
				   .transform(getTransformation(mStudentClassImage))
				   .into(mStudentClassImage);
		}
	}

	/**
	 * play and pause only record state; nothing here starts or stops drawing.
	 */
	@Override
	public void play()
	{
		state = State.PLAYING;
	}

	@Override
	public void pause()
	{
		state = State.PAUSED;
	}

	/**
	 * Hides both this view and its content; show sets both back to VISIBLE.
	 */
	@Override
	public void stop()
	{
		setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		state = State.STOPED;
	}

	/**
	 * Clears the inflated content and detaches it; any exception is printed rather than thrown.
	 */
	@Override
	public void release()
	{
		try
		{
			if (sp != null)
			{
				sp = null;
			}
			if (mContentLayout != null)
			{
				mContentLayout.removeAllViews();
				mContentLayout = null;
			}
			removeAllViews();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Content is drawn by the child views, so nothing is painted here.
	 */
	@Override
	public void doDraw(Canvas canvas)
	{
	}

	/**
	 * Always reports true to the element framework.
	 */
	@Override
	public boolean topMost()
	{
		return true;
	}

	/**
	 * The layout is inflated with a null parent, so its root layout params from XML are not
	 * applied; explicit fill-parent params with zero margins are set before adding it.
	 * setRecyclerView and initTextView need mContentLayout, and initTableRow needs the count views
	 * that initTextView binds.
	 */
	private void initView()
	{
		if (thumbnail)
		{
			mContentLayout = (LinearLayout) LayoutInflater.from(mContext)
														  .inflate(R.layout.student_summary_2, null);
		}
		else
		{
			mContentLayout = (LinearLayout) LayoutInflater.from(mContext)
														  .inflate(R.layout.student_summary, null);
		}
		setRecyclerView();
		initTextView();
		initTableRow();
		// Empty class name leaves the header blank and every count shows 0 until show supplies
		// data.
		this.setTextView("", 0, 0, 0, 0, 0, 0);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		contentParams.setMargins(0, 0, 0, 0);
		addView(mContentLayout, contentParams);
	}

	/**
	 * In the full layout each status has a TableRow holding its list, and the row and its count
	 * cell follow the same flag. In the thumbnail layout only the count cells are toggled and no
	 * rows are looked up.
	 */
	private void initTableRow()
	{
		if (!thumbnail)
		{
			TableRow mTablerowArrived = (TableRow) mContentLayout.findViewById(R.id.student_tablerow_arrived);
			TableRow mTablerowLate = (TableRow) mContentLayout.findViewById(R.id.student_tablerow_late);
			TableRow mTablerowLeaveEarly = (TableRow) mContentLayout.findViewById(R.id.student_tablerow_leave_early);
			TableRow mTablerowLeave = (TableRow) mContentLayout.findViewById(R.id.student_tablerow_leave);
			TableRow mTablerowArrival = (TableRow) mContentLayout.findViewById(R.id.student_tablerow_arrival);
			// GONE rather than INVISIBLE, so a hidden status takes no space in the table.
			if (isArrivedShow)
			{
				mTablerowArrived.setVisibility(View.VISIBLE);
				mStudentArrivedNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mTablerowArrived.setVisibility(View.GONE);
				mStudentArrivedNum.setVisibility(View.GONE);
			}

			if (isLateShow)
			{
				mTablerowLate.setVisibility(View.VISIBLE);
				mStudentLateNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mTablerowLate.setVisibility(View.GONE);
				mStudentLateNum.setVisibility(View.GONE);
			}
			if (isLeaveEarly)
			{
				mTablerowLeaveEarly.setVisibility(View.VISIBLE);
				mStudentLeaveEarly.setVisibility(View.VISIBLE);
			}
			else
			{
				mTablerowLeaveEarly.setVisibility(View.GONE);
				mStudentLeaveEarly.setVisibility(View.GONE);
			}
			if (isLeaveShow)
			{
				mTablerowLeave.setVisibility(View.VISIBLE);
				mStudentLeaveNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mTablerowLeave.setVisibility(View.GONE);
				mStudentLeaveNum.setVisibility(View.GONE);
			}
			if (isArrivalShow)
			{
				mTablerowArrival.setVisibility(View.VISIBLE);
				mStudentNonArrivalNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mTablerowArrival.setVisibility(View.GONE);
				mStudentNonArrivalNum.setVisibility(View.GONE);
			}
		}
		else
		{
			// Thumbnail branch: the five count cells follow the same flags as in the full layout.
			if (isArrivedShow)
			{
				mStudentArrivedNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mStudentArrivedNum.setVisibility(View.GONE);
			}

			if (isLateShow)
			{
				mStudentLateNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mStudentLateNum.setVisibility(View.GONE);
			}
			if (isLeaveEarly)
			{
				mStudentLeaveEarly.setVisibility(View.VISIBLE);
			}
			else
			{
				mStudentLeaveEarly.setVisibility(View.GONE);
			}
			if (isLeaveShow)
			{
				mStudentLeaveNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mStudentLeaveNum.setVisibility(View.GONE);
			}
			if (isArrivalShow)
			{
				mStudentNonArrivalNum.setVisibility(View.VISIBLE);
			}
			else
			{
				mStudentNonArrivalNum.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Each RecyclerView gets its own LinearLayoutManager, since one layout manager can be attached
	 * to only one RecyclerView at a time. All five use horizontal scrolling and the same item
	 * layout, and each adapter starts with the current, still empty, list field.
	 */
	private void setRecyclerView()
	{
		marrivedRecyclerView = (RecyclerView) mContentLayout.findViewById(R.id.arrived_recyclerview);
		LinearLayoutManager arrivedLm = new LinearLayoutManager(mContext);
		arrivedLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		marrivedRecyclerView.setLayoutManager(arrivedLm);
		mArrivedAdapter = new ArrivedRecyclerAdapter(R.layout.student_summary_item, mContext, mArrivedDatas);
		marrivedRecyclerView.setAdapter(mArrivedAdapter);

		mLateRecyclerView = (RecyclerView) mContentLayout.findViewById(R.id.late_recyclerview);
		LinearLayoutManager lateLm = new LinearLayoutManager(mContext);
		lateLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLateRecyclerView.setLayoutManager(lateLm);
		mLateAdapter = new LateRecyclerAdapter(R.layout.student_summary_item, mContext, mLateDatas);
		mLateRecyclerView.setAdapter(mLateAdapter);

		mLeaveEarlyRecyclerView = (RecyclerView) mContentLayout.findViewById(R.id.leave_early_recyclerview);
		LinearLayoutManager LeaveRarlyLm = new LinearLayoutManager(mContext);
		LeaveRarlyLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLeaveEarlyRecyclerView.setLayoutManager(LeaveRarlyLm);
		mLeaveEarlyAdapter = new LeaveEarlyRecyclerAdapter(R.layout.student_summary_item, mContext, mLeaveEarlyDatas);
		mLeaveEarlyRecyclerView.setAdapter(mLeaveEarlyAdapter);

		mLeaveRecyclerView = (RecyclerView) mContentLayout.findViewById(R.id.leave_recyclerview);
		LinearLayoutManager leaveLm = new LinearLayoutManager(mContext);
		leaveLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLeaveRecyclerView.setLayoutManager(leaveLm);
		mLeaveAdapter = new LeaveRecyclerAdapter(R.layout.student_summary_item, mContext, mLeaveDatas);
		mLeaveRecyclerView.setAdapter(mLeaveAdapter);

		mNonArrivalRecyclerView = (RecyclerView) mContentLayout.findViewById(R.id.non_arrival_recyclerview);
		LinearLayoutManager nonArrivalLm = new LinearLayoutManager(mContext);
		nonArrivalLm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mNonArrivalRecyclerView.setLayoutManager(nonArrivalLm);
		mNonArrivalAdapter = new NonArrivalRecyclerAdapter(R.layout.student_summary_item, mContext, mNonArrivalDatas);
		mNonArrivalRecyclerView.setAdapter(mNonArrivalAdapter);
	}

	/**
	 * Binds every view used later by setTextView, initTableRow and showLogo, then gives each
	 * status title its fixed text plus the color and size from initTextProp.
	 */
	private void initTextView()
	{
		mStudentClassImage = (CircleImageView) mContentLayout.findViewById(R.id.student_head_image);

		mStudentClassTime = (TextView) mContentLayout.findViewById(R.id.student_class_time);

		mStudentArrivalNum = (TextView) mContentLayout.findViewById(R.id.student_arrival);
		mStudentArrivedNum = (TextView) mContentLayout.findViewById(R.id.student_arrived);
		mStudentLateNum = (TextView) mContentLayout.findViewById(R.id.student_late);
		mStudentLeaveEarly = (TextView) mContentLayout.findViewById(R.id.student_leave_early);
		mStudentLeaveNum = (TextView) mContentLayout.findViewById(R.id.student_leave);
		mStudentNonArrivalNum = (TextView) mContentLayout.findViewById(R.id.student_non_arrival);

		mStudentTitleArrived = (TextView) mContentLayout.findViewById(R.id.student_title_arrived);
		mStudentTitleLate = (TextView) mContentLayout.findViewById(R.id.student_title_late);
		mStudentTitleLeaveEarly = (TextView) mContentLayout.findViewById(R.id.student_title_leave_early);
		mStudentTitleLeave = (TextView) mContentLayout.findViewById(R.id.student_title_leave);
		mStudentTitleNonArrival = (TextView) mContentLayout.findViewById(R.id.student_title_non_arrival);
		// Fixed title text; color and size come from the element data.
		mStudentTitleArrived.setText("\u5df2\u5230");
		mStudentTitleArrived.setTextColor(mStudentTitleArrivedColor);
		mStudentTitleArrived.setTextSize(mStudentTitleArrivedSize);
		mStudentTitleLate.setText("\u8fdf\u5230");
		mStudentTitleLate.setTextColor(mStudentTitleLateColor);
		mStudentTitleLate.setTextSize(mStudentTitleLateSize);
		mStudentTitleLeaveEarly.setText("\u65e9\u9000");
		mStudentTitleLeaveEarly.setTextColor(mStudentTitleLeaveEarlyColor);
		mStudentTitleLeaveEarly.setTextSize(mStudentTitleLeaveEarlySize);
		mStudentTitleLeave.setText("\u8bf7\u5047");
		mStudentTitleLeave.setTextColor(mStudentTitleLeaveColor);
		mStudentTitleLeave.setTextSize(mStudentTitleLeaveSize);
		mStudentTitleNonArrival.setText("\u672a\u5230");
		mStudentTitleNonArrival.setTextColor(mStudentTitleNonArrivalColor);
		mStudentTitleNonArrival.setTextSize(mStudentTitleNonArrivalSize);

	}

	/**
	 * Each cell is cleared and rebuilt from two spans: a label in black at 18 px, then a newline
	 * and the number in the class color and size. For example late = 3 gives the label line
	 * followed by "\n3" drawn at mStudentClassSize px (24 by default).
	 */
	private void setTextView(String className, int arrival, int arrived, int late, int leaveEarly, int leave,
			int nonArrival)
	{
		mStudentClassTime.setText("");
		// The header shows the class name, then two blank-line breaks and today's date from
		// DateUtil in black 18 px; an empty name skips the header entirely.
		if (!TextUtils.isEmpty(className))
		{
			mStudentClassTime.append(setTextSpannable(sp, className, mStudentClassColor, mStudentClassSize));
			mStudentClassTime.append(setTextSpannable(sp, "\n\n" + DateUtil.getDataYMDWeek(), Color.BLACK, 18));
		}

		mStudentArrivalNum.setText("");
		mStudentArrivalNum.append(setTextSpannable(sp, "\u5e94\u5230", Color.BLACK, 18));
		mStudentArrivalNum.append(setTextSpannable(sp, "\n" + arrival, mStudentClassColor, mStudentClassSize));

		mStudentArrivedNum.setText("");
		mStudentArrivedNum.append(setTextSpannable(sp, "\u5df2\u5230", Color.BLACK, 18));
		mStudentArrivedNum.append(setTextSpannable(sp, "\n" + arrived, mStudentClassColor, mStudentClassSize));

		mStudentLateNum.setText("");
		mStudentLateNum.append(setTextSpannable(sp, "\u8fdf\u5230", Color.BLACK, 18));
		mStudentLateNum.append(setTextSpannable(sp, "\n" + late, mStudentClassColor, mStudentClassSize));

		mStudentLeaveEarly.setText("");
		mStudentLeaveEarly.append(setTextSpannable(sp, "\u65e9\u9000", Color.BLACK, 18));
		mStudentLeaveEarly.append(setTextSpannable(sp, "\n" + leaveEarly, mStudentClassColor, mStudentClassSize));

		mStudentLeaveNum.setText("");
		mStudentLeaveNum.append(setTextSpannable(sp, "\u8bf7\u5047", Color.BLACK, 18));
		mStudentLeaveNum.append(setTextSpannable(sp, "\n" + leave, mStudentClassColor, mStudentClassSize));

		mStudentNonArrivalNum.setText("");
		mStudentNonArrivalNum.append(setTextSpannable(sp, "\u672a\u5230", Color.BLACK, 18));
		mStudentNonArrivalNum.append(setTextSpannable(sp, "\n" + nonArrival, mStudentClassColor, mStudentClassSize));

	}

	/**
	 * Builds a fresh SpannableString each call and spans color and absolute pixel size over the
	 * whole text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the styling from spreading onto text inserted at
	 * either edge.
	 */
	private Spannable setTextSpannable(Spannable sp, String text, int textColor, int textSize)
	{
		Spannable sp1 = new SpannableString(text);
		sp1.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp1.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp1;
	}

	/**
	 * Every value is set to its default before its try, so a missing key or bad value keeps the
	 * default. Color.parseColor and Integer.parseInt throw on a null or malformed string and the
	 * exception is printed; e.g. classFontSize "30" gives 30 while "abc" leaves 24.
	 */
	private void initTextProp(Element element)
	{
		mStudentClassColor = Color.BLACK;
		try
		{
			mStudentClassColor = Color.parseColor(element.getElementData()
														 .get("classFontColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleArrivedColor = Color.BLACK;
		try
		{
			mStudentTitleArrivedColor = Color.parseColor(element.getElementData()
																.get("arrivedColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLateColor = Color.BLACK;
		try
		{
			mStudentTitleLateColor = Color.parseColor(element.getElementData()
															 .get("lateFontColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLeaveEarlyColor = Color.BLACK;
		try
		{
			mStudentTitleLeaveEarlyColor = Color.parseColor(element.getElementData()
																   .get("earlyFontColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLeaveColor = Color.BLACK;
		try
		{
			mStudentTitleLeaveColor = Color.parseColor(element.getElementData()
															  .get("leaveFontColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleNonArrivalColor = Color.BLACK;
		try
		{
			mStudentTitleNonArrivalColor = Color.parseColor(element.getElementData()
																   .get("absentFontColor"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentClassSize = 24;
		try
		{
			mStudentClassSize = Integer.parseInt(element.getElementData()
														.get("classFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleArrivedSize = 48;
		try
		{
			mStudentTitleArrivedSize = Integer.parseInt(element.getElementData()
															   .get("arrivedFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLateSize = 48;
		try
		{
			mStudentTitleLateSize = Integer.parseInt(element.getElementData()
															.get("lateFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLeaveEarlySize = 48;
		try
		{
			mStudentTitleLeaveEarlySize = Integer.parseInt(element.getElementData()
																  .get("earlyFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleLeaveSize = 48;
		try
		{
			mStudentTitleLeaveSize = Integer.parseInt(element.getElementData()
															 .get("leaveFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mStudentTitleNonArrivalSize = 48;
		try
		{
			mStudentTitleNonArrivalSize = Integer.parseInt(element.getElementData()
																  .get("absentFontSize"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Boolean.parseBoolean returns false for null and for anything but a case-insensitive
		// "true", so a missing key selects the full layout.
		try
		{
			thumbnail = Boolean.parseBoolean(element.getElementData()
													.get("thumbnail"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			isArrivedShow = Boolean.parseBoolean(element.getElementData()
														.get("isarrivedshow"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// An absent key shows the late list by default; a present key shows it only when its value
		// parses as true.
		try
		{
			if (element.getElementData()
					   .get("islateshow") == null)
			{
				isLateShow = true;
			}
			else
			{
				isLateShow = Boolean.parseBoolean(element.getElementData()
														 .get("islateshow"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (element.getElementData()
					   .get("isearlyshow") == null)
			{
				isLeaveEarly = true;
			}
			else
			{
				isLeaveEarly = Boolean.parseBoolean(element.getElementData()
														   .get("isearlyshow"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Same default-to-true rule as above, using this key exactly as spelled.
		try
		{
			if (element.getElementData()
					   .get("Isleaveshow") == null)
			{
				isLeaveShow = true;
			}
			else
			{
				isLeaveShow = Boolean.parseBoolean(element.getElementData()
														  .get("Isleaveshow"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (element.getElementData()
					   .get("Isarrivalshow") == null)
			{
				isArrivalShow = true;
			}
			else
			{
				isArrivalShow = Boolean.parseBoolean(element.getElementData()
															.get("Isarrivalshow"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Picasso transformation used for every avatar and the header image. It re-encodes the bitmap
	 * as JPEG, then scales it down to the target view's width when the bitmap is at least that
	 * wide, keeping the aspect ratio.
	 */
	static private Transformation getTransformation(final ImageView view)
	{
		return new Transformation()
		{
			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public Bitmap transform(Bitmap source)
			{
				Bitmap result = null;
				try
				{
					// Re-encode as JPEG at quality 70 to reduce the bitmap size
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					source.compress(Bitmap.CompressFormat.JPEG, 70, baos);
					byte[] bytes = baos.toByteArray();
					result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				catch (Exception e)
				{

				}
				// If compressing or decoding failed, the original bitmap continues unchanged.
				if (result == null)
				{
					result = source;
				}

				// Picasso requires a transformation to recycle its input when it returns a
				// different bitmap.
				if (result != source)
				{
					source.recycle();
				}
				// Width is read when Picasso runs the transform, so a view not yet laid out gives
				// 0 and scaling is skipped.
				int targetWidth = view.getWidth();

				// Scale down to the view width, keeping the aspect ratio
				if (result.getWidth() != 0 && result.getWidth() >= targetWidth)
				{
					double aspectRatio = (double) result.getHeight() / result.getWidth();
					int targetHeight = (int) (targetWidth * aspectRatio);
					if (targetHeight != 0 && targetWidth != 0)
					{
						Bitmap newResult = null;
						Matrix matrix = new Matrix();
						Bitmap resizeBmp = null;
						matrix.setScale((float) targetWidth / result.getWidth(),
								(float) targetHeight / result.getHeight());
						resizeBmp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix,
								false);
						newResult = resizeBmp;
						// createBitmap may hand back its input when the scale is 1, so the old
						// bitmap is recycled only when a new one came back.
						if (newResult != result)
						{
							result.recycle();
							result = newResult;
						}
					}
				}
				return result;
			}

			// Picasso uses this key to identify the transformation when caching its output.
			@Override
			public String key()
			{
				return "transformation desiredWidth";
			}
		};
	}

	/**
	 * Binds one absent student's avatar and name into the shared item layout; the other four
	 * adapters bind their rows the same way.
	 */
	class NonArrivalRecyclerAdapter extends UniversalRecyclerAdapter<StudentInfoModel>
	{
		private Context context;

		public NonArrivalRecyclerAdapter(int itemID, Context context, List<StudentInfoModel> datas)
		{
			super(itemID, context, datas);
			this.context = context;
		}

		@Override
		public void setContent(ViewHolder viewHolder, StudentInfoModel data, final int position)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}
			});
			// A non-empty photo path is loaded with the placeholder shown during loading and on
			// failure; otherwise the placeholder drawable is loaded directly. Loading into the
			// same recycled image view replaces any request still pending for it.
			if (!TextUtils.isEmpty(data.getPhoto()))
			{
				String url = "";
				Picasso.get()
					   .load(url + data.getPhoto())
					   .placeholder(R.drawable.headimage)
					   .error(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			else
			{
				Picasso.get()
					   .load(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			// The name is written through the ViewHolder helper into the item's name view.
			viewHolder.setText(R.id.student_summary_item_name, data.getName());
		}

	}

	/**
	 * Binds students on leave into the same item layout as the other status lists.
	 */
	class LeaveRecyclerAdapter extends UniversalRecyclerAdapter<StudentInfoModel>
	{
		private Context context;

		public LeaveRecyclerAdapter(int itemID, Context context, List<StudentInfoModel> datas)
		{
			super(itemID, context, datas);
			this.context = context;
		}

		@Override
		public void setContent(ViewHolder viewHolder, StudentInfoModel data, final int position)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

				}
			});
			// Same photo-or-placeholder choice as the absent list, shrunk to this item's image
			// view width.
			if (!TextUtils.isEmpty(data.getPhoto()))
			{
				String url = "";
				Picasso.get()
					   .load(url + data.getPhoto())
					   .placeholder(R.drawable.headimage)
					   .error(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			else
			{
				Picasso.get()
					   .load(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			viewHolder.setText(R.id.student_summary_item_name, data.getName());
		}

	}

	/**
	 * Adapter for students already present; rows look the same as in the other lists.
	 */
	class ArrivedRecyclerAdapter extends UniversalRecyclerAdapter<StudentInfoModel>
	{
		private Context context;

		public ArrivedRecyclerAdapter(int itemID, Context context, List<StudentInfoModel> datas)
		{
			super(itemID, context, datas);
			this.context = context;
		}

		@Override
		public void setContent(ViewHolder viewHolder, StudentInfoModel data, final int position)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			// Photo path present loads it with placeholder and error fallback; empty path uses the
			// placeholder drawable.
			if (!TextUtils.isEmpty(data.getPhoto()))
			{
				String url = "";
				Picasso.get()
					   .load(url + data.getPhoto())
					   .placeholder(R.drawable.headimage)
					   .error(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			else
			{
				Picasso.get()
					   .load(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			viewHolder.setText(R.id.student_summary_item_name, data.getName());
		}

	}

	/**
	 * Adapter for students who left early, bound the same way as the other lists.
	 */
	class LeaveEarlyRecyclerAdapter extends UniversalRecyclerAdapter<StudentInfoModel>
	{
		private Context context;

		public LeaveEarlyRecyclerAdapter(int itemID, Context context, List<StudentInfoModel> datas)
		{
			super(itemID, context, datas);
			this.context = context;
		}

		@Override
		public void setContent(ViewHolder viewHolder, StudentInfoModel data, final int position)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			// Avatar loading follows the same photo-or-placeholder rule, scaled to the item
			// image's width.
			if (!TextUtils.isEmpty(data.getPhoto()))
			{
				String url = "";
				Picasso.get()
					   .load(url + data.getPhoto())
					   .placeholder(R.drawable.headimage)
					   .error(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			else
			{
				Picasso.get()
					   .load(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			viewHolder.setText(R.id.student_summary_item_name, data.getName());
		}

	}

	/**
	 * Adapter for late students, rendering each as an avatar above a name.
	 */
	class LateRecyclerAdapter extends UniversalRecyclerAdapter<StudentInfoModel>
	{

		private Context context;

		public LateRecyclerAdapter(int itemID, Context context, List<StudentInfoModel> datas)
		{
			super(itemID, context, datas);
			this.context = context;
		}

		@Override
		public void setContent(ViewHolder viewHolder, StudentInfoModel data, final int position)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			// Same avatar loading as the other adapters; an empty photo path shows the placeholder
			// drawable.
			if (!TextUtils.isEmpty(data.getPhoto()))
			{
				String url = "";
				Picasso.get()
					   .load(url + data.getPhoto())
					   .placeholder(R.drawable.headimage)
					   .error(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			else
			{
				Picasso.get()
					   .load(R.drawable.headimage)
					   .transform(getTransformation((CircleImageView) viewHolder.getItemView()
																			.findViewById(R.id.student_summary_item_image)))
					   .into((CircleImageView) viewHolder.getItemView()
														 .findViewById(R.id.student_summary_item_image));
			}
			viewHolder.setText(R.id.student_summary_item_name, data.getName());
		}
	}

}
