/*
 * Shows one advertisement image, decoding it off the UI thread. play starts a DecodeThread that,
 * when no bitmap is held, decodes the ad file through the element's data provider at the view's
 * layout size, then posts message 0 so the handler sets the bitmap on the view. doAction with
 * setdata/forward drops the held bitmap and starts a fresh decode. release and updata recycle
 * bitmaps only when the player config's image cache mode is off; with it on they only drop
 * references. doDraw copies the held bitmap, scaled, into this view's window rectangle.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IAdView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;

public class AdImageView extends android.widget.ImageView implements IAdView {

	private Element element;

	private AdvertisementModel adModels;

	private DecodeThread decodeThread;

	/**
	 * Written by DecodeThread and read on the handler's thread and in doDraw.
	 */
	public Bitmap bitmap;

	public AdImageView( Context context ) {
		super( context );
	}

	public void setElement( Element element ) {
		this.element = element;
	}

	public void setModel( AdvertisementModel adModels ) {
		this.adModels = adModels;
	}

	public void play() {
		this.setVisibility( View.VISIBLE );
		decodeThread = new DecodeThread();
		decodeThread.start();
	}

	public void pause() {

	}

	public void stop() {
		// Interrupting only sets a flag: a decode already running finishes, and the thread then
		// skips posting its message.
		release();
		if ( decodeThread != null )
			decodeThread.requestStop();
	}

	public void prepare() {

	}

	public void release() {
		if ( bitmap != null ) {
			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
			if ( !config.isOpenImageCacheModel() ) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		// Assumes any drawable set here is a BitmapDrawable, as setImageBitmap produces.
		BitmapDrawable db = ( BitmapDrawable ) this.getDrawable();
		if ( db != null ) {
			Bitmap db_bmp = db.getBitmap();
			if ( db_bmp != null ) {
				IPlayerConfig config = element.getDataProvider()
						.getPlayerConfig();
				if ( !config.isOpenImageCacheModel() ) {
					db_bmp.recycle();
				}
				// Cleared whether or not it was recycled, so the view never draws a recycled
				// bitmap.
				setImageBitmap( null );
			}
		}
		System.gc();
	}

	public void doDraw( Canvas canvas ) {
		if ( bitmap != null ) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			int[] location = new int[ 2 ];
			this.getLocationInWindow( location );
			Rect destRect = new Rect( location[ 0 ], location[ 1 ],
					location[ 0 ] + params.width, location[ 1 ]
							+ params.height );
			// Whole bitmap into the layout size: a 640 by 480 bitmap, view at (10, 20) with params
			// 320 by 240, lands in (10, 20, 330, 260) at half scale.
			Rect srcRect = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
			canvas.drawBitmap( bitmap, srcRect, destRect, new Paint() );
		}
	}

	private void updata() {
		if ( bitmap != null ) {
			IPlayerConfig config = element.getDataProvider().getPlayerConfig();
			if ( !config.isOpenImageCacheModel() ) {
				// Detached from the view before recycling so the view never draws a recycled
				// bitmap.
				setImageBitmap( null );
				bitmap.recycle();
			}
		}
		// Null forces the new DecodeThread to read the file again instead of reposting the old
		// bitmap.
		bitmap = null;
		if ( decodeThread != null )
			decodeThread.requestStop();
		decodeThread = new DecodeThread();
		decodeThread.start();
	}

	public boolean doAction( ActionData action ) {
		boolean result = false;
		if ( action != null ) {
			// Matching is case-insensitive, and only setdata with type forward is handled and
			// returns true.
			if ( action.get( "action" ).equalsIgnoreCase( "setdata" ) ) {
				if ( action.get( "type" ).equalsIgnoreCase( "forward" ) ) {
					updata();
					result = true;
				}
			}
		}
		return result;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			if ( msg.what == 0 ) {
				if ( bitmap != null ) {
					setImageBitmap( bitmap );
				}
			}
		}
	};

	private class DecodeThread extends Thread {
		public synchronized void requestStop() {
			this.interrupt();
		}

		public void run() {
			try {
				// A held bitmap is reused and just posted for display again.
				if ( bitmap == null ) {
					String src = element.getDataProvider().getAdFilePrefix()
							+ adModels.getPath();
					File file = new File( src );
					if ( !file.exists() ) {
						// A missing file is counted on the model and nothing is posted, so the
						// view keeps its current image.
						adModels.addTimes();
					} else {
						bitmap = element.getDataProvider().getBitmap( src,
								getLayoutParams().width,
								getLayoutParams().height );
						if ( !isInterrupted() )
							handler.sendEmptyMessage( 0 );
					}
				} else if ( !isInterrupted() ) {
					handler.sendEmptyMessage( 0 );
				}
			} catch ( Exception ex ) {
				ComponentLogWriter.getLogWriter().log( ex );
			}
		}
	}

}
