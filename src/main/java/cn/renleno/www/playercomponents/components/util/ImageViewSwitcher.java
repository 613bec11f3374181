/*
 * Shows images by putting each new image into the hidden child view and then calling showNext to
 * bring it forward. The image can come from a resource id, a Uri, a Drawable or a URL loaded with
 * Picasso. Accessibility events and node info report this class's name.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Picasso;

public class ImageViewSwitcher extends ViewSwitcher{
	/**
	 * Kept only so setImageUrl can pass it to Picasso.with.
	 */
	private Context mContext;

    public ImageViewSwitcher(Context context) {
        this(context, null);
    }

    public ImageViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	
	public void setImageResource(int resid) {
		// getNextView is cast to ImageView, so every child of this switcher must be an ImageView
		// or each setter throws ClassCastException.
		ImageView image = (ImageView) getNextView();  
        image.setImageResource(resid);  
        showNext();  
    }
	
	public void setImageURI(Uri uri) {  
		ImageView image = (ImageView) getNextView();  
        image.setImageURI(uri);  
        showNext();  
    }
	
	public void setImageDrawable(Drawable drawable) {  
        ImageView image = (ImageView) getNextView();  
        image.setImageDrawable(drawable);  
        showNext();  
    }
	
	public void setImageUrl(String url){
				ImageView image = (ImageView) getNextView();  
				// Picasso loads in the background, so showNext below runs before the image arrives
				// and the view shown may keep its old picture until loading ends.
				Picasso
					.with(mContext)
						.load(url)
							.into(image);
				showNext();
	}
	
	@Override  
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {  
        super.onInitializeAccessibilityEvent(event);  
        event.setClassName(ImageViewSwitcher.class.getName());  
    }  
      
    @Override  
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {  
        super.onInitializeAccessibilityNodeInfo(info);  
        info.setClassName(ImageViewSwitcher.class.getName());  
    }  
	
	 
}
