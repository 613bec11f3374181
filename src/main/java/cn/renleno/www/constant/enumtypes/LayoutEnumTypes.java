/*
 * Maps layout kinds to the fully qualified names of their layout classes through toString.
 */
package cn.renleno.www.constant.enumtypes;

public enum LayoutEnumTypes {
	absolute {
		@Override
		public String toString() {
			return "cn.renleno.www.playercomponents.layout.Absolute";
		}
	}, hbox {
		@Override
		public String toString() {
			return "";
		}
	}, vbox {
		@Override
		public String toString() {
			return "";
		}
	},time{

		@Override
		public String toString() {
			return "cn.renleno.www.playercomponents.layout.Time";
		}
		
	},
	schedule {

		@Override
		public String toString() {
			return "";
		}

	},
	
	interaction{

		@Override
		public String toString() {
			return "cn.renleno.www.playercomponents.layout.Interaction";
		}
		
	}
	
	
	
}
