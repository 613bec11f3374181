/*
 * Shows a dish menu where three tab rows pick a weekday, an eating period and a dish type, and a
 * ViewPager holds one five-column grid page per dish type. After the first layout, the week tabs
 * are built from string resources, while eating periods and dish types come either synchronously
 * from the SingleTVManager or from OkHttp requests. Each load builds its own tabs and calls
 * setDefaultTabPosition, which allows dish requests once all three rows have tabs. The three
 * current selections feed requestGetDishesData, which fills the current page's adapter twelve
 * dishes at a time and appends more as focus nears the end of the grid. A sequence counter makes
 * callbacks of superseded dish requests do nothing, and the dish-type tabs and the pager pages are
 * kept in step by their listeners.
 */
package cn.renleno.www.player.activity.hospital;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;
import cn.renleno.www.player.utils.BitmapUtil;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.ResourceUtil;
import cn.renleno.www.player.utils.ScreenUtil;
import cn.renleno.www.player.utils.imagetransform.RoundedTransform;
import cn.renleno.www.playercomponents.util.SpacesItemDecoration;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.UniversalViewPagerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;
import cn.renleno.www.player.widget.view.CustomTabView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles only the QR-code button's clicks; tab, page, grid and focus events go to the listeners
 * built by the getter methods below.
 */
public class HospitalDishesActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Number of columns in each page's grid; calculateDishesItemSize also multiplies the per-item
     * gap by twice this value.
     */
    private static final int SPAN_COUNT = 5;
    /**
     * Dishes per network page. The request offset is mPageIndex times this value, and the next
     * page is requested only when the list holds exactly (mPageIndex + 1) times this many items.
     */
    private static final int PAGE_LIMIT_SIZE = 12;
    /**
     * Read once when the class is initialised; used both as the grid item spacing and in the item
     * width formula.
     */
    private static final int ITEM_DIVIDER_WIDTH = ResourceUtil.getDimen(R.dimen.hospital_dishes_rcv_item_divider_width);

    @BindView(R.id.tv_qrcode) ImageView mTvQrcode;
    @BindView(R.id.view_pager) ViewPager mViewPager;
    @BindView(R.id.tab_week) TabLayout mTabWeek;
    @BindView(R.id.tab_eat_period) TabLayout mTabEatPeriod;
    @BindView(R.id.tab_dish_type) TabLayout mTabDishType;
    @BindView(R.id.tv_title) TextView mTvTitle;
    /**
     * Loaded from the week_days array and indexed by week tab position; the selected entry is the
     * week value sent in the dish request, while mWeeks holds the tab labels.
     */
    private String[] mWeekDays;
    private String mSelectWeek;
    /**
     * Tab labels from Monday to Sunday. setDefaultTabPosition finds today's tab by matching the
     * text from DateUtil.getDateWeek against this list, so both must use the same strings.
     */
    private List<String> mWeeks;
    /**
     * Ward code from the local player info; it stays null when there is none and is passed as it
     * is into the dishes URL.
     */
    private String mWardCode;
    private String mTitle;
    private List<EatingPeriod> mEatingPeriods;
    private EatingPeriod mSelectEatingPeriod;
    private List<DishesType> mDishesTypeList;
    private DishesType mSelectDishesType;
    /**
     * Stays false until setDefaultTabPosition sees all three tab rows filled, so selections fired
     * while tabs are still being built send no dish request with only some choices made.
     */
    private boolean isCanRequestDishData;
    /**
     * Replaced by a new adapter each time dish types load; the adapter set in initView starts with
     * no pages.
     */
    private ContentViewPager mContentViewPager;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero-based page of the current dish list. The week, eating-period and page listeners reset
     * it to 0, and the focus listener raises it before an append request.
     */
    private int mPageIndex = 0;
    /**
     * Both sizes are computed once by calculateDishesItemSize and applied to every grid image and
     * every page.
     */
    private int itemWidth;
    private int itemHeight;
    private ServerManager mServerManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        ButterKnife.bind(this);
        mWeekDays = getResources().getStringArray(R.array.week_days);
        // An empty adapter is installed first; updateDishesTypeListAndTabView later replaces it
        // with one page per dish type.
        mViewPager.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_hospital_dishes,this,new ArrayList<>()));
        // Posted so it runs after the pager has been laid out. calculateDishesItemSize reads the
        // pager's width, which is zero before layout and would give a negative item width.
        mViewPager.post(() -> {
            calculateDishesItemSize();
            initData();
        });
    }

    private void initData() {
        // The server manager's web URL builds the QR-code and dish image addresses, so it is
        // fetched before any data load can create pages.
        mServerManager = (ServerManager) ManagerProvider.
                getManager(ManagerProvider.SERVERMANAGER);
        mTitle = getIntent().getStringExtra("title");
        mTvTitle.setText(mTitle);
        PlayerInfo playerInfo = DataProvider.getInstance().getLocalPlayerInfo();
        if(playerInfo != null)
            mWardCode = playerInfo.getWardCode();
        //去除TabLayout中所有Tab的Indicator
        mTabWeek.setSelectedTabIndicatorHeight(0);
        mTabEatPeriod.setSelectedTabIndicatorHeight(0);
        mTabDishType.setSelectedTabIndicatorHeight(0);
        // The listeners are registered before any tab exists, so the selections made while tabs
        // are added and in setDefaultTabPosition go through them and set the selection fields.
        mViewPager.addOnPageChangeListener(getViewPagerChangeListener());
        mTabDishType.addOnTabSelectedListener(getOnTabDishTypeSelectedListener());
        mTabWeek.addOnTabSelectedListener(getOnTabWeekSelectedListener());
        mTabEatPeriod.addOnTabSelectedListener(getOnTabEatPeriodSelectedListener());
        mTvQrcode.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout when show mode is off.
        mTvQrcode.setVisibility(SingleTVManager.isShowMode()?View.VISIBLE:View.INVISIBLE);

        //设置星期的TabLayout
        mWeeks = new ArrayList<>();
        mWeeks.add(getString(R.string.week_of_monday));
        mWeeks.add(getString(R.string.week_of_tuesday));
        mWeeks.add(getString(R.string.week_of_wensday));
        mWeeks.add(getString(R.string.week_of_thursday));
        mWeeks.add(getString(R.string.week_of_friday));
        mWeeks.add(getString(R.string.week_of_saterday));
        mWeeks.add(getString(R.string.week_of_sunday));
        // Only the week row is built here; the other two rows are built once their data arrive.
        setTabView(mWeeks,null,null);

        //获取并设置用餐时段的TabLayout
        requestGetEatPeriodData();
        //获取并设置餐种的TabLayout
        requestGetDishTypeData();
    }

    /**
     * ViewPager切换页面监听器
     */
    private ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Tab切换
                mTabDishType.getTabAt(position).select();
                mPageIndex = 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Tab更换餐种的点击事件监听器
     */
    private TabLayout.OnTabSelectedListener getOnTabDishTypeSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Together with onPageSelected this keeps tab i and page i matched; both lists are
                // built from mDishesTypeList in the same order.
                mViewPager.setCurrentItem(tab.getPosition(),true);
                tab.getCustomView().setSelected(true);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
                // Takes the type at the tab's position, falls back to index 0 when the position is
                // past the list end, and gives null for a null or empty list. A null choice makes
                // requestGetDishesData return without loading. Example: four types and tab 2 give
                // the third type.
                mSelectDishesType = mDishesTypeList != null && mDishesTypeList.size()>0 ? mDishesTypeList.get(tab.getPosition()<mDishesTypeList.size()?tab.getPosition():0):null;
                if(isCanRequestDishData)
                    requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.black_t));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    /**
     * 星期Tab被选中时的监听器
     */
    private TabLayout.OnTabSelectedListener getOnTabWeekSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(true);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.royalblue));
                // The tab position indexes mWeekDays directly, so the array needs at least as many
                // entries as the seven week tabs.
                mSelectWeek = mWeekDays[tab.getPosition()];
                mPageIndex = 0;
                if(isCanRequestDishData)
                    requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    /**
     * Tab更换用餐时段的点击事件监听器
     */
    private TabLayout.OnTabSelectedListener getOnTabEatPeriodSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(true);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.royalblue));
                // Same selection rule as for dish types: the tab's position, or index 0 when it is
                // out of range, or null when no periods are loaded.
                mSelectEatingPeriod = mEatingPeriods != null && mEatingPeriods.size() > 0 ? mEatingPeriods.get(tab.getPosition()<mEatingPeriods.size()?tab.getPosition():0):null;
                mPageIndex = 0;
                if(isCanRequestDishData)
                    requestGetDishesData(false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
                ((CustomTabView)tab.getCustomView()).setTextColor(ResourceUtil.getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    /**
     * 创建TabView
     * @param weekTabs 星期Tab的文字，为null时不创建
     * @param eatingPeriodTabs 用餐时段Tab的文字，为null时不创建
     * @param dishesTypeTabs 餐种Tab的文字，为null时不创建
     */
    private void setTabView(List<String> weekTabs,List<String> eatingPeriodTabs,List<String> dishesTypeTabs) {
        //设置星期的TabLayout
        if(weekTabs != null) {
            // Each label gets a CustomTabView whose ColorStateList shows royalblue when selected
            // and white otherwise, matching the colours the week listener sets.
            for (String tab : weekTabs) {
                CustomTabView weekTabView = new CustomTabView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                weekTabView.setLayoutParams(layoutParams);
                weekTabView.setText(tab);
                weekTabView.setGravity(Gravity.CENTER_VERTICAL);
                weekTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left),0,0,0);
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{{android.R.attr.state_selected},{}},
                        new int[]{ResourceUtil.getColor(R.color.royalblue),ResourceUtil.getColor(R.color.white)}
                );
                weekTabView.setTextColor(colorStateList);
                weekTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                TabLayout.Tab newTab = mTabWeek.newTab();
                LinearLayout mTabLayout = null;
                try {
                    // Reflection reads the Tab's private mView field to reach its view, so that
                    // focus changes can be hooked and a right margin added. If the field is
                    // missing or the cast fails, the exception is printed and the tab is added
                    // without these extras.
                    Field declaredField = newTab.getClass().getDeclaredField("mView");
                    declaredField.setAccessible(true);
                    mTabLayout = (LinearLayout) declaredField.get(newTab);
                    // Focus turns the text orange. Losing focus restores royalblue or white from
                    // the view's selected state. From then on a fixed colour replaces the
                    // ColorStateList.
                    mTabLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if(hasFocus){
                            weekTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        }else if(weekTabView.isSelected()){
                            weekTabView.setTextColor(ResourceUtil.getColor(R.color.royalblue));
                        }else{
                            weekTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The tab is added before its margin is changed, because the
                // LinearLayout.LayoutParams being cast come from the tab strip the view joins in
                // addTab.
                mTabWeek.addTab(newTab.setCustomView(weekTabView));
                if(mTabLayout != null){
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_week_tab_right_margin);
                    mTabLayout.setLayoutParams(tabLayoutParams);
                }

            }
        }
        // Eating-period tabs repeat the week pattern, with their own right margin and the same
        // royalblue and white colours.
        if(eatingPeriodTabs != null) {
            //设置用餐时段的TabLayout
            for (String tab : eatingPeriodTabs) {
                CustomTabView eatingPeriodTabView = new CustomTabView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                eatingPeriodTabView.setLayoutParams(layoutParams);
                eatingPeriodTabView.setText(tab);
                eatingPeriodTabView.setGravity(Gravity.CENTER_VERTICAL);
                eatingPeriodTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left), 0, 0, 0);
                eatingPeriodTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{{android.R.attr.state_selected},{}},
                        new int[]{ResourceUtil.getColor(R.color.royalblue),ResourceUtil.getColor(R.color.white)}
                );
                eatingPeriodTabView.setTextColor(colorStateList);
                TabLayout.Tab newTab = mTabEatPeriod.newTab();
                LinearLayout mTabLayout = null;
                try {
                    Field declaredField = newTab.getClass().getDeclaredField("mView");
                    declaredField.setAccessible(true);
                    mTabLayout = (LinearLayout) declaredField.get(newTab);
                    mTabLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if(hasFocus){
                            eatingPeriodTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        }else if(eatingPeriodTabView.isSelected()){
                            eatingPeriodTabView.setTextColor(ResourceUtil.getColor(R.color.royalblue));
                        }else{
                            eatingPeriodTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                mTabEatPeriod.addTab(newTab.setCustomView(eatingPeriodTabView));
                if(mTabLayout != null){
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_eatperiod_tab_right_margin);
                    mTabLayout.setLayoutParams(tabLayoutParams);
                }
            }
        }
        // Dish-type tabs invert the scheme, showing white when selected and black_t otherwise,
        // matching both their selection listener and their focus listener.
        if(dishesTypeTabs != null ) {
            //设置餐种的TabLayout
            for (String tab : dishesTypeTabs) {
                CustomTabView dishesTypeTabView = new CustomTabView(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_item_height));
                dishesTypeTabView.setLayoutParams(layoutParams);
                dishesTypeTabView.setText(tab);
                dishesTypeTabView.setGravity(Gravity.CENTER_VERTICAL);
                dishesTypeTabView.setPadding(ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_padding_left), 0, 0, 0);
                dishesTypeTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.hospital_dishes_tab_tv_size));
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{{android.R.attr.state_selected},{}},
                        new int[]{ResourceUtil.getColor(R.color.white),ResourceUtil.getColor(R.color.black_t)}
                );
                dishesTypeTabView.setTextColor(colorStateList);
                TabLayout.Tab newTab = mTabDishType.newTab();
                LinearLayout mTabLayout = null;
                try {
                    Field declaredField = newTab.getClass().getDeclaredField("mView");
                    declaredField.setAccessible(true);
                    mTabLayout = (LinearLayout) declaredField.get(newTab);
                    mTabLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        if(hasFocus){
                            dishesTypeTabView.setTextColor(ResourceUtil.getColor(R.color.oranget));
                        }else if(dishesTypeTabView.isSelected()){
                            dishesTypeTabView.setTextColor(ResourceUtil.getColor(R.color.white));
                        }else{
                            dishesTypeTabView.setTextColor(ResourceUtil.getColor(R.color.black_t));
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                mTabDishType.addTab(newTab.setCustomView(dishesTypeTabView));
                if(mTabLayout != null){
                    LinearLayout.LayoutParams tabLayoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
                    // Dish-type tabs reuse the eating-period margin dimension.
                    tabLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.hospital_dishes_eatperiod_tab_right_margin);
                    mTabLayout.setLayoutParams(tabLayoutParams);
                }
            }
        }
    }

    /**
     * Derives the grid image size from the laid-out pager width; the result is read each time a
     * dish item binds.
     */
    private void calculateDishesItemSize(){
        int viewPagerWidth = mViewPager.getWidth();
        int viewPagerHeight = mViewPager.getHeight();
        //每个Item的宽度
        itemWidth = (viewPagerWidth - (ITEM_DIVIDER_WIDTH + ResourceUtil.getDimen(R.dimen.hospital_dishes_rcv_item_padding)) * (SPAN_COUNT * 2)) / SPAN_COUNT;
        //每个Item的高度
        itemHeight = (int)(itemWidth * 0.75f);
    }

    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View v) {
        // Only the QR-code button is wired to this listener.
        switch (v.getId()){
            case R.id.tv_qrcode:
                BaseDialog showDishesQrcodeDialog = new BaseDialog(this, R.style.dialogstyle1);
                //自定义二维码弹窗
                ViewGroup qrcodeView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_hospital_dishes_qrcode, null);
                showDishesQrcodeDialog.setContentView(qrcodeView);
                ViewGroup.LayoutParams qrcodeLayoutParams = qrcodeView.getLayoutParams();
                // The dialog content is sized to 40% of the screen width and 40% of the screen
                // height.
                qrcodeLayoutParams.width = (int)(ScreenUtil.getScreenWidth(this) * 0.4f);
                qrcodeLayoutParams.height = (int)(ScreenUtil.getScreenHeight(this) * 0.4f);
                ImageView img_qrcode = (ImageView) qrcodeView.findViewById(R.id.img_qrcode);
                // The QR image is a fixed relative path resolved against the server manager's web
                // URL and drawn with rounded corners.
                Picasso.get().load(BitmapUtil.getImageUrl("opt/resources/picture/dishes_qrcode.png",mServerManager.getWebUrl()))
                        .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4)))
                        .into(img_qrcode);
                showDishesQrcodeDialog.show();
                break;
            default:break;
        }
    }

    /**
     *
     * 获取用餐时段信息
     */
    private void requestGetEatPeriodData() {
        // In single-TV mode the periods come straight from the manager. Any exception, including
        // one from a null result, is only logged, so the period row stays empty and dish requests
        // never become allowed.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceEatingPeriodInfos eatingPeriodInfos = singleTVManager.getInterfaceEatingPeriodInfos();
                updateEatingPeriodsListAndTabView(eatingPeriodInfos.getEatingPeriodList());
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            OkHttpHelper.getInstance().get(InterfaceEatingPeriodInfos.getEatPeriodUrl(DataProvider.getInstance().getWebUrl()), this, getEatPeriodCallback());
        }
    }

    /**
     * 获取餐种信息
     */
    private void requestGetDishTypeData(){
        // Same split as for eating periods: local data in single-TV mode, otherwise an OkHttp
        // request whose callback builds the tabs.
        if (SingleTVManager.isSingleTv()) {
            SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
            try {
                InterfaceDishesTypeInfos dishesTypeInfos = singleTVManager.getInterfaceDishesTypeInfos();
                updateDishesTypeListAndTabView(dishesTypeInfos.getDishesTypeList());
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }
        } else {
            OkHttpHelper.getInstance().get(InterfaceDishesTypeInfos.getDishesTypeUrl(DataProvider.getInstance().getWebUrl()), this, getDishesTypeCallback());
        }
    }

    /**
     * Set just before a network dish request and cleared when the current request completes, fails
     * or errors.
     */
    private boolean isRequest;

    /**
     * Advanced for each network dish request. Callbacks of older requests are ignored.
     */
    private int mDishesRequestSeq;

    /**
     * 获取菜品信息，isAppend为true时追加到当前列表
     */
    private void requestGetDishesData(boolean isAppend) {
        // isRequest only blocks appends while a network request is outstanding. The single-TV
        // path never sets it.
        if(isRequest && isAppend) return;
        // A zero-delay post defers the work to a later main-thread message. By then the pager's
        // current item and the field resets done by the calling listener are in place.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter = mContentViewPager.getItemData(mViewPager.getCurrentItem()).getUniversalRecyclerAdapter();
                // Returns quietly when the current page's content is not built yet or any of the
                // three selections is missing; the page's status is not touched.
                if(universalRecyclerAdapter == null || mSelectDishesType == null || mSelectEatingPeriod == null || mSelectWeek == null) return;
                // The single-TV path loads the whole list from the manager, without the
                // selections, and replaces the page's data; there is no paging.
                if (SingleTVManager.isSingleTv()) {
                    SingleTVManager singleTVManager = (SingleTVManager) ManagerProvider.getManager(ManagerProvider.SINGLE_TV_MANAGER);
                    try {
                        InterfaceDishesInfos interfaceDishesInfos = singleTVManager.getInterfaceDishesInfos();
                        updateDishesListAndTabView(universalRecyclerAdapter,interfaceDishesInfos.getDishesList());
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                } else {
                    try {
                        setRequestStartState();
                        // Status 1 is set on the page's adapter before the call. Success later
                        // sets 0, and failure or error set 2.
                        universalRecyclerAdapter.setNoDataStatus(1);
                        // Incremented before getDishesCallback is built, so the new callback
                        // captures this request's number and every older callback stops matching.
                        mDishesRequestSeq++;
                        // The offset is mPageIndex times 12: page 0 starts at 0 and page 2 at 24.
                        OkHttpHelper.getInstance().get(InterfaceDishesInfos.getDishesUrl(DataProvider.getInstance().getWebUrl(),mSelectDishesType.getId(),mSelectEatingPeriod.getId(),mSelectWeek,mWardCode,mPageIndex * PAGE_LIMIT_SIZE), this, getDishesCallback(universalRecyclerAdapter,isAppend));
                    } catch (Exception e) {
                        // If building the URL or sending throws, only the append block is cleared;
                        // the page's status stays at 1.
                        setRequestCompleteState();
                    }
                }
            }
        },0);
    }

    /**
     * 设置请求完成状态
     */
    private void setRequestCompleteState(){
        isRequest = false;
    }

    /**
     * 设置请求开始状态
     */
    private void setRequestStartState(){
        isRequest = true;
    }

    /**
     * 设置默认Tab项的选中位置
     */
    private void setDefaultTabPosition() {
        // Runs after each of the two data loads and selects a default tab in every row that has
        // tabs; selecting a tab fires its listener and sets the matching selection field.
        if(mTabWeek.getTabCount() > 0) {
            //设置星期默认选中的Tab
            int currentWeek = mWeeks.indexOf(DateUtil.getDateWeek(new Date()));
            // indexOf gives -1 when today's name is not among the labels, and then the first tab
            // is used.
            mTabWeek.getTabAt((currentWeek != -1 && currentWeek < mTabWeek.getTabCount())?currentWeek:0).select();
        }

        if(mTabEatPeriod.getTabCount() > 0) {
            //设置当前的用餐时段默认选中的Tab
            int eatPeriodPosition = 0;
            // Picks the first period whose end time sorts after the current "HH:mm" text, and
            // stays at 0 when none does. Example: at "12:30" with ends "09:00", "13:00" and
            // "19:00", index 1 is chosen. The string comparison works only for zero-padded times
            // of the same form.
            String currentDate = DateUtil.getDateFormat("HH:mm",new Date());
            for (int i = 0; i < mEatingPeriods.size(); i++) {
                if(currentDate.compareToIgnoreCase(mEatingPeriods.get(i).getEndTime()) < 0){
                    eatPeriodPosition = i;
                    break;
                }
            }
            mTabEatPeriod.getTabAt(eatPeriodPosition<mTabWeek.getTabCount()?eatPeriodPosition:0).select();
        }

        // Tab 0 is the entry that updateDishesTypeListAndTabView adds at the front of the list.
        if(mTabDishType.getTabCount() > 0) {
            //手动设置餐种默认选中的Tab
            mTabDishType.getTabAt(0).select();
        }

        // Dish requests start only on the call that finds all three rows filled. Since the week
        // row is built first, this is the later of the period and type loads.
        if(mTabWeek.getTabCount() > 0 && mTabEatPeriod.getTabCount() > 0 && mTabDishType.getTabCount() > 0){
            //设置能够去请求菜单数据
            isCanRequestDishData = true;
            //去请求当天的当前用餐时段的餐种中的全部菜品
            requestGetDishesData(false);
        }
    }

    /**
     * 获取用餐时段信息回调
     */
    private SimpleCallBack<InterfaceEatingPeriodInfos> getEatPeriodCallback() {
        // Failure and error only show a toast and log; the period row is not built.
        return new SimpleCallBack<InterfaceEatingPeriodInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceEatingPeriodInfos interfaceDishesTypeInfos, String rawString, String md5) {
                // A null parsed body is routed to onError, so the user sees the data error toast.
                if (interfaceDishesTypeInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesTypeInfos == null"));
                    return;
                }
                updateEatingPeriodsListAndTabView(interfaceDishesTypeInfos.getEatingPeriodList());
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, getResources().getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * 获取餐种信息回调
     */
    private SimpleCallBack<InterfaceDishesTypeInfos> getDishesTypeCallback() {
        // Same handling as the period callback; a successful result builds the dish-type tabs and
        // the pages.
        return new SimpleCallBack<InterfaceDishesTypeInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDishesTypeInfos interfaceDishesTypeInfos, String rawString, String md5) {
                if (interfaceDishesTypeInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesTypeInfos == null"));
                    return;
                }
                updateDishesTypeListAndTabView(interfaceDishesTypeInfos.getDishesTypeList());
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
            }
        };
    }

    /**
     * 获取菜品信息回调
     */
    private SimpleCallBack<InterfaceDishesInfos> getDishesCallback(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter,boolean isAppend) {
        // Captures the sequence number current when the callback is made; each handler below
        // returns at once when a newer request has moved the counter.
        final int requestSeq = mDishesRequestSeq;
        return new SimpleCallBack<InterfaceDishesInfos>() {
            @Override
            public void onFailure(Request request, Exception e) {
                // A stale callback returns before touching isRequest, so only the newest request
                // clears the append block.
                if(requestSeq != mDishesRequestSeq) return;
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.auto_please_try_again), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
                universalRecyclerAdapter.setNoDataStatus(2);
            }

            @Override
            public void onSuccess(Request request, Response response, InterfaceDishesInfos interfaceDishesInfos, String rawString, String md5) {
                if(requestSeq != mDishesRequestSeq) return;
                // The block is cleared and the status is reset before the null check; a null body
                // then goes to onError, which sets status 2.
                setRequestCompleteState();
                universalRecyclerAdapter.setNoDataStatus(0);
                if (interfaceDishesInfos == null) {
                    onError(response, 0, new Exception("interfaceDishesInfos == null"));
                    return;
                }
                List<Dishes> dishesList = interfaceDishesInfos.getDishesList();
                // A null list leaves the grid as it is. An append adds the next page after the
                // current items, and any other request replaces them.
                if(dishesList != null) {
                    if(isAppend)
                        universalRecyclerAdapter.addData(dishesList);
                    else
                        universalRecyclerAdapter.changeData(dishesList);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                if(requestSeq != mDishesRequestSeq) return;
                Toast.makeText(HospitalDishesActivity.this, ResourceUtil.getString(R.string.dataError), Toast.LENGTH_SHORT).show();
                PlayerLogWriter.getLogWriter().log(e);
                setRequestCompleteState();
                universalRecyclerAdapter.setNoDataStatus(2);
            }
        };
    }

    /**
     * 更新用餐时段集合数据和用餐时段的TabLayout
     * @param eatingPeriodList 用餐时段集合
     */
    private void updateEatingPeriodsListAndTabView(List<EatingPeriod> eatingPeriodList) {
        // The list is stored even when null or empty, but tabs and default selections are made
        // only for a non-empty list. Tab position i indexes entry i.
        mEatingPeriods = eatingPeriodList;
        if(mEatingPeriods != null && mEatingPeriods.size() > 0) {
            List<String> eatingPeriods = new ArrayList<>();
            for (EatingPeriod eatingPeriod : mEatingPeriods) {
                eatingPeriods.add(eatingPeriod.getName());
            }
            setTabView(null,eatingPeriods,null);
            setDefaultTabPosition();
        }
    }

    /**
     * 更新餐种集合数据和餐种的TabLayout
     * @param dishesTypeList 餐种集合
     */
    private void updateDishesTypeListAndTabView(List<DishesType> dishesTypeList) {
        mDishesTypeList = dishesTypeList;
        if(mDishesTypeList != null) {
            DishesType dishesType = new DishesType();
            dishesType.setId("");
            dishesType.setDishesTypeName("全部");
            // The synthetic entry is inserted into the given list itself at index 0, so it becomes
            // tab 0 and page 0 and every loaded type moves up by one.
            mDishesTypeList.add(0,dishesType);
            if (mDishesTypeList.size() > 0) {
                List<String> dishTypes = new ArrayList<>();
                List<PagerBean> pagerBeans = new ArrayList<>();
                for (DishesType mDishesType : mDishesTypeList) {
                    dishTypes.add(mDishesType.getDishesTypeName());
                    pagerBeans.add(new PagerBean());
                }
                setTabView(null, null, dishTypes);
                // The new adapter has one fresh PagerBean per type, so page i lines up with
                // dish-type tab i; each bean gets its grid adapter once its page content is built.
                mViewPager.setAdapter(mContentViewPager = new ContentViewPager(R.layout.item_hospital_dishes, this, pagerBeans));
                setDefaultTabPosition();
            }
        }
    }

    /**
     * 更新菜品列表数据
     */
    private void updateDishesListAndTabView(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter, List<Dishes> dishes) {
        // Used by the single-TV path: the status is reset to 0 and, when the list is non-null, it
        // replaces the page's data.
        universalRecyclerAdapter.setNoDataStatus(0);
        if(dishes != null)
            universalRecyclerAdapter.changeData(dishes);
    }

    /**
     * ViewPager适配器
     */
    private class ContentViewPager extends UniversalViewPagerAdapter<PagerBean>{

        public ContentViewPager(int itemID, Context context, List<PagerBean> datas) {
            super(itemID, context, datas);
        }

        /**
         * Builds one page: a SPAN_COUNT grid with its own dish adapter, no-data view, click dialog
         * and paging focus listener, and stores the adapter on the page's bean.
         */
        @Override
        public ViewHolder setContent(ViewHolder viewHolder, PagerBean data, ViewGroup container, int position) {
            RecyclerView mRecyclerView = (RecyclerView) viewHolder.getItemView();
            mRecyclerView.addItemDecoration(new SpacesItemDecoration(HospitalDishesActivity.ITEM_DIVIDER_WIDTH));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(HospitalDishesActivity.this,HospitalDishesActivity.SPAN_COUNT);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            // Starts with no data; requestGetDishesData fills it once this page is current and all
            // selections exist.
            UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter = new UniversalRecyclerAdapter<Dishes>(R.layout.item_dishes, HospitalDishesActivity.this, null) {
                @Override
                public void setContent(ViewHolder viewHolder, Dishes data, int position) {

                    ImageView img_poster = (ImageView) viewHolder.getItemView().findViewById(R.id.img_poster);
                    ViewGroup.LayoutParams imgLayoutParams = img_poster.getLayoutParams();
                    // Every image gets the size from calculateDishesItemSize, so all cards match
                    // the computed columns.
                    imgLayoutParams.width = itemWidth;
                    imgLayoutParams.height = itemHeight;
                    img_poster.setLayoutParams(imgLayoutParams);

                    TextView tv_dish_name = (TextView) viewHolder.getItemView().findViewById(R.id.tv_dish_name);
                    TextView tv_dish_prices = (TextView) viewHolder.getItemView().findViewById(R.id.tv_dish_prices);
                    // When isSingleTvAndActive holds, the image is a file under external storage;
                    // otherwise it is a URL built from the server manager. Both show the same
                    // placeholder on load and on error.
                    if(SingleTVManager.isSingleTvAndActive()){
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getImgPath()))
                                .placeholder(R.drawable.img_dishes_no_data2)
                                .error(R.drawable.img_dishes_no_data2)
                                .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 0))
                                .into(img_poster);
                    }else{
                        Picasso.get().load(BitmapUtil.getImageUrl(data.getImgPath(),mServerManager.getWebUrl()))
                                .placeholder(R.drawable.img_dishes_no_data2)
                                .error(R.drawable.img_dishes_no_data2)
                                .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), 0))
                                .into(img_poster);
                    }
                    tv_dish_name.setText(data.getDishesName());
                    tv_dish_prices.setText(data.getDishesPrice());
                }
            };

            //设置没有数据视图
            TextView noDataView = (TextView) LayoutInflater.from(HospitalDishesActivity.this)
                    .inflate(R.layout.layout_dishes_nothing_tip,null);
            noDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            universalRecyclerAdapter.setNoDataView(noDataView);
            universalRecyclerAdapter.setNoDataStatus(0);

            mRecyclerView.setAdapter(universalRecyclerAdapter);
            // requestGetDishesData reaches this adapter through the current page's PagerBean;
            // until this line runs, that lookup gives null and the request returns.
            data.setUniversalRecyclerAdapter(universalRecyclerAdapter);
            //条目的点击事件
            universalRecyclerAdapter.setOnItemClickListener(new UniversalRecyclerAdapter.OnItemClickListener<Dishes>() {
                @Override
                public void onItemClick(View view, int position, Dishes data) {
                    //处理菜品详情
                    BaseDialog showDishesDetailsDialog = new BaseDialog(HospitalDishesActivity.this, R.style.dialogstyle1);
                    //自定义菜品详情弹窗
                    ViewGroup view2 = (ViewGroup) LayoutInflater.from(HospitalDishesActivity.this).inflate(R.layout.layout_hospital_dishes_details, null);
                    showDishesDetailsDialog.setContentView(view2);
                    ViewGroup.LayoutParams detailsLayoutParams = view2.getLayoutParams();
                    // The detail dialog takes 60% of the screen width and 40% of its height. Its
                    // image source is chosen by isSingleTv, not by isSingleTvAndActive as in the
                    // grid.
                    detailsLayoutParams.width = (int)(ScreenUtil.getScreenWidth(HospitalDishesActivity.this) * 0.6f);
                    detailsLayoutParams.height = (int)(ScreenUtil.getScreenHeight(HospitalDishesActivity.this) * 0.4f);
                    ImageView img_poster = (ImageView) view2.findViewById(R.id.img_poster);
                    TextView tv_dishes_name = (TextView) view2.findViewById(R.id.tv_dishes_name);
                    TextView tv_price = (TextView) view2.findViewById(R.id.tv_price);
                    TextView tv_detail = (TextView) view2.findViewById(R.id.tv_detail);
                    if(SingleTVManager.isSingleTv()){
                        Picasso.get().load(new File(Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" + data.getImgPath()))
                                .placeholder(R.drawable.img_dishes_no_data2)
                                .error(R.drawable.img_dishes_no_data2)
                                .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4)))
                                .into(img_poster);
                    }else{
                        Picasso.get().load(BitmapUtil.getImageUrl(data.getImgPath(),mServerManager.getWebUrl()))
                                .placeholder(R.drawable.img_dishes_no_data2)
                                .error(R.drawable.img_dishes_no_data2)
                                .transform(new RoundedTransform((int) getResources().getDimension(R.dimen.px20), ResourceUtil.getDimen(R.dimen.px4)))
                                .into(img_poster);
                    }
                    tv_dishes_name.setText(data.getDishesName());
                    tv_price.setText(data.getDishesPrice());
                    tv_detail.setText(data.getDishesInformation());
                    showDishesDetailsDialog.show();
                }
            });
            //条目的焦点改变事件监听器，焦点到达最后一行时加载下一页
            universalRecyclerAdapter.setOnItemFocusChangeListener(new UniversalRecyclerAdapter.OnItemFocusChangeListener<Dishes>(){
                @Override
                public void onItemFocusChangeListener(View v, boolean hasFocus, int position, Dishes data) {
                    // Single-TV lists arrive whole, so no paging is done.
                    if(SingleTVManager.isSingleTv()) return;
                    if(hasFocus){
                        // Posted to the main handler so the check runs after focus dispatch and
                        // reads the adapter's size at that time.
                        mHandler.post(() -> {
                            int dataSize = universalRecyclerAdapter.getDataSize();
                            // A load is triggered when focus reaches the last five items and the
                            // last page came back full. Example: 12 items, focus at 7, page 0
                            // gives 12 == 12, so page 1 loads with offset 12. With 20 items on
                            // page 1, 24 != 20 and loading stops.
                            if(dataSize != 0 && position >= dataSize - 5){
                                if((mPageIndex + 1) * PAGE_LIMIT_SIZE == dataSize){
                                    mPageIndex++;
                                    requestGetDishesData(true);
                                }
                            }
                        });
                    }
                }
            });
            return viewHolder;
        }

    }

    /**
     * ViewPager页面绑定的数据Javabean
     */
    private static class PagerBean{
        /**
         * Stays null until setContent builds this page; requestGetDishesData treats null as "page
         * not ready".
         */
        UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter;

        public UniversalRecyclerAdapter<Dishes> getUniversalRecyclerAdapter() {
            return universalRecyclerAdapter;
        }

        public void setUniversalRecyclerAdapter(UniversalRecyclerAdapter<Dishes> universalRecyclerAdapter) {
            this.universalRecyclerAdapter = universalRecyclerAdapter;
        }
    }
}
