/*
 * Animates a head image that slides horizontally from the right edge toward the left, where a
 * second face image sits, and repeats the slide after a one-second pause. The constructor creates
 * the restart handler and the two image views. setElement then sizes both images from the element
 * height, loads their drawables with Picasso, builds the translation from the element width and
 * starts it. Each time the animation ends, a restart message is posted unless stopAnimation has
 * set the stop flag; startAnimation clears the flag and restarts the slide.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IDataProvider;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

public class FaceRectHumanView extends BaseElementView {
    /**
     * What-code of the restart message that is posted one second after each slide ends.
     */
    private static final int STARTANIMATION = 1001;
    private ImageView human_head_img;
    private ImageView human_head_face_img;
    protected IDataProvider iDataProvider;
    protected Context context;
    private TranslateAnimation animation;
    /**
     * Set by play, pause and stop to record the lifecycle state.
     */
    private State state = State.NONE;
    private Handler handler;
    /**
     * Slide duration in milliseconds; the element's animationTime value is given in seconds and
     * multiplied by 1000, and 3000 is kept when that value is unusable.
     */
    private long animationTime = 3000;
    /**
     * Checked by the end listener, so that once stopAnimation has run no further restart is
     * posted.
     */
    private boolean animationStopped = false;

    public FaceRectHumanView(Context context) {
        super(context);
        this.context = context;
        init();
        initView();
    }

    private void init() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case STARTANIMATION:
                        // Drops duplicate restart messages before starting, so only one restart
                        // runs per delay.
                        handler.removeMessages(STARTANIMATION);
                        if (animation != null) {
                            // Clearing first lets the same animation object start again from its
                            // beginning.
                            human_head_img.clearAnimation();
                            human_head_img.startAnimation(animation);
                            animation.startNow();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        human_head_face_img = new ImageView(context);
        human_head_img = new ImageView(context);
        relativeLayout.addView(human_head_img);
        // The face image is added after the head image, so it is drawn on top where the two
        // overlap.
        relativeLayout.addView(human_head_face_img);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(lparams);
        addView(relativeLayout);
    }

    @Override
    public void setElement(Element element) {
        super.setElement(element);
        this.element = element;
        iDataProvider = element.getDataProvider();
        try {
            // A missing or non-numeric value is logged, and animationTime keeps its previous
            // value.
            animationTime = Integer.parseInt(element.getElementData().get("animationTime")) * 1000;
        } catch (Exception e) {
            ComponentLogWriter.getLogWriter().log(e);
        }
        // Both images are squares whose side equals the element height, or 380 when the height is
        // not positive.
        int viewWidth = 380;
        if (element.height > 0)
            viewWidth = element.height;
        RelativeLayout.LayoutParams human_head_face_img_layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
        // Only the head image gets the right-aligned params; the face image gets plain params and
        // stays at the top-left.
        human_head_face_img_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        human_head_face_img.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewWidth));
        human_head_img.setLayoutParams(human_head_face_img_layoutParams);
        Picasso.get().load(R.drawable.human_head_face).transform(Utils.getTransformation(human_head_face_img)).into(human_head_face_img);
        Picasso.get().load(R.drawable.human_head).transform(Utils.getTransformation(human_head_img)).into(human_head_img);
        // Moves the head left by the element width minus the image side, so it ends at the left
        // edge: with width 1000 and height 300 it starts at x 700 and moves by -700 to x 0, over
        // the face image.
        animation = new TranslateAnimation(
                0, -element.width + viewWidth, 0, 0
        );
        animation.setDuration(animationTime);
        // Keeps the head at its end position between the end of one slide and the delayed restart.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null && !animationStopped) {
                    handler.removeMessages(STARTANIMATION);
                    // Restarts after a one-second pause, so each cycle lasts animationTime plus
                    // one second.
                    handler.sendEmptyMessageDelayed(STARTANIMATION, 1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setElement starts the first slide itself, without waiting for play.
        human_head_img.startAnimation(animation);
        animation.startNow();
    }

    public void startAnimation() {
        if (human_head_img != null && animation != null) {
            // Clearing the flag first turns the restart loop back on for the slide started below.
            animationStopped = false;
            human_head_img.clearAnimation();
            human_head_img.startAnimation(animation);
            animation.startNow();
        }
    }

    public void stopAnimation() {
        // The flag is set before the animation is cleared, so an end callback that arrives after
        // this does not post a restart.
        animationStopped = true;
        if (handler != null) {
            handler.removeMessages(STARTANIMATION);
        }
        if (human_head_img != null) {
            human_head_img.clearAnimation();
        }
    }

    @Override
    public boolean doAction(ActionData action) {
        return super.doAction(action);
    }

    @Override
    public void play() {
        super.play();
        state = State.PLAYING;
    }

    @Override
    public void pause() {
        state = State.PAUSED;
        super.pause();
    }

    @Override
    public void stop() {
        state = State.STOPED;
        super.stop();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void doDraw(Canvas canvas) {
        super.doDraw(canvas);
    }

    @Override
    public boolean topMost() {
        return super.topMost();
    }
}
