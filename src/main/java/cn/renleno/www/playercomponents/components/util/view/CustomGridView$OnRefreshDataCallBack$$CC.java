/*
 * Static helpers that take a CustomGridView.OnRefreshDataCallBack as _this and, like that
 * interface's default methods, only print their own method name to standard output.
 */
package cn.renleno.www.playercomponents.components.util.view;

public abstract class CustomGridView$OnRefreshDataCallBack$$CC {
    public static void notifyDataSetChanged(CustomGridView.OnRefreshDataCallBack _this) {
        System.out.println("notifyDataSetChanged");
    }

    public static void rowSpanCallback(CustomGridView.OnRefreshDataCallBack _this, int rowSpan) {
        System.out.println("rowSpanCallback");
    }

    public static void showLastPageComplete(CustomGridView.OnRefreshDataCallBack _this) {
        System.out.println("showLastPageComplete");
    }
}
