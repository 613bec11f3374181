package cn.renleno.www.player.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Page change look of the information pagers: a slower page scroll and a fade between pages.
 */
public class ViewPagerUtil {

    /** Duration of one page change, ms. */
    private static final int SCROLL_DURATION = 1000;

    /**
     * Gives the pager a scroller that takes SCROLL_DURATION ms per page change. The pager keeps
     * its own scroller when its field cannot be reached.
     */
    public static void setViewPagerScroller(Context context, ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the leaving page out and the coming page in.
     */
    public static void setPageTransformer(ViewPager viewPager) {
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position <= -1 || position >= 1) {
                    page.setAlpha(0f);
                } else {
                    page.setAlpha(1f - Math.abs(position));
                }
            }
        });
    }
}
