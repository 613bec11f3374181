/*
 * Builds a full-screen page for the hospitalized layout in the same way as the hospital page. It
 * reads the display size, gives the root exactly that many pixels in each direction, and narrows
 * the image inside to 40 percent of the width.
 */
package cn.renleno.www.player.activity.logfragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.renleno.www.player.R;

public class HospitalizedFragment extends Fragment{
        private ImageView iv_hos;
        public int resId;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                	LinearLayout main =  (LinearLayout) inflater.inflate(R.layout.hospitalized, container, false);
                	Point p = new Point();
                	getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                	
                	main.setPadding(0, 0, 0, 0);
                	// The root's layout params become the display's pixel size, whatever the
                	// inflated layout declared.
                	main.setLayoutParams(new ViewGroup.LayoutParams(p.x,p.y));
            		ImageView imageView = (ImageView) main.findViewById(R.id.imageView1);
            		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            		// The image takes 40 percent of the display width, truncated; for example,
            		// 1280 pixels gives 512.
            		layoutParams.width = (int)(p.x *0.4F);
            		layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
            		imageView.setLayoutParams(layoutParams);                
                return main;
        }
      
}
