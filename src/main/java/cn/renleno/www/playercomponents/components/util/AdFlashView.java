/*
 * Plays one locally stored advertisement page, including plugin content, in a WebView. setElement
 * and setModel must be called before play, because loading the page reads both. play records the
 * state and posts message 0 to a handler, which either resumes the WebView after a pause or loads
 * the ad file as a file URL. pause and stop clear the handler gate and drop pending messages, so a
 * queued play cannot run afterwards, and stop also blanks the page. doDraw renders the current
 * content into a temporary bitmap and copies it onto a supplied canvas at this view's window
 * position.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.components.component.base.util.FlashWebViewClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.renleno.www.models.advertisement.AdvertisementModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IAdView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdFlashView extends WebView implements IAdView {

	private Element element;

	private AdvertisementModel adModel;

	public AdFlashView( Context context ) {
		super( context );
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls( true );
		settings.setDisplayZoomControls( false );
		settings.setJavaScriptEnabled( true );
		settings.setEnableSmoothTransition( true );
		settings.setJavaScriptEnabled( true );
		// Lets embedded plugin content in the page run.
		settings.setPluginState( WebSettings.PluginState.ON );
		settings.setAllowContentAccess( true );
		settings.setAllowFileAccess( true );
		setWebChromeClient( new FlashWebChromeClient() );
		setWebViewClient( new FlashWebViewClient() );
	}

	public void setElement( Element element ) {
		this.element = element;
	}

	public void setModel( AdvertisementModel adModels ) {
		this.adModel = adModels;
	}

	@SuppressWarnings("deprecation")
	public void play() {
		setVisibility( View.VISIBLE );
		// Needs existing layout params; without them getLayoutParams returns null and this throws
		// outside any catch.
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				getLayoutParams().width, getLayoutParams().height );
		lparams.setMargins( 0, 0, 0, 0 );
		setLayoutParams( lparams );
		setVisibility( View.VISIBLE );
		// Repeated play calls while PLAYING post nothing. From PAUSED arg1 is 1 and the handler
		// only resumes; from NONE or STOPED arg1 is 0 and the file is loaded again.
		if ( state != State.PLAYING ) {
			handler.removeMessages( 0 );
			handlerEnabled = true;
			handler.sendMessage( handler.obtainMessage( 0, state == State.PAUSED ? 1 : 0, 0 ) );
		}
		// Set at once, before the handler runs, so a second play before the message is handled
		// posts nothing.
		state = State.PLAYING;
	}

	@Override
	public void prepare() {
	}

	public void pause() {
		// Clearing the gate and removing message 0 keep a queued play from resuming or reloading
		// after the pause.
		handlerEnabled = false;
		onPause();
		handler.removeMessages( 0 );
		callHiddenWebViewMethod( "onPause" );
		state = State.PAUSED;
	}

	public void stop() {
		handlerEnabled = false;
		setVisibility( View.GONE );
		handler.removeMessages( 0 );
		setVisibility( View.GONE );
		// Blank page drops the loaded content, so the next play must reload the file.
		loadUrl( "about:blank" );
		onPause();
		index = 0;
		callHiddenWebViewMethod( "onPause" );
		// STOPED makes doDraw skip drawing and makes the next play load the file again.
		state = State.STOPED;
	}

	public void release() {
		try {
			removeAllViews();
		} catch ( Exception ex ) {

		}
	}

	/**
	 * Invokes a public no-argument WebView method by reflection.
	 */
	private void callHiddenWebViewMethod( String name ) {
		try {
			// getMethod finds only public methods, inherited ones included; an exception thrown by
			// the invoked method arrives wrapped in InvocationTargetException and is logged, not
			// rethrown.
			Method method = WebView.class.getMethod( name );
			method.invoke( AdFlashView.this );
		} catch ( NoSuchMethodException e ) {
			Log.i( "No such method: " + name, e.toString() );
			ComponentLogWriter.getLogWriter().log( e );
		} catch ( IllegalAccessException e ) {
			Log.i( "Illegal Access: " + name, e.toString() );
			ComponentLogWriter.getLogWriter().log( e );
		} catch ( InvocationTargetException e ) {
			Log.d( "Invocation Target Exception: " + name, e.toString() );
			ComponentLogWriter.getLogWriter().log( e );
		}
	}

	public boolean doAction( ActionData action ) {
		return false;
	}

	/**
	 * Gate read by the handler; only play sets it true.
	 */
	private boolean handlerEnabled = false;

	/**
	 * A Handler built with no Looper argument is bound to the Looper of the thread that constructs
	 * this view, so messages are handled on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			if ( handlerEnabled && msg.what == 0 ) {
				// A play after a pause resumes the WebView; any other play loads the ad file again.
				if ( msg.arg1 == 1 ) {
					onResume();
					state = State.PLAYING;
				} else
					playOne();
			}
		}
	};

	@Override
	public void doDraw( Canvas canvas ) {
		try {

			// Any state except STOPED draws, including NONE before the first play.
			if ( state != State.STOPED ) {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				// Sized from the layout params, so they must be positive pixel sizes; MATCH_PARENT
				// (-1) or WRAP_CONTENT (-2) makes createBitmap throw, and the catch below logs it.
				Bitmap bmp = Bitmap.createBitmap( params.width, params.height,
						Bitmap.Config.ARGB_8888 );
				Canvas tempC = new Canvas( bmp );
				draw( tempC );

				int[] location = new int[2];
				this.getLocationInWindow( location );
				// With the view at window position (100, 50) and params of 320 by 240, the target
				// is (100, 50, 420, 290); the source is the whole bitmap, so the copy is 1:1.
				Rect destRect = new Rect( location[ 0 ], location[ 1 ],
						location[ 0 ] + params.width, location[ 1 ]
								+ params.height );

				Rect srcRect = new Rect( 0, 0, params.width, params.height );

				canvas.drawBitmap( bmp, srcRect, destRect, new Paint() );

				// The bitmap is used for this one draw only, so its memory is freed right away.
				bmp.recycle();
			}
		} catch ( Exception ex ) {
			ComponentLogWriter.getLogWriter().log( ex );
		}
	}

	State state = State.NONE;
	int index = 0;

	private void playOne() {
		if ( this.adModel != null ) {
			String src = element.getDataProvider().getAdFilePrefix()
					+ adModel.getPath();
			File file = new File( src );
			if ( !file.exists() ) {
				// A missing file is counted on the model instead of loaded, and the WebView keeps
				// whatever it showed before.
				adModel.addTimes();
			} else {
				src = "file://" + src;
				loadUrl( src );
			}
		}
	}

}
