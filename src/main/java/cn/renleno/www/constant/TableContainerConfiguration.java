/*
 * Keeps process-wide static settings for the image shape and display style of tables, read and
 * written through the static getters and setters.
 */
package cn.renleno.www.constant;

/**
 * 
 * 表格数据显示时的默认样式 共两种：默认同内容类型；圆形
 * 
 */
public class TableContainerConfiguration {

	public static final int defaultImage = 0; // 默认按文本的当前风格实现
	public static final int circleImage = 1;  // 圆形图片
	public static final int displayTag=0;     //表格显示时的显示样式（默认同内容类型）
	public static final int contentdisplayTag=1; //表格显示时的显示样式（同内容细胞类型）
	/**
	 * Both defaults are 0. Since defaultImage equals displayTag and circleImage equals
	 * contentdisplayTag, a bare int does not show which pair it came from.
	 */
	private static int currentImageShape=defaultImage;
	private static int currentdisplayTag=displayTag;
	
	
	public static int getCurrentdisplayTag() {
		return currentdisplayTag;
	}
	public static int getCurrentImageShape() {
		return currentImageShape;
	}
	

	/**
	 * 设置表格显示类型
	 * 
	 * @param displaystyle
	 */
	public static void setCurrentdisplayTag(int displaystyle) {
		// Any int is stored unchecked, and the change applies to every later reader.
		currentdisplayTag = displaystyle;
	}
	/**
	 * 设置表格的图片样式
	 * 
	 * @param imageshape
	 */
	public static void setCurrentImageShape(int imageshape) {
		currentImageShape=imageshape;
	}
}
