/*
 * Shows a hospital dish menu on a TV-style screen. Three tab rows pick a weekday, an eating period
 * and a dish type, and a ViewPager holds one grid page per dish type. At start the week row is
 * built at once. Eating periods and dish types are then loaded, either synchronously from
 * SingleTVManager or over HTTP, and each result adds its tab row and calls setDefaultTabPosition,
 * which turns on dish loading only when all three rows have tabs. After that, every tab change
 * reloads the first page of dishes into the current page's grid adapter, which ContentViewPager
 * kept in that page's PagerBean. Network loads are paged by 12: focus near the grid's end appends
 * the next page, and a sequence number makes older responses be ignored.
 */
package cn.renleno.www.player.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.hospital.tvplayer.dishes.Dishes;
import cn.renleno.www.models.hospital.tvplayer.dishes.DishesType;
import cn.renleno.www.models.hospital.tvplayer.dishes.EatingPeriod;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceDishesInfos;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceDishesTypeInfos;
import cn.renleno.www.models.hospital.tvplayer.dishes.InterfaceEatingPeriodInfos;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.view.CustomTabView;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.helper.ResourceUtil;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.global.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.playercomponents.util.NetConstant;
import cn.renleno.www.playercomponents.util.SpacesItemDecoration;
import cn.renleno.www.playercomponents.util.Utils;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 医院餐饮信息
 */
public class HospitalDishesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Horizontal gap used both by the grid's SpacesItemDecoration and in the width sum in
     * calculateDishesItemSize; it is read once, when the class is loaded.
     */
    private static final int ITEM_DIVIDER_WIDTH = ResourceUtil.getDimen(R.dimen.hospital_dishes_rcv_item_divider_width);
    /**
     * Grid columns per page; it also divides the usable pager width in calculateDishesItemSize.
     */
    private static final int SPAN_COUNT = 5;
    /**
     * Dishes per network page: the request sends mPageIndex * 12, and a next page is asked for
     * only when the loaded count equals (mPageIndex + 1) * 12.
     */
    private static final int PAGE_LIMIT_SIZE = 12;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tab_week)
    TabLayout mTabWeek;
    @BindView(R.id.tab_eat_period)
    TabLayout mTabEatPeriod;
    @BindView(R.id.tab_dish_type)
    TabLayout mTabDishType;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_qrcode)
    ImageView mTvQrcode;
    /**
     * Adapter of mViewPager, replaced once dish types arrive by one holding a PagerBean per type;
     * until then it has no pages.
     */
    private ContentViewPager mContentViewPager;
    private String mTitle;
    /**
     * Entry of R.array.week_days at the selected week tab's index; this value, not the shown
     * label, goes into the dish request.
     */
    private String mSelectWeek;
    /**
     * Received dish types with a "全部" entry inserted at index 0, so index i matches dish tab i and
     * pager page i.
     */
    private List<DishesType> mDishesTypeList;
    private List<EatingPeriod> mEatingPeriods;
    private List<String> mWeeks;
    /**
     * Request values for weekdays, parallel by index to mWeeks; it must hold at least seven
     * entries because week tab positions run from 0 to 6.
     */
    private String[] mWeekDays;
    /**
     * Null until the dish-type row has a selected tab; requestGetDishesData does nothing while
     * this, mSelectEatingPeriod or mSelectWeek is null.
     */
    private DishesType mSelectDishesType;
    private EatingPeriod mSelectEatingPeriod;
    private ServerManager mServerManager;
    /**
     * Stays null when there is no local player info, and is then passed as it is into the dish
     * URL.
     */
    private String mWardCode;
    /**
     * Main-thread handler to which the grid's focus listener posts its load-more check.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero-based page of the current dish list; non-append loads and page swipes reset it to 0,
     * and only the load-more check advances it.
     */
    private int mPageIndex = 0;
    /**
     * Poster size in pixels, set by calculateDishesItemSize once the pager is laid out and applied
     * to every grid item on bind.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * True from the start of a network dish request until its callback completes; it blocks only
     * append requests.
     */
    private boolean isRequest;
    /**
     * Stays false until setDefaultTabPosition finds all three tab rows filled, so selections made
     * while tabs are being built only record the choice and load nothing.
     */
    private boolean isCanRequestDishData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_dishes);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Installs an empty pager adapter first, so the pager has one before any data arrives.
     */
    private void initView() {
        ButterKnife.bind(this);
        mWeekDays = getResources().getStringArray(R.array.week_days);
        mViewPager.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_hospital_dishes, this, new ArrayList<PagerBean>()));
        // Posted so it runs after the pager has been laid out: calculateDishesItemSize reads
        // getWidth, which is 0 before layout, and it must run before any dish item is bound.
        mViewPager.post(() -> {
            calculateDishesItemSize();
            initData();
        });
    }

    /**
     * Listeners are attached before any tab is added because TabLayout selects the first tab added
     * to an empty layout; when setTabView adds Monday, the week listener therefore already fills
     * mSelectWeek. Over HTTP the eating-period and dish-type loads can finish in either order; on
     * the single-TV path they run one after the other, synchronously.
     */
    private void initData() {
        mServerManager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        mTitle = getIntent().getStringExtra("title");
        mTvTitle.setText(mTitle);
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if (playerInfo != null) mWardCode = playerInfo.getWardCode();
        mTabWeek.setSelectedTabIndicatorHeight(0);
        mTabEatPeriod.setSelectedTabIndicatorHeight(0);
        mTabDishType.setSelectedTabIndicatorHeight(0);
        mViewPager.addOnPageChangeListener(getViewPagerChangeListener());
        mTabDishType.addOnTabSelectedListener(getOnTabDishTypeSelectedListener());
        mTabWeek.addOnTabSelectedListener(getOnTabWeekSelectedListener());
        mTabEatPeriod.addOnTabSelectedListener(getOnTabEatPeriodSelectedListener());
        mTvQrcode.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the QR icon keeps its space in the layout outside show
        // mode.
        mTvQrcode.setVisibility(SingleTVManager.isShowMode() ? View.VISIBLE : View.INVISIBLE);
        //七天周一
        mWeeks = new ArrayList<>();
        // Shown labels from Monday to Sunday; position i pairs with mWeekDays[i] for requests and
        // is matched against DateUtil.getDayofWeek in setDefaultTabPosition.
        mWeeks.add(getString(R.string.week_of_monday));
        mWeeks.add(getString(R.string.week_of_tuesday));
        mWeeks.add(getString(R.string.week_of_wensday));
        mWeeks.add(getString(R.string.week_of_thursday));
        mWeeks.add(getString(R.string.week_of_friday));
        mWeeks.add(getString(R.string.week_of_saterday));
        mWeeks.add(getString(R.string.week_of_sunday));
        // Only the week row is built here; the other two rows wait for their data.
        setTabView(mWeeks, null, null);
        requestGetEatPeriodData();
        requestGetDishTypeData();
    }

    /**
     * Keeps the dish-type tabs in step with swipes of the pager.
     */
    private ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pagePosition) {
                // After a tab click has moved the pager, the tab is already selected, so this
                // select counts as a reselect, which is a no-op, and tab and pager do not bounce.
                // After a swipe it runs onTabSelected, which loads the new page.
                mTabDishType.getTabAt(pagePosition).select();
                // A newly shown page starts from its first page of dishes.
                mPageIndex = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Tab i drives pager page i and mDishesTypeList.get(i).
     */
    private TabLayout.OnTabSelectedListener getOnTabDishTypeSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), true);
                tab.getCustomView().setSelected(true);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
                // A position past the list's end falls back to index 0, and a missing or empty
                // list gives null, which blocks dish loads. For example, with types [全部, A, B],
                // tab 2 picks B.
                mSelectDishesType = mDishesTypeList != null && mDishesTypeList.size() > 0 ? mDishesTypeList.get(tab.getPosition() < mDishesTypeList.size() ? tab.getPosition() : 0) : null;
                // Non-append load, which also resets mPageIndex to 0.
                if (isCanRequestDishData) requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.black_t));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private TabLayout.OnTabSelectedListener getOnTabWeekSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(true);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.royalblue));
                // For example, the third tab, labeled Wednesday, sends mWeekDays[2].
                mSelectWeek = mWeekDays[tab.getPosition()];
                if (isCanRequestDishData) requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private TabLayout.OnTabSelectedListener getOnTabEatPeriodSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(true);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.royalblue));
                // Same clamp as for dish types: a position past the end takes period 0, and a
                // missing or empty list gives null.
                mSelectEatingPeriod = mEatingPeriods != null && mEatingPeriods.size() > 0 ? mEatingPeriods.get(tab.getPosition() < mEatingPeriods.size() ? tab.getPosition() : 0) : null;
                if (isCanRequestDishData) requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView) tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * 设置TabView显示内容
     */
    private void setTabView(List<String> mWeeks, List<String> tabEatPeriods, List<String> tabDishTypes) {
        // Any list may be null to skip its row. Tabs are only appended here, so a repeat call with
        // the same list adds duplicates. All three rows build the same CustomTabView and differ
        // only in their TabLayout, colors and right margin.
        if (mWeeks != null) {
            for (String tab : mWeeks) {
                CustomTabView customTabView = new CustomTabView(this);
                // The label fills the tab's width at a fixed height; CENTER_VERTICAL plus left
                // padding keeps it left-aligned.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                customTabView.setLayoutParams(layoutParams);
                customTabView.setText(tab);
                customTabView.setGravity(Gravity.CENTER_VERTICAL);
                customTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left), 0, 0, 0);
                // 设置文字颜色
                ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{ResourceUtil.getColor(R.color.royalblue), ResourceUtil.getColor(R.color.white)});
                customTabView.setTextColor(colorStateList);
                customTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                TabLayout.Tab newTab = mTabWeek.newTab();
                LinearLayout linearLayout = null;
                try {
                    // Uses reflection to read the private "mView" field of TabLayout.Tab, the
                    // tab's own container view, to give it a focus handler and a margin. If the
                    // field is missing or its value is not a LinearLayout, the exception is
                    // printed and linearLayout stays null; the tab is still added, with no focus
                    // coloring or margin.
                    Field field = newTab.getClass().getDeclaredField("mView");
                    field.setAccessible(true);
                    linearLayout = (LinearLayout) field.get(newTab);
                    linearLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        // A focused tab turns orange; when focus leaves, isSelected picks this
                        // row's selected or unselected color.
                        if (hasFocus) {
                            customTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        } else {
                            if (customTabView.isSelected()) {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.royalblue));
                            } else {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // If the row was empty, adding this tab selects it and fires the row's selection
                // listener.
                mTabWeek.addTab(newTab.setCustomView(customTabView));
                if (linearLayout != null) {
                    // The margin is changed after addTab, when the tab view holds the params the
                    // tab strip gave it; the cast to LinearLayout.LayoutParams relies on that.
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_week_tab_right_margin);
                    linearLayout.setLayoutParams(tabLayoutParams);
                }
            }
        }

        //就餐时间
        if (tabEatPeriods != null) {
            // Same styling as the week row, with the eating-period margin dimension.
            for (String tab : tabEatPeriods) {
                CustomTabView customTabView = new CustomTabView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                customTabView.setLayoutParams(layoutParams);
                customTabView.setText(tab);
                customTabView.setGravity(Gravity.CENTER_VERTICAL);
                customTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left), 0, 0, 0);
                customTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{ResourceUtil.getColor(R.color.royalblue), ResourceUtil.getColor(R.color.white)});
                customTabView.setTextColor(colorStateList);
                TabLayout.Tab newTab = mTabEatPeriod.newTab();
                LinearLayout linearLayout = null;
                try {
                    Field field = newTab.getClass().getDeclaredField("mView");
                    field.setAccessible(true);
                    linearLayout = (LinearLayout) field.get(newTab);
                    linearLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            customTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        } else {
                            if (customTabView.isSelected()) {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.royalblue));
                            } else {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                mTabEatPeriod.addTab(newTab.setCustomView(customTabView));
                if (linearLayout != null) {
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_eatperiod_tab_right_margin);
                    linearLayout.setLayoutParams(tabLayoutParams);
                }
            }
        }

        //菜品类型
        if (tabDishTypes != null) {
            for (String tab : tabDishTypes) {
                CustomTabView customTabView = new CustomTabView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                customTabView.setLayoutParams(layoutParams);
                customTabView.setText(tab);
                customTabView.setGravity(Gravity.CENTER_VERTICAL);
                customTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left), 0, 0, 0);
                customTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                // The dish-type row turns the scheme around: white when selected, black_t
                // otherwise, matching its listener and focus handler.
                ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{ResourceUtil.getColor(R.color.white), ResourceUtil.getColor(R.color.black_t)});
                customTabView.setTextColor(colorStateList);
                TabLayout.Tab newTab = mTabDishType.newTab();
                LinearLayout linearLayout = null;
                try {
                    Field field = newTab.getClass().getDeclaredField("mView");
                    field.setAccessible(true);
                    linearLayout = (LinearLayout) field.get(newTab);
                    linearLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            customTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        } else {
                            if (customTabView.isSelected()) {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                            } else {
                                customTabView.setTextColor(ResourceUtil.getColor(R.color.black_t));
                            }
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                mTabDishType.addTab(newTab.setCustomView(customTabView));
                if (linearLayout != null) {
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    // This row reuses the eating-period margin dimension.
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_eatperiod_tab_right_margin);
                    linearLayout.setLayoutParams(tabLayoutParams);
                }
            }
        }
    }

    /**
     * Splits the pager width into SPAN_COUNT columns after taking off 10 times the divider plus
     * item padding, and sets the height to three quarters of the width. For example, width 1600
     * with divider 10 and padding 10 gives (1600 - 10 * 20) / 5 = 280 wide and 280 * 0.75 = 210
     * high; integer division drops any remainder.
     */
    private void calculateDishesItemSize() {
        int width = mViewPager.getWidth();
        mViewPager.getHeight();
        itemWidth = (width - 10 * (ITEM_DIVIDER_WIDTH + ResourceUtil.getDimen(R.dimen.hospital_dishes_rcv_item_padding))) / SPAN_COUNT;
        itemHeight = (int) (itemWidth * 0.75f);
    }

    @Override
    public void onClick(View v) {
        // Only the QR icon is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_qrcode:
                BaseDialog baseDialog = new BaseDialog(this, R.style.dialogstyle1);
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_hospital_dishes_qrcode, null);
                baseDialog.setContentView(viewGroup);
                ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                // The dialog content is 40% of screen width and height; for example, 1920x1080
                // gives 768x432.
                layoutParams.width = (int) (Utils.getScreenWidth(this) * 0.4f);
                layoutParams.height = (int) (Utils.getScreenHeight(this) * 0.4f);
                ImageView imgQrcode = viewGroup.findViewById(R.id.img_qrcode);
                // The image comes from a fixed path on the server host and is rounded by
                // RoundedTransform.
                Picasso.get().load(NetConstant.getPicLoadUrl("opt/resources/picture/dishes_qrcode.png", mServerManager.getHttpHostNotWait())).transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4))).into(imgQrcode);
                baseDialog.show();
                break;
        }
    }

    private void requestGetEatPeriodData() {
        // In single-TV mode the periods are read synchronously and the tabs updated at once, with
        // any exception logged; otherwise the HTTP callback updates them later.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceEatingPeriodInfos interfaceEatingPeriodInfos = singleTVManager.getInterfaceEatingPeriodInfos();
                updateEatingPeriodsListAndTabView(interfaceEatingPeriodInfos.getEatingPeriodList());
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            OkHttpHelper.getInstance().get(InterfaceEatingPeriodInfos.getEatPeriodUrl(DataProvider.getInstance().getWebDataPageUrlNotWait()), this, getEatPeriodCallback());
        }
    }

    private void requestGetDishTypeData() {
        // Same two paths as for eating periods, here for dish types.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceDishesTypeInfos interfaceDishesTypeInfos = singleTVManager.getInterfaceDishesTypeInfos();
                updateDishesTypeListAndTabView(interfaceDishesTypeInfos.getDishesTypeList());
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            OkHttpHelper.getInstance().get(InterfaceDishesTypeInfos.getDishesTypeUrl(DataProvider.getInstance().getWebDataPageUrlNotWait()), this, getDishesTypeCallback());
        }
    }

    /**
     * Advanced for each network dish request. Callbacks of older requests are ignored.
     */
    private int mDishesRequestSeq;

    /**
     * isAppend true adds the next page to the shown list; false replaces the list and starts again
     * from page 0. The work runs on a later turn of the main loop, so the current page's adapter
     * is read after the caller has finished.
     */
    private void requestGetDishesData(boolean isAppend) {
        // While a network dish request is in flight, further appends are dropped, not queued.
        if (isRequest && isAppend) return;
        // A non-append load always starts from the first page.
        if (!isAppend) mPageIndex = 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter = mContentViewPager.getItemData(mViewPager.getCurrentItem()).getUniversalRecyclerAdapter();
                // The page's adapter exists only once ContentViewPager.setContent has built that
                // page; until then, or until all three selections exist, the load is skipped and
                // no request state changes.
                if (universalRecyclerAdapter == null || mSelectDishesType == null || mSelectEatingPeriod == null || mSelectWeek == null)
                    return;
                // The single-TV list comes from a call that takes no selection arguments and
                // replaces the grid's data in full; isRequest and the sequence number are not
                // touched on this path.
                if (SingleTVManager.isSingleTv()) {
                    SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
                    try {
                        InterfaceDishesInfos interfaceDishesInfos = singleTVManager.getInterfaceDishesInfos();
                        updateDishesListAndTabView(universalRecyclerAdapter, interfaceDishesInfos.getDishesList());
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else {
                    try {
                        setRequestStartState();
                        // Status 1 is set while the request is open; the callbacks later set 0 on
                        // success and 2 on failure.
                        universalRecyclerAdapter.setNoDataStatus(1);
                        // Advanced before getDishesCallback is built, since that call is evaluated
                        // as an argument after this line, so the callback captures this request's
                        // number and any later request makes it stale.
                        mDishesRequestSeq++;
                        // The last argument is mPageIndex * 12; for example, 24 when mPageIndex is
                        // 2.
                        OkHttpHelper.getInstance().get(InterfaceDishesInfos.getDishesUrl(DataProvider.getInstance().getWebDataPageUrlNotWait(), mSelectDishesType.getId(), mSelectEatingPeriod.getId(), mSelectWeek, mWardCode, mPageIndex * PAGE_LIMIT_SIZE), this, getDishesCallback(universalRecyclerAdapter, isAppend));
                    } catch (Exception e) {
                        // If building or sending the request throws, the flag is cleared so later
                        // appends are not blocked.
                        setRequestCompleteState();
                    }
                }
            }
        }, 0);
    }

    private void setRequestCompleteState() {
        isRequest = false;
    }

    private void setRequestStartState() {
        isRequest = true;
    }

    /**
     * 设置Tab选中项
     */
    private void setDefaultTabPosition() {
        // Called after the eating-period row and after the dish-type row are built; the week row
        // already exists from initData. Selecting a tab that is already selected is a reselect,
        // which every listener ignores.
        if (mTabWeek.getTabCount() > 0) {
            // Today's label is looked up among mWeeks; no match gives -1, which falls back to
            // Monday at tab 0.
            int index = mWeeks.indexOf(DateUtil.getDayofWeek(new Date()));
            mTabWeek.getTabAt(index == -1 || index >= mTabWeek.getTabCount() ? 0 : index).select();
        }
        if (mTabEatPeriod.getTabCount() > 0) {
            // Picks the first period whose end time is later than now, compared as "HH:mm"
            // strings, which sort like times when both are zero-padded. For example, end times
            // 09:00, 13:00 and 19:00 at 12:30 give index 1; after 19:00 none match and index stays
            // 0. mEatingPeriods is non-null here because eating-period tabs are built only from
            // that list.
            int index = 0;
            String curHourMin = DateUtil.getDateFormat("HH:mm", new Date());
            for (int i = 0; i < mEatingPeriods.size(); i++) {
                if (curHourMin.compareToIgnoreCase(mEatingPeriods.get(i).getEndTime()) < 0) {
                    index = i;
                    break;
                }
            }
            mTabEatPeriod.getTabAt(index >= mTabEatPeriod.getTabCount() ? 0 : index).select();
        }
        if (mTabDishType.getTabCount() > 0) {
            // The first dish type is the added "全部" entry.
            mTabDishType.getTabAt(0).select();
        }
        // Of the two calls, the one made when only two rows exist skips this; the one made when
        // the third row arrives turns loading on and loads once.
        if (mTabWeek.getTabCount() > 0 && mTabEatPeriod.getTabCount() > 0 && mTabDishType.getTabCount() > 0) {
            isCanRequestDishData = true;
            requestGetDishesData(false);
        }
    }

    /**
     * A transport failure shows a retry toast; a null parsed body is routed to onError, which
     * shows a data-error toast. Neither path changes the tabs.
     */
    private SimpleCallBack<InterfaceEatingPeriodInfos> getEatPeriodCallback() {
        return new SimpleCallBack<InterfaceEatingPeriodInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceEatingPeriodInfos interfaceEatingPeriodInfos, String md5) {
                if (interfaceEatingPeriodInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesTypeInfos == null"));
                } else {
                    updateEatingPeriodsListAndTabView(interfaceEatingPeriodInfos.getEatingPeriodList());
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * Same shape as the eating-period callback; only a non-null body updates the dish-type tabs.
     */
    private SimpleCallBack<InterfaceDishesTypeInfos> getDishesTypeCallback() {
        return new SimpleCallBack<InterfaceDishesTypeInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDishesTypeInfos interfaceDishesTypeInfos, String md5) {
                if (interfaceDishesTypeInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesTypeInfos == null"));
                } else {
                    updateDishesTypeListAndTabView(interfaceDishesTypeInfos.getDishesTypeList());
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    private SimpleCallBack<InterfaceDishesInfos> getDishesCallback(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter, boolean isAppend) {
        // Captures the number already advanced for this request. Each handler returns at once when
        // a newer request has been sent since, so only the latest request clears isRequest, sets
        // the no-data status or changes data.
        final int requestSeq = mDishesRequestSeq;
        return new SimpleCallBack<InterfaceDishesInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                if (requestSeq != mDishesRequestSeq) return;
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
                universalRecyclerAdapter.setNoDataStatus(2);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDishesInfos interfaceDishesInfos, String md5) {
                if (requestSeq != mDishesRequestSeq) return;
                setRequestCompleteState();
                // Set to 0 before the body check; a null body then goes to onError, which sets it
                // to 2.
                universalRecyclerAdapter.setNoDataStatus(0);
                if (interfaceDishesInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesInfos == null"));
                } else {
                    List<Dishes> dishes = interfaceDishesInfos.getDishesList();
                    if (dishes != null) {
                        // Appends add the next page after the current items; otherwise the list is
                        // replaced, as happens on every tab change. A null list leaves the grid as
                        // it was.
                        if (isAppend) {
                            universalRecyclerAdapter.addData(dishes);
                        } else {
                            universalRecyclerAdapter.changeData(dishes);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                if (requestSeq != mDishesRequestSeq) return;
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
                universalRecyclerAdapter.setNoDataStatus(2);
            }
        };
    }

    private void updateEatingPeriodsListAndTabView(List<EatingPeriod> eatingPeriods) {
        // Stored even when null or empty, but tabs and default selection are set only for a
        // non-empty list; tab i shows period i's name, matching the index the eating-period
        // listener uses.
        mEatingPeriods = eatingPeriods;
        if (mEatingPeriods != null && mEatingPeriods.size() > 0) {
            List<String> tabEatingPeriods = new ArrayList<>();
            for (EatingPeriod eatingPeriod : mEatingPeriods) {
                tabEatingPeriods.add(eatingPeriod.getName());
            }
            setTabView(null, tabEatingPeriods, null);
            setDefaultTabPosition();
        }
    }

    private void updateDishesTypeListAndTabView(List<DishesType> dishesTypes) {
        mDishesTypeList = dishesTypes;
        //增加"全部"类型
        if (mDishesTypeList != null) {
            // "全部" with an empty id is prepended to the received list itself, keeping dish type i,
            // tab i and page i aligned.
            DishesType defaultDishesType = new DishesType();
            defaultDishesType.setId("");
            defaultDishesType.setDishesTypeName("全部");
            mDishesTypeList.add(0, defaultDishesType);
            if (mDishesTypeList.size() > 0) {
                List<String> tabDishesTypes = new ArrayList<>();
                List<PagerBean> pagerBeans = new ArrayList<>();
                for (DishesType dishesType : mDishesTypeList) {
                    tabDishesTypes.add(dishesType.getDishesTypeName());
                    // One empty PagerBean per type; ContentViewPager fills in its adapter when it
                    // builds the page.
                    pagerBeans.add(new PagerBean());
                }
                // Tabs are added before the new pager adapter is set; the first tab's automatic
                // selection skips its load because isCanRequestDishData is still false at this
                // point.
                setTabView(null, null, tabDishesTypes);
                // Replaces the empty adapter; the ViewPager then builds pages, and each page
                // stores its grid adapter in its PagerBean.
                mViewPager.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_hospital_dishes, this, pagerBeans));
                setDefaultTabPosition();
            }
        }
    }

    private void updateDishesListAndTabView(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter, List<Dishes> dishes) {
        // Resets the status to 0 and replaces the data in full; a null list keeps the old items.
        universalRecyclerAdapter.setNoDataStatus(0);
        if (dishes != null) {
            universalRecyclerAdapter.changeData(dishes);
        }
    }

    /**
     * Builds each pager page: the root of item_hospital_dishes is used as a RecyclerView grid with
     * its own adapter, which is stored in the page's PagerBean so that requestGetDishesData can
     * find the current page's adapter.
     */
    private class ContentViewPager extends UniversalViewPagerAdapter<PagerBean> {
        public ContentViewPager(int layoutID, Context context, List<PagerBean> list) {
            super(layoutID, context, list);
        }

        @Override
        public ViewHolder setContent(ViewHolder holder, PagerBean itemData, ViewGroup container, int position) {
            RecyclerView recyclerView = (RecyclerView) holder.getItemView();
            recyclerView.addItemDecoration(new SpacesItemDecoration(ITEM_DIVIDER_WIDTH));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(HospitalDishesActivity.this, SPAN_COUNT);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Starts with null data; items arrive through requestGetDishesData.
            UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter = new UniversalRecyclerAdapter<Dishes>(R.layout.item_dishes, HospitalDishesActivity.this, null) {
                @Override
                public void setContent(ViewHolder holder, Dishes data, int position) {
                    //按计算出的尺寸设置图片大小
                    ImageView imgPoster = holder.getItemView().findViewById(R.id.img_poster);
                    ViewGroup.LayoutParams layoutParams = imgPoster.getLayoutParams();
                    // Every item gets the size computed once in calculateDishesItemSize.
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;
                    imgPoster.setLayoutParams(layoutParams);
                    TextView tvDishName = holder.getItemView().findViewById(R.id.tv_dish_name);
                    TextView tvDishPrices = holder.getItemView().findViewById(R.id.tv_dish_prices);
                    // Local files under external storage at "/TVSingleVersion/pic/" are used only
                    // while single-TV mode is active; otherwise the image path is resolved against
                    // the server host. Both show the same image while loading and on error.
                    if (SingleTVManager.isSingleTvAndActive()) {
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getImgPath())).placeholder(R.drawable.img_dishes_no_data2).error(R.drawable.img_dishes_no_data2).transform(new RoundedTransform((int) HospitalDishesActivity.this.getResources().getDimension(R.dimen.px20), 0)).into(imgPoster);
                    } else {
                        Picasso.get().load(NetConstant.getPicLoadUrl(data.getImgPath(), mServerManager.getHttpHostNotWait())).placeholder(R.drawable.img_dishes_no_data2).error(R.drawable.img_dishes_no_data2).transform(new RoundedTransform((int) HospitalDishesActivity.this.getResources().getDimension(R.dimen.px20), 0)).into(imgPoster);
                    }
                    tvDishName.setText(data.getDishesName());
                    tvDishPrices.setText(data.getDishesPrice());
                }
            };
            TextView tvNoDataView = (TextView) LayoutInflater.from(HospitalDishesActivity.this).inflate(R.layout.layout_dishes_nothing_tip, null);
            // The no-data view fills the whole page.
            tvNoDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            universalRecyclerAdapter.setNoDataView(tvNoDataView);
            universalRecyclerAdapter.setNoDataStatus(0);
            recyclerView.setAdapter(universalRecyclerAdapter);
            itemData.setUniversalRecyclerAdapter(universalRecyclerAdapter);
            universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Dishes>() {
                @Override
                public void onItemClick(View view, int position, Dishes data) {
                    // The detail dialog is 60% of screen width and 40% of height; it loads the
                    // image from local files when isSingleTv is true, otherwise from the server.
                    BaseDialog baseDialog = new BaseDialog(HospitalDishesActivity.this, R.style.dialogstyle1);
                    ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(HospitalDishesActivity.this).inflate(R.layout.layout_hospital_dishes_details, null);
                    baseDialog.setContentView(viewGroup);
                    ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                    layoutParams.width = (int) (Utils.getScreenWidth(HospitalDishesActivity.this) * 0.6f);
                    layoutParams.height = (int) (Utils.getScreenHeight(HospitalDishesActivity.this) * 0.4f);
                    ImageView img_poster = viewGroup.findViewById(R.id.img_poster);
                    TextView tv_dishes_name = viewGroup.findViewById(R.id.tv_dishes_name);
                    TextView tv_price = viewGroup.findViewById(R.id.tv_price);
                    TextView tv_detail = viewGroup.findViewById(R.id.tv_detail);
                    if (SingleTVManager.isSingleTv()) {
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getImgPath())).placeholder(R.drawable.img_dishes_no_data2).error(R.drawable.img_dishes_no_data2).transform(new RoundedTransform((int) HospitalDishesActivity.this.getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4))).into(img_poster);
                    } else {
                        Picasso.get().load(NetConstant.getPicLoadUrl(data.getImgPath(), mServerManager.getHttpHostNotWait())).placeholder(R.drawable.img_dishes_no_data2).error(R.drawable.img_dishes_no_data2).transform(new RoundedTransform((int) HospitalDishesActivity.this.getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4))).into(img_poster);
                    }
                    tv_dishes_name.setText(data.getDishesName());
                    tv_price.setText(data.getDishesPrice());
                    tv_detail.setText(data.getDishesInformation());
                    baseDialog.show();
                }
            });
            universalRecyclerAdapter.setOnItemFocusChangeListener(new UniversalRecyclerAdapter.OnItemFocusChangeListener<Dishes>() {
                @Override
                public void onItemFocusChangeListener(View v, boolean hasFocus, int position, Dishes data) {
                    //对于单机版而言, 无需添加分页
                    if (!SingleTVManager.isSingleTv() && hasFocus) {
                        // The check runs later on the main thread and reads the data size at that
                        // time.
                        mHandler.post(() -> {
                            int size = universalRecyclerAdapter.getDataSize();
                            //焦点在最后一行且当前数据恰好为整页时, 加载下一页(每页12个)
                            if (size != 0 && position >= size - 5) {
                                // This also keeps the same page from being asked for twice: once
                                // mPageIndex has advanced, the equality fails until the new page
                                // has arrived.
                                if (((mPageIndex + 1) * PAGE_LIMIT_SIZE == size)) {
                                    ++mPageIndex;
                                    requestGetDishesData(true);
                                }
                            }
                        });
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Links a pager page to its grid adapter; the adapter is null until
     * ContentViewPager.setContent has built that page.
     */
    private static class PagerBean {
        UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter;

        public UniversalRecyclerAdapter<Dishes> getUniversalRecyclerAdapter() {
            return universalRecyclerAdapter;
        }

        public void setUniversalRecyclerAdapter(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter) {
            this.universalRecyclerAdapter = universalRecyclerAdapter;
        }
    }
}
