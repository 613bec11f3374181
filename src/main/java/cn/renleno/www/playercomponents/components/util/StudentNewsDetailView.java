/*
 * Shows a detail page for a student item in one of two modes: news, with a title and an HTML body
 * in a scroll view, or style, with one photo and an optional transition animation. setElement
 * reads fonts, the animation name and the server address from the element data, and show relies on
 * those fields, so setElement must run first. A style-mode show with a photo remembers its path,
 * so the next call can keep the previous photo underneath while the new one animates in. Shutter
 * animations also carry a striped copy of the last bitmap from one call to the next. release
 * clears this carried state and removes the child views.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentNewsDetailModel;
import cn.renleno.www.models.student.StudentStyleDetailModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.StudentNewsDetail;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.html.HtmlHttpImageGetter;
import cn.renleno.www.playercomponents.html.HtmlTextView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ObjectAnimatorNewsDetailUtil;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StudentNewsDetailView extends BaseElementView {

    /**
     * Kept from the constructor because initView runs inside it and needs the context to inflate
     * the layout.
     */
    private Context mContext;
    /**
     * Outer component. Its hide flag decides whether the close button is shown, and the close
     * button hides this component.
     */
    private StudentNewsDetail studentNewsDetail;

    private RelativeLayout mContentLayout;
    private ScrollView mScrollView;

    private HtmlTextView mStudentText;
    private TextView mStudentTitle;
    /**
     * Foreground image that receives the newly shown photo and its entry animation.
     */
    private ImageView mImageView;
    /**
     * Backdrop image that holds the previously shown photo and usually fades out while the new one
     * enters.
     */
    private ImageView mImageView1;
    private TextView mErrorText;
    private TextView mStudentReturn;

    /**
     * Copy of the last shutter-loaded bitmap with transparent stripes cut into it. Shutter mode
     * uses it as the outgoing frame on the next show.
     */
    private Bitmap beforeBitmap;
    /**
     * Drawable captured in the shutter load callbacks. The next shutter show builds beforeBitmap
     * from it.
     */
    private BitmapDrawable bitmapDrawable;

    State state = State.NONE;
    private String url = "";//服务器地址
    /**
     * Path of the photo shown by the previous style-mode call. An empty value means there is no
     * previous photo to use as a backdrop.
     */
    private String photoUrl = "";
    private String animString = "";
    /**
     * Holds the configured animation name. When it is "random", show picks a new animString on
     * every call, while this field keeps "random".
     */
    private String animStringRandom = "";
    private boolean isOpenAnim = false;
    /**
     * Becomes true once a previous photo has been loaded into the backdrop. It is passed to
     * several animations and gates the fade in shutter mode.
     */
    private boolean isPhotoUrl = false;

    public StudentNewsDetailView(Context context, StudentNewsDetail studentNewsDetail) {
        super(context);
        this.mContext = context;
        this.studentNewsDetail = studentNewsDetail;

        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout params set below are the ones that apply when
        // it is added.
        mContentLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.student_news_detail, null);
        mErrorText = (TextView) mContentLayout.findViewById(R.id.student_news_error);
        mImageView = (ImageView) mContentLayout.findViewById(R.id.student_style_image);
        mImageView1 = (ImageView) mContentLayout.findViewById(R.id.student_style_image1);
        mStudentTitle = (TextView) mContentLayout.findViewById(R.id.student_news_title);
        mScrollView = (ScrollView) mContentLayout.findViewById(R.id.student_news_scroll);
        mStudentText = (HtmlTextView) mContentLayout.findViewById(R.id.student_news_scroll_text);
        mStudentReturn = (TextView) mContentLayout.findViewById(R.id.student_news_close);

        mStudentReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                studentNewsDetail.setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Zero margins plus MATCH_PARENT make the inflated layout fill this view exactly.
        contentParams.setMargins(0,0,0,0);
        addView(mContentLayout, contentParams);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);

        int elementColor = Color.BLACK;
        try {
            elementColor = Color.parseColor(element.getElementData().get("titleFontColor"));
        } catch (Exception e){
            e.printStackTrace();
        }
        // The title colour and size are also applied to the error text, so errors look like
        // titles.
        mErrorText.setTextColor(elementColor);
        mStudentTitle.setTextColor(elementColor);

        int elementSize = 24;
        try {
            elementSize = Integer.parseInt(element.getElementData().get("titleFontSize"));
        } catch (Exception e){
            e.printStackTrace();
        }
        // TextView.setTextSize(float) treats the value as sp, so a configured "30" means 30sp.
        mErrorText.setTextSize(elementSize);
        mStudentTitle.setTextSize(elementSize);

        elementColor = Color.BLACK;
        try {
            elementColor = Color.parseColor(element.getElementData().get("outputFontColor"));
        } catch (Exception e){
            e.printStackTrace();
        }
        mStudentText.setTextColor(elementColor);

        elementSize = 18;
        try {
            elementSize = Integer.parseInt(element.getElementData().get("outputFontSize"));
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Boolean.parseBoolean returns false for null or any text other than "true" in any
            // case, so this never throws.
            isOpenAnim = Boolean.parseBoolean(element.getElementData().get("isopenanim"));
        } catch (Exception e){}

        try {
            animString = element.getElementData().get("animation");
            if (animString == null) {
                animString = "";
            }
            // animStringRandom keeps the original so that a "random" setting survives animString
            // being overwritten in show.
            animStringRandom = animString;
        } catch (Exception e){}

        mStudentText.setTextSize(elementSize);
        // The base address that htmlImgToAddUri trims to build image links.
        url = Utils.getDownloadServerWebUri(mContext);
    }

    /**
     * Any exception, including a ClassCastException when object does not match isNews, is caught
     * and printed. The view then stays visible in whatever state it had reached.
     */
    public void show(Object object, boolean isNews) {
        try {
            setVisibility(View.VISIBLE);
            mErrorText.setVisibility(View.GONE);
            if (studentNewsDetail.hide) {
                mStudentReturn.setVisibility(VISIBLE);
            }

            if (isNews) {
                StudentNewsDetailModel.SecondModel model = (StudentNewsDetailModel.SecondModel)object;

                mStudentTitle.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                mImageView1.setVisibility(GONE);

                mStudentTitle.setText(model.getTitle());
                // Relative img sources in the body are made absolute before HtmlHttpImageGetter
                // loads them.
                mStudentText.setHtml(htmlImgToAddUri(model.getContent()), new HtmlHttpImageGetter(mStudentText));
            } else {
                StudentStyleDetailModel.SecondModel model = (StudentStyleDetailModel.SecondModel) object;

                mStudentTitle.setVisibility(View.GONE);
                mScrollView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(model.getPhoto())) {
                    mImageView.setVisibility(View.VISIBLE);
                    String url = "";
                    if (isOpenAnim) {

                        if (animStringRandom.equals("random")) {
                            // Math.random() is in [0,1), so the product is below the array length
                            // and the int cast gives 0 to length-1. For example, with 12 names and
                            // 0.99 the product is 11.88, which becomes index 11.
                            int randomI = (int) (Math.random() * ObjectAnimatorNewsDetailUtil.animStrings.length) % ObjectAnimatorNewsDetailUtil.animStrings.length;
                            animString = ObjectAnimatorNewsDetailUtil.animStrings[randomI];
                        }

                        // Put the previous photo in the backdrop so the new one has something to
                        // cover or reveal.
                        if (photoUrl != null && !photoUrl.equals("")) {
                            mImageView1.setVisibility(View.VISIBLE);
                            Picasso.get().load(url + photoUrl).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).into(mImageView1);
                            isPhotoUrl = true;
                        }

                        // Copy of the previous image with stripes cleared, used by the shutter animations
                        if (bitmapDrawable != null) {
                            Bitmap imgAllBrightnessBitmap = bitmapDrawable.getBitmap();
                            Matrix matrix=new Matrix();
                            Paint paint= new Paint();
                            // Assumes the blank bitmap is mutable, since setPixel below writes
                            // into it. drawBitmap with an identity matrix copies the pixels one to
                            // one.
                            beforeBitmap=Bitmap.createBitmap(imgAllBrightnessBitmap.getWidth(),imgAllBrightnessBitmap.getHeight(), imgAllBrightnessBitmap.getConfig());
                            Canvas canvas=new Canvas(beforeBitmap);
                            canvas.drawBitmap(imgAllBrightnessBitmap, matrix, paint);

                            if (animString.equals("shutterh")) {
                                for (int i = 0; i < imgAllBrightnessBitmap.getWidth(); i++) {
                                    // Clears every 12th column, starting at x = 0. A
                                    // 100-pixel-wide bitmap loses columns 0, 12, …, 96, which is 9
                                    // columns.
                                    if (i % 12 == 0) {
                                        for (int j = 0; j < imgAllBrightnessBitmap.getHeight(); j++) {
                                            // A colour value of 0 is fully transparent, so the
                                            // backdrop shows through each stripe.
                                            beforeBitmap.setPixel(i, j, 0);
                                        }
                                    }
                                }

                            } else if (animString.equals("shutterv")) {
                                for (int i = 0; i < imgAllBrightnessBitmap.getHeight(); i++) {
                                    // The vertical variant clears every 10th row instead, so a
                                    // 50-pixel-tall bitmap loses rows 0, 10, 20, 30 and 40.
                                    if (i % 10 == 0) {
                                        for (int j = 0; j < imgAllBrightnessBitmap.getWidth(); j++) {
                                            beforeBitmap.setPixel(j, i, 0);
                                        }
                                    }
                                }
                            }
                        }

                        if (animString.equals("alpha")) {
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView, 0.0f, 0.5f, 1.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("r2l")) {
                            // getWidth and getHeight are 0 until the view has been laid out, so
                            // the first show on a fresh view starts these slides from the final
                            // position.
                            ObjectAnimatorNewsDetailUtil.TranslationXAnim(mImageView, mImageView.getWidth(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("l2r")) {
                            ObjectAnimatorNewsDetailUtil.TranslationXAnim(mImageView, -mImageView.getWidth(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("t2b")) {
                            ObjectAnimatorNewsDetailUtil.TranslationYAnim(mImageView, isPhotoUrl, -mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("b2t")) {
                            ObjectAnimatorNewsDetailUtil.TranslationYAnim(mImageView, isPhotoUrl, mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("lt2rb")) {
                            ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, -mImageView.getWidth(), -mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("rb2lt")) {
                            ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, mImageView.getWidth(), mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("lb2rt")) {
                            ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, -mImageView.getWidth(), mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("rt2lb")) {
                            ObjectAnimatorNewsDetailUtil.TranslationOppositeAnglesbAnim(mImageView, mImageView.getWidth(), -mImageView.getHeight(), 0.0f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("spread")) {
                            ObjectAnimatorNewsDetailUtil.SpreadAnim(mImageView, isPhotoUrl, 0.0f, 0.5f, 1f);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.contains("shutter")) {
                            // With no striped copy yet, the new photo simply loads into the
                            // foreground. Either callback captures the drawable so the next call
                            // can stripe it.
                            if (beforeBitmap == null) {
                                // The cast in the callbacks assumes Picasso leaves a
                                // BitmapDrawable in the view. That is the loaded photo on success
                                // and the error drawable on failure.
                                Picasso.get().load(url + model.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).into(mImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        bitmapDrawable = (BitmapDrawable) mImageView.getDrawable();
                                    }
                                });
                            } else {
                                // Later shutter calls swap roles: the striped old frame sits in
                                // front and the new photo loads into the backdrop underneath.
                                mImageView.setImageBitmap(beforeBitmap);
                                Picasso.get().load(url + model.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).into(mImageView1, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        bitmapDrawable = (BitmapDrawable) mImageView1.getDrawable();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        bitmapDrawable = (BitmapDrawable) mImageView1.getDrawable();
                                    }
                                });
                            }
                            // The striped front image fades only when a previous photo exists,
                            // revealing the new photo below.
                            if (isPhotoUrl) {
                                ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView, 1.0f, 0.5f, 0.0f);
                            }
                        } else if (animString.equals("rotationbeat")) {
                            ObjectAnimatorNewsDetailUtil.RotationBeatAnim(mImageView, isPhotoUrl, 90, -30, 20, 0, 10, 0, 5, 0);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        } else if (animString.equals("walk")) {
                            ObjectAnimatorNewsDetailUtil.WalkAnim(mImageView, isPhotoUrl);
                            ObjectAnimatorNewsDetailUtil.alphaAnim(mImageView1, 1.0f, 0.5f, 0.0f);
                        }
                    } else {
                        mImageView1.setVisibility(View.GONE);
                    }

                    // Shutter mode has already loaded the photo itself above. Every other case,
                    // including animation off, loads it into the foreground here.
                    if (!isOpenAnim || !animString.contains("shutter")) {
                        Picasso.get().load(url + model.getPhoto()).placeholder(R.drawable.default_picture).error(R.drawable.default_picture).into(mImageView);
                    }
                    // Recorded after the animation set-up, so the next call treats this photo as
                    // the previous one.
                    photoUrl = model.getPhoto();
                } else {
                    // With no photo, the placeholder image is shown and photoUrl keeps the last
                    // real photo.
                    Picasso.get().load(R.drawable.default_picture).into(mImageView);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes relative image sources absolute by splitting on the img marker and inserting the base
     * before each piece after the first. For example, "a<img src=\"/p.png\">b" with base B becomes
     * "a<img src=\"B/p.png\">b".
     */
    private String htmlImgToAddUri(String htmlContent) {
        String resultString = new String(htmlContent);
        try {
            // Content is rewritten only when no img source starts with http: or https:. A body
            // that mixes absolute and relative sources is returned unchanged.
            if (null != htmlContent && htmlContent.contains("<img src=\"") && !htmlContent.contains("<img src=\"http:") && !htmlContent.contains("<img src=\"https:")) {
                String[] mStrings = htmlContent.split("<img src=\"");
                String pictureUrl = "http://192.168.0.125:6101";
                try {
                    // Everything before "/sw.aspx" in the server address becomes the base. Without
                    // that marker, the whole address is used.
                    pictureUrl = url.split("/sw.aspx")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StringBuffer pictureSbContent = new StringBuffer();
                for (String string : mStrings) {
                    pictureSbContent.append(string);
                    // The marker and base are appended after every piece, including the last one,
                    // so the substring below removes that final extra copy.
                    pictureSbContent.append("<img src=\"" + pictureUrl);
                }
                resultString = pictureSbContent.substring(0, pictureSbContent.length() - ("<img src=\"" + pictureUrl).length());
            }
        } catch (Exception ex) {

        }
        // If any step throws, the untouched copy of the input is returned.
        return resultString;

    }

    /**
     * Error mode hides the title, the body and both images, leaving only the message.
     */
    public void showError(String error) {
        mErrorText.setText(error);
        mErrorText.setVisibility(View.VISIBLE);
        mStudentTitle.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
        mImageView1.setVisibility(View.GONE);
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
        // Hiding here undoes the setVisibility(VISIBLE) done by show.
        setVisibility(View.GONE);
        state = State.STOPED;
    }

    @Override
    public void release() {
        try {
            photoUrl = "";
            isPhotoUrl = false;
            animStringRandom = null;
            animString = null;
            bitmapDrawable = null;
            beforeBitmap = null;
            removeAllViews();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean topMost() {
        return true;
    }
}
