/*
 * Declares the controls of an auto-scrolling view of items of type T: data and element binding,
 * callbacks typed by BaseAutoScrollView, scroll geometry such as start and stop location, step
 * size, step time and spacing, loop mode, pauses at the ends, timed data requests with and without
 * network, and teardown through release and clearData.
 */
package cn.renleno.www.playercomponents.components.util.view;

import android.view.ViewGroup;

import cn.renleno.www.playercomponents.core.Element;

import java.util.List;

public interface IAutoScrollView<T, T2> {
	void setOnRefreshDataCallBack(
			BaseAutoScrollView.OnRefreshDataCallBack<T2> mOnRefReleastDataCallBack);

	void setElement(Element element);

	void setParentElement(Element element);

	void setOnAutoScrollViewCallBack(
			BaseAutoScrollView.OnAutoScrollViewCallBack mOnAutoScrollViewCallBack);

	void setStartLocation(int startLocation);

	void setData(List<T> scrollListData);

	void setFirstLastPauseTime(long millis);

	void setScrollLoop(BaseAutoScrollView.ScrollLoop mLoop);

	void setStopLocation(int stopLocation);

	void setRefreshReturnStartPos(boolean flag);

	void setStepTime(long stepTime);

	void setStepSize(int stepSize);

	void setScrolled(boolean isScoll);

	void setVerticalSpace(int verticalSpace);

	void setHorizontalSpace(int horizontalSpace);

	void sendGetDataMsg(int delay);

	void sendGetDataMsgWithoutInternet(long delay);

	void setRefreshTime(long refreshTime);

	void release();

	void clearData();

	void setLayoutParams(ViewGroup.LayoutParams params);

}
