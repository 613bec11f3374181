// Replaces the resource class com.bigkoo.pickerview.R of Android-PickerView (not served): its
// slide-in window animation is the framework's bottom slide animation.
package com.bigkoo.pickerview;

public final class R {

    public static final class style {
        public static final int picker_view_slide_anim = android.R.style.Animation_InputMethod;
    }
}
