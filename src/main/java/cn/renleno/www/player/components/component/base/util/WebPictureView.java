/*
 * An ImageView subclass whose start, pause and stop methods have empty bodies, so calling them
 * changes nothing.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.widget.ImageView;

public class WebPictureView extends ImageView {

    
    public WebPictureView(Context context) {
        super(context);
        
    }
    
    public void start() {

    }
    
    public void pause() {

    }
    
    public void stop() {

    }
}
