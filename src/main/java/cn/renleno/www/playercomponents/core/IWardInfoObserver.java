/*
 * No-argument update callback, paired with IDataProvider's noticeWardInfoObservers overloads.
 */
package cn.renleno.www.playercomponents.core;

public interface IWardInfoObserver {
    void upData();
}
