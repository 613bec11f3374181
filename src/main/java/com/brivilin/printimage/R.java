package com.brivilin.printimage;

public final class R {
	public static final class id {
		public static final int action_settings = 0x7f090029;
		public static final int textView1 = 0x7f090561;
		public static final int textView2 = 0x7f090563;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f07004a;
		public static final int activity_vertical_margin = 0x7f07004b;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f08019e;
	}
	public static final class string {
		public static final int action_settings = 0x7f0d0026;
		public static final int app_name = 0x7f0d0040;
		public static final int hello_world = 0x7f0d00d7;
	}
	public static final class layout {
		public static final int activity_main = 0x7f0b002f;
	}
	public static final class menu {
		public static final int main = 0x7f0c0000;

	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0e000d;

		/** Application theme. */
		public static final int AppTheme = 0x7f0e000e;
	}

}
