/*
 * Maps each element kind to the fully qualified class name of its component through an overridden
 * toString. Because toString is overridden, callers that need the class name must call toString,
 * while name() and valueOf still use the identifier such as "VIDEO", not the class name. The
 * mapping is not one-to-one, so a class name cannot be turned back into a single constant.
 */
package cn.renleno.www.constant.enumtypes;

public enum ElementEnumTypes {
	 
			CONTAINER{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.BackgroundView";
				}
			},
			PICTURE{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.PictureSurfaceEx";
				}
			},
			VIDEO {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Video";
				}
			},
			
			AUDIO {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Audio";
				}
			},
			WEB {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Web2";
				}
			},
			TEXT {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Text";
				}
			},
			TITLE {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Title";
				}
			},
			
			FLASH {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Flash";
				}
			},TIME {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.TimeUI";
				}
			},DATE {
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.DateUI";
				}
			},
			DOCUMENT{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.DocSurface";
				}
				
			}
			,WEATHER{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Weather";
				}
			},
			SYNCPICTURE{
				@Override
				public String toString() {
					
					return "cn.renleno.www.playercomponents.components.SyncPicture";
				}
				
			},
			STREAMVIDEO{
				@Override
				public String toString() {
					
					return "cn.renleno.www.playercomponents.components.StreamVideo";
				}
				
			},
			HIGHWAYINFO{
				@Override
				public String toString() {
					// HIGHWAYINFO uses VeriableUI, which differs from the VeriableUILv1 class used
					// by QUEUENEW and CUSTOM.
					return "cn.renleno.www.playercomponents.components.VeriableUI";
				}
			},
			ADAREA{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.AdProgram";
				}				
			},
			//排队叫号模块
			QUEUENEW{
				@Override
				public String toString() {
					// Same class name as CUSTOM, so code that switches on toString cannot tell
					// these two constants apart; compare the constants themselves instead.
					return "cn.renleno.www.playercomponents.components.VeriableUILv1";
				}
			},
			
			WORLDCLOCK{//世界时钟
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.WorldClockUI";
				}
			},
			TABLE{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Table";
				}
			},
			
			CUSTOM{
				
				@Override
				public String toString() {
					// Shares VeriableUILv1 with QUEUENEW, as noted there.
					return "cn.renleno.www.playercomponents.components.VeriableUILv1";
				}
				
			},
			BUTTON{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Button";
				}
			},
			STATEPANEL{
				@Override
				public String toString() {
					return "cn.renleno.www.playercomponents.components.Statepanel";
				}
			};
			
			
			
	
	
}
