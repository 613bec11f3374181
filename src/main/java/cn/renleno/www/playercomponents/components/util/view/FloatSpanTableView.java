/*
 * Replaces runs of table cells with single overlay items that span those cells. setFloatDataList
 * first calls changeData and then initView. changeData takes each list of cell views from the map,
 * drops duplicates and unlaid-out cells, sorts them by index and splits them with
 * groupConsecutiveNumbers into runs of consecutive indices. For each run it works out a position
 * and size, stores a FloatData entry in floatDataList and hides the original cells. initView then
 * lays out and plays one BaseInfoItem per entry and hides this layout when there are none.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.playercomponents.components.util.TableContainerTableView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.BaseInfoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FloatSpanTableView extends FrameLayout {
    /**
     * Rebuilt on every setFloatDataList call; changeData fills it and initView reads it.
     */
    private List<FloatData> floatDataList = new ArrayList<>();

    public FloatSpanTableView(Context context) {
        super(context);
    }

    public void setFloatDataList(Map<String, List<FloatRawData>> floatRawDataMap) {
        changeData(floatRawDataMap);
        initView();
    }
    private void initView(){
        // Earlier overlays are removed first, so each call fully replaces what was shown.
        removeAllViews();
        for(FloatData floatData : floatDataList){
            BaseInfoItem baseInfoItem = new BaseInfoItem(getContext());
            baseInfoItem.setElement(floatData.element);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(floatData.width, floatData.height);
            // The overlay is placed through its top and left margins, using x and y as offsets
            // inside this FrameLayout.
            p.setMargins(floatData.x,floatData.y,0,0);
            addView(baseInfoItem,p);
            baseInfoItem.setItemContent(floatData.container2Item);
            // play is called after setItemContent, so the item starts with its content already
            // set.
            baseInfoItem.play();
        }
        // The layout is hidden when no run produced an overlay, and shown again as soon as one
        // does.
        if(getChildCount() == 0){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }
    }
    private void changeData(Map<String, List<FloatRawData>> floatRawDataMap){
        floatDataList.clear();
        for(String key :floatRawDataMap.keySet()){
            List<FloatRawData> rawDataList = floatRawDataMap.get(key);
            // Each map value is handled on its own, so runs never mix cells from different keys.
            if(rawDataList.size() > 0){
                List<FloatRawData> sortedRawDataList = new ArrayList<>();
                for(FloatRawData rawData : rawDataList){
                    // contains relies on FloatRawData.equals, which compares index only, so only
                    // the first entry for each index is kept. Cells with no view, or a width of 0
                    // because they have not been laid out, are skipped.
                    if(!sortedRawDataList.contains(rawData)){
                        if(rawData.baseElementView != null && rawData.baseElementView.getWidth() > 0){
                            sortedRawDataList.add(rawData);
                        }
                    }
                }
                Collections.sort(sortedRawDataList, new Comparator<FloatRawData>() {
                    @Override
                    public int compare(FloatRawData o1, FloatRawData o2) {
                        // Sorts the cells by ascending index, which groupConsecutiveNumbers needs
                        // in order to find runs.
                        return o1.index - o2.index;
                    }
                });
                List<List<FloatRawData>> floatRawDataLists = groupConsecutiveNumbers(sortedRawDataList);
                for(List<FloatRawData> floatRawDataList : floatRawDataLists){
                    FloatData floatData = new FloatData();
                    floatData.container2Item = floatRawDataList.get(0).container2Item;
                    BaseElementView baseElementView = floatRawDataList.get(0).baseElementView;
                    BaseElementView lastBaseElementView = floatRawDataList.get(floatRawDataList.size() - 1).baseElementView;
                    // The position starts from the last cell's own offset within its parent.
                    int x = (int)lastBaseElementView.getX();
                    int y = (int)lastBaseElementView.getY();
                    ViewParent viewParent = baseElementView;
                    boolean isTableContainer = false;
                    // add up parent offsets until the enclosing table container is reached
                    do{
                        viewParent = viewParent.getParent();
                        if(viewParent == null){
                            isTableContainer = true;
                        }else{
                            isTableContainer = viewParent instanceof TableContainerTableView;
                            x = (int)(((View)viewParent).getX() + x);
                            y = (int)(((View)viewParent).getY() + y);
                        }
                    }while(!isTableContainer);
                    floatData.x = x ;
                    floatData.y = y ;
                    floatData.element = lastBaseElementView.getElement();
                    floatData.width = lastBaseElementView.getWidth();
                    int height = lastBaseElementView.getHeight();
                    // Height covers every cell in the run plus the gaps between them, each gap
                    // being the parent's height minus the cell's height. Example: 3 cells of 40 px
                    // in a 50 px parent give 3*40 + 2*(50-40) = 140.
                    int groupHeight = floatRawDataList.size() * height ;
                    int gapCount = floatRawDataList.size() - 1;
                    floatData.height = groupHeight + gapCount * (((View)lastBaseElementView.getParent()).getHeight() - lastBaseElementView.getHeight());
                    floatDataList.add(floatData);
                    for(FloatRawData rawData : floatRawDataList){
                        // Every cell in the run is hidden so that only the spanning overlay is
                        // visible.
                        rawData.baseElementView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * One table cell as supplied by the caller. Its index sets its order and decides which cells
     * count as consecutive.
     */
    public static class FloatRawData{
        public Container2Item container2Item;
        public int index = 0;
        public BaseElementView baseElementView;
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FloatRawData)) return false;
            FloatRawData that = (FloatRawData) o;
            return index == that.index;
        }
    }
    public static class FloatData{
        Container2Item container2Item;
        Element element;
        int width,height,x,y;
    }
    /**
     * Splits a list that is already sorted by index into runs in which each index is one more than
     * the one before. Example: 2,3,4,7,8 gives [2,3,4] and [7,8]. An empty input gives an empty
     * list, and a single element gives one run of one.
     */
    public List<List<FloatRawData>> groupConsecutiveNumbers(List<FloatRawData> numbers) {
        List<List<FloatRawData>> groups = new ArrayList<List<FloatRawData>>();
        if (!numbers.isEmpty()) {
            List<FloatRawData> currentGroup = new ArrayList<FloatRawData>();
            currentGroup.add(numbers.get(0));
            for (int i = 1; i < numbers.size(); i++) {
                FloatRawData currentNumber = numbers.get(i);
                FloatRawData previousNumber = numbers.get(i - 1);
                if (currentNumber.index == previousNumber.index + 1) {
                    currentGroup.add(currentNumber);
                } else {
                    groups.add(currentGroup);
                    currentGroup = new ArrayList<FloatRawData>();
                    currentGroup.add(currentNumber);
                }
            }
            // The last open run is added after the loop, because the loop only adds a run when a
            // gap starts the next one.
            groups.add(currentGroup);
        }
        return groups;
    }
}
