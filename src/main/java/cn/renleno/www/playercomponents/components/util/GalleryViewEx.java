/*
 * Shows a looping slideshow of an Element's images on a SurfaceView, with each image kept as a
 * node in a circular doubly linked ring of ImageItem. DrawThread owns a horizontal pixel offset
 * and repaints the current image and one neighbour whenever a frame is invalidated, playing queued
 * offsets as a 12-step slide. ChangeThread checks once a second and asks DrawThread for the next
 * image once the current image's length has passed and the screen has gone 30 seconds without a
 * touch. Touch input goes through a GestureDetector: scrolling moves the offset directly, and a
 * fast fling or a release snaps to the previous, current or next image. Decoding runs on
 * short-lived threads that load the current image and its neighbours and then free the others; the
 * worker threads start only once the surface exists.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片播放视图
 * 可以响应页面滑动,播放图片个数大于1时循环滚动播放动画
 */
public class GalleryViewEx
  extends SurfaceView
{
  private SurfaceHolder holder;
  /**
   * Replaced on each start() and set to null by stop() or surfaceDestroyed, so the gesture
   * callbacks and ChangeThread always reach the live instance.
   */
  private DrawThread drawThread;
  private ChangeThread changeThread;
  private Element element;
  private GestureDetector gesture;
  //SurfaceView是否已OK
  private boolean surfaceOk = false;
  //SurfaceView OK后是否立即开始播放
  private boolean startWhenSurfaceOk = false;
  //最后触屏时间(防止滑动后立即播放)
  private volatile Date lastTouchTime = new Date(0L);
  
  //当前图片
  private ImageItem currentImageItem = null;
  
  /**
   * Receives the index of currentImageItem after each automatic advance by ChangeThread.
   */
  private IChangeCallback changeCallback;
  
  public void setChangeCallback(IChangeCallback changeCallback)
  {
    this.changeCallback = changeCallback;
  }
  
  public GalleryViewEx(Context context)
  {
    super(context);
    this.holder = getHolder();
    this.holder.addCallback(new SurfaceHolderCallback());
    this.gesture = new GestureDetector(context, new GestureListener());
  }
  
  public void setElement(Element element)
  {
    this.element = element;
  }
  
  public void start()
  {
    // Resetting to the epoch lets ChangeThread's 30-second touch guard pass at once, so
    // auto-advance is not held back by a touch made before this start.
    this.lastTouchTime = new Date(0L);
    if (this.changeThread != null)
    {
      this.changeThread.requestStop();
      this.changeThread = null;
    }
    if (this.drawThread != null)
    {
      this.drawThread.requestStop();
      this.drawThread = null;
    }
    this.changeThread = new ChangeThread();
    this.drawThread = new DrawThread();
    // Both threads need the surface to draw; if it does not exist yet, surfaceCreated starts them
    // later through startWhenSurfaceOk.
    if (this.surfaceOk)
    {
      this.changeThread.start();
      this.drawThread.start();
    }
    else
    {
      this.startWhenSurfaceOk = true;
    }
  }
  
  public void pause()
  {
    // Only automatic advancing is paused; DrawThread keeps running, so swipes still animate.
    if (this.changeThread != null) {
      this.changeThread.setPaused(true);
    }
  }
  
  public void stop()
  {
    if (this.changeThread != null)
    {
      this.changeThread.requestStop();
      this.changeThread = null;
    }
    if (this.drawThread != null)
    {
      this.drawThread.requestStop();
      this.drawThread = null;
    }
  }
  
  private class DrawThread
  extends Thread implements GalleryViewEx.ImageItemObserver
{
  private volatile boolean stopRequested = false;
  
  /**
   * Pixel shift of the current image: positive reveals the previous image on the left, and
   * negative reveals the next image on the right. increaseOffset keeps it strictly between minus
   * and plus the view width.
   */
  private int offset=0;
  /**
   * Queue of target offsets; the run loop takes one entry every 20 ms.
   */
  private List<Integer> offsetList = new ArrayList<>();
  private boolean invalidated = true;
  /**
   * Keeps the first node of the ring so that every bitmap can be freed when the loop ends.
   */
  private ImageItem circle;
  
  public DrawThread()
  {
    super("GalleryViewEx.DrawThread");
  }
  
  public synchronized void previous()
  {
    ViewGroup.LayoutParams lp = GalleryViewEx.this.getLayoutParams();
    // Sliding the offset to plus the width makes increaseOffset step back one image and wrap the
    // offset to 0.
    increaseOffsetTo(lp.width);
    
  }
  
  public synchronized void current()
  {
    increaseOffsetTo(0);
  }
  
  public synchronized void next()
  {
    ViewGroup.LayoutParams lp = GalleryViewEx.this.getLayoutParams();
    increaseOffsetTo(-lp.width);
  }
  
  /**
   * Replaces the queue with 12 evenly spaced targets ending exactly on the goal. For example, from
   * 0 to -600 the step is -50, giving -50, -100 … -550, -600, which is about 240 ms at 20 ms per
   * step. It is called only from the synchronized previous, current and next.
   */
  private void increaseOffsetTo(int _offset){
    double ds = _offset-offset;
    double sum = ds/12;
    offsetList.clear();
    for(int i=1;i<12;i++){
        offsetList.add((int)(offset+i*sum));
    }
    offsetList.add(_offset);
  }
  
  /**
   * Applies a delta and switches images when the offset reaches a full width. The compound
   * assignment truncates the sum to int. Java's % keeps the sign, so with width 600 an offset of
   * -610 moves to the next image and leaves -10.
   */
  public synchronized void increaseOffset(double _increase){
    // A zero delta changes nothing, so it returns before a redraw is forced.
    if(0==_increase)return;
    offset+=_increase;
    boolean needDecode = false;
    ViewGroup.LayoutParams lp = GalleryViewEx.this.getLayoutParams();
    if(offset<=-lp.width){//下一图
      currentImageItem = currentImageItem.next;
      needDecode = true;
    }
    if(offset>=lp.width){//上一图
      currentImageItem = currentImageItem.previous;
      needDecode = true;
    }
    offset%=lp.width;
    if(needDecode){
      // Once currentImageItem has moved, its new neighbours must be decoded and distant bitmaps
      // freed.
      currentImageItem.notifyDecode(this);
    }
    invalidated = true;
  }
  
  /**
   * On release, a drag past half the width finishes the slide and a shorter drag springs back.
   * With width 600, an offset of 350 goes to previous and an offset of -200 returns to 0.
   */
  public void onUp(){
   if(offset>(GalleryViewEx.this.getLayoutParams().width/2)){
     previous();
   }else if(offset<-(GalleryViewEx.this.getLayoutParams().width/2)){
     next();
   }else{
     current();
   }
  }
  
  private void doDraw(Canvas canvas){
    if(null==canvas)return;
    // Takes one snapshot of the offset so all three rectangles agree, even if a scroll changes the
    // field during drawing.
    final int _offset = offset;
    Paint paint = new Paint();
    canvas.drawColor(Color.BLACK);
    ViewGroup.LayoutParams lp = GalleryViewEx.this.getLayoutParams();
    if (currentImageItem.bitmap != null)
    {
      // The bitmap was decoded at the layout size, so the source rectangle covers the whole image.
      canvas.drawBitmap(currentImageItem.bitmap,new Rect(0,0,lp.width,lp.height),new Rect(_offset,0,lp.width+_offset,lp.height), paint);
    }
    if(_offset>0){
      if (currentImageItem.previous.bitmap != null)
      {
        canvas.drawBitmap(currentImageItem.previous.bitmap,new Rect(0,0,lp.width,lp.height),new Rect(_offset-lp.width,0,_offset,lp.height), paint);
      }
    }
    if(_offset<0){
      if (currentImageItem.next.bitmap != null)
      {
        canvas.drawBitmap(currentImageItem.next.bitmap,new Rect(0,0,lp.width,lp.height),new Rect(lp.width+_offset,0,lp.width*2+_offset,lp.height), paint);
      }
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      // An empty item list gives a null ring, and the thread ends without drawing anything.
      currentImageItem = circle = buildImageItemCircle(element);
      if (currentImageItem == null) {
        return;
      }
      currentImageItem.notifyDecode(this);
    }
    catch (Exception e)
    {
      ComponentLogWriter.getLogWriter().log(e);
    }
    while (!this.stopRequested)
    {
      if(invalidated){
        Canvas canvas = null;
        try
        {
          // Locks the holder while the canvas is locked and drawn.
          synchronized (holder)
          {
            canvas = holder.lockCanvas();
            doDraw(canvas);
          }
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
        finally
        {
          // The canvas is posted only if lockCanvas returned one; doDraw ignores a null canvas.
          if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
          }
        }
        invalidated = false;
      }
      
      try
      {
        // Shares the lock with previous, current and next, which rebuild the queue from the UI
        // thread and ChangeThread.
        synchronized (this)
        {
          if(offsetList.size()>0){
            int _offset = offsetList.get(0);
            offsetList.remove(0);
            int inc = _offset-offset;
            if(inc!=0){
              // Passing the difference sends animated steps through the same boundary-crossing
              // logic as finger scrolls.
              increaseOffset(inc);
              invalidated = true;
            }
          }
        }
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
      try
      {
        // Sets a 20 ms frame pace. An interrupt from requestStop cuts the sleep short, so the loop
        // checks stopRequested again at once.
        Thread.sleep(20L);
      }
      catch (InterruptedException e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
    // Frees every bitmap in the ring when the loop exits.
    circle.notifyCleanAll();
  }
  
  public synchronized void requestStop()
  {
    this.stopRequested = true;
    interrupt();
  }

  @Override
  public synchronized void notifyDecodeOver() {
    invalidated = true;
  }
}

private class GestureListener
  implements GestureDetector.OnGestureListener
{
  GestureListener() {}
  
  public boolean onDown(MotionEvent e)
  {
    // Returning true claims the gesture, so the detector keeps delivering scroll and fling events
    // for it.
    return true;
  }
  
  public void onShowPress(MotionEvent e) {}
  
  public boolean onSingleTapUp(MotionEvent e)
  {
    return false;
  }
  
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    try
    {
      // distanceX is the previous x minus the current x, so it is negated to make the images
      // follow the finger. Dragging right raises the offset and reveals the previous image.
      drawThread.increaseOffset(-distanceX);
    }
    catch (Exception e)
    {
      ComponentLogWriter.getLogWriter().log(e);
    }
    return true;
  }
  
  public void onLongPress(MotionEvent e) {}
  
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    float x = Math.abs(velocityX);
    try
    {
      // Only a fling faster than 800 px/s turns the page, and a leftward fling (negative velocity)
      // moves to the next image. Slower flings return false, so onTouchEvent snaps through onUp
      // instead.
      if (x > 800.0F)
      {
        if (velocityX < 0.0F) {
          drawThread.next();
        } else {
          drawThread.previous();
        }
        return true;
      }
    }
    catch (Exception e)
    {
      ComponentLogWriter.getLogWriter().log(e);
      return true;
    }
    return false;
  }
}

public boolean onTouchEvent(MotionEvent e)
{
  // Each touch holds off auto-advance for 30 seconds.
  this.lastTouchTime = new Date();
  // The masked action 1 is ACTION_UP. Snapping is used only when the detector did not handle the
  // release as a fling.
  boolean upEvent = (e.getAction() & 0xFF) == 1;
  boolean gestureResult = this.gesture.onTouchEvent(e);
  if ((upEvent) && (!gestureResult)) {
    drawThread.onUp();
  }
  return gestureResult;
}

private class ImageItem
{
  public int index;
  public String url;
  public Bitmap bitmap;
  public ImageItem next;
  public ImageItem previous;
  /**
   * Display time in milliseconds; buildImageItemCircle overrides it from the item's "len" value.
   */
  public int length = 5000;
  
  private void cleanBitmap()
  {
    if (this.bitmap != null) {
      try
      {
        IPlayerConfig config = GalleryViewEx.this.element.getDataProvider().getPlayerConfig();
        // With image cache mode on, the bitmap reference is kept and the image is neither recycled
        // nor dropped.
        if (!config.isOpenImageCacheModel())
        {
          this.bitmap.recycle();
          this.bitmap = null;
        }
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
  }
  
  private void decodeBitmap(GalleryViewEx.ImageItemObserver observer)
  {
    try
    {
      // Does nothing if the bitmap is already loaded, and notifies the observer only when a decode
      // actually ran.
      if (this.bitmap == null)
      {
        String file = GalleryViewEx.this.element.getDataProvider().getFilePrefix() + this.url;
        ViewGroup.LayoutParams lp = GalleryViewEx.this.getLayoutParams();
        this.bitmap = GalleryViewEx.this.element.getDataProvider().getBitmap(file, lp.width, lp.height);
        if (observer != null) {
          observer.notifyDecodeOver();
        }
      }
    }
    catch (Exception e)
    {
      ComponentLogWriter.getLogWriter().log(e);
    }
  }
  
  public void notifyCleanAll()
  {
    cleanBitmap();
    // Walks the ring once, from the node after this one back around to this one.
    for (ImageItem item = this.next; item != this; item = item.next) {
      item.cleanBitmap();
    }
  }
  
  private void notifyCleanAllButNeighbours()
  {
    // Starts two nodes ahead and stops on reaching this node or either neighbour. In a ring A–E
    // with A current, only C and D are cleaned; with three or fewer items, nothing is cleaned.
    for (ImageItem item = this.next.next; (item != this) && (item != this.next) && (item != this.previous); item = item.next) {
      item.cleanBitmap();
    }
  }
  
  public void notifyDecode(final GalleryViewEx.ImageItemObserver observer)
  {
    // Each call starts a new thread. The current image decodes first so it appears soonest, then
    // the neighbours needed for sliding, and only then are other bitmaps freed.
    new Thread("GalleryViewEx.notifyDecode")
    {
      @Override
      public void run()
      {
        try
        {
          GalleryViewEx.ImageItem.this.decodeBitmap(observer);
          GalleryViewEx.ImageItem.this.next.decodeBitmap(observer);
          GalleryViewEx.ImageItem.this.previous.decodeBitmap(observer);
          GalleryViewEx.ImageItem.this.notifyCleanAllButNeighbours();
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }
    }.start();
  }
}

private class ChangeThread
  extends Thread
{
  private volatile boolean stopRequested = false;
  private volatile boolean paused = false;
  private volatile Date lastChangeTime;
  
  public ChangeThread()
  {
    super("GalleryViewEx.ChangeThread");
    this.lastChangeTime = new Date();
  }
  
  public synchronized void requestStop()
  {
    this.stopRequested = true;
    interrupt();
  }
  
  public synchronized void setPaused(boolean _paused)
  {
    this.paused = _paused;
  }
  
  @Override
  public void run()
  {
    while (!this.stopRequested)
    {
      try
      {
        if (GalleryViewEx.this.currentImageItem != null)
        {
          if (!this.paused)
          {
            // Auto-advance needs 30 seconds without a touch, and then the current item's length
            // since the last change. Because of the one-second poll, a change can come up to about
            // a second late.
            if (new Date().getTime() - GalleryViewEx.this.lastTouchTime.getTime() > 30000L)
            {
              long flag = new Date().getTime() - this.lastChangeTime.getTime();
              if (flag >= GalleryViewEx.this.currentImageItem.length)
              {
                this.lastChangeTime = new Date();
                // A local copy means a concurrent stop() that clears the field cannot cause a null
                // dereference between the check and the call.
                DrawThread thread = drawThread;
                if (thread != null)
                {
                  // next() only queues the slide; currentImageItem switches later on the draw
                  // thread, when the offset reaches minus the width.
                  thread.next();
                  if (GalleryViewEx.this.changeCallback != null) {
                    GalleryViewEx.this.changeCallback.change(GalleryViewEx.this.currentImageItem.index);
                  }
                }
              }
            }
          }
          else {
          	// While paused, the change clock is kept current, so after unpausing the image's full
          	// length must pass again.
          	this.lastChangeTime = new Date();
          }
        }
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
  }
}

private ImageItem buildImageItemCircle(Element element)
{
  // A throwaway head node makes linking uniform; it is dropped when the ring closes. An empty list
  // returns null.
  ImageItem result = new ImageItem();
  ImageItem tmp = result;
  List<ItemData> listData = element.getElementData().getItems();
  for (int i = 0; i < listData.size(); i++)
  {
    ItemData itemData = listData.get(i);
    ImageItem item = new ImageItem();
    item.index = i;
    item.url = itemData.get("src");
    tmp.next = item;
    item.previous = tmp;
    tmp = item;
    if (i == listData.size() - 1)
    {
      // The last item closes the ring onto the first real item. A single item becomes its own next
      // and previous.
      item.next = result.next;
      result.next.previous = item;
    }
    String len = itemData.get("len");
    if (len != null)
    {
      if (!TextUtils.isEmpty(len)) {
        try
        {
          // "len" is in seconds, so "2.5" gives 2500 ms. A value that cannot be parsed is logged,
          // and the default stays.
          item.length = ((int)(Double.parseDouble(len) * 1000.0D));
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }
    }
  }
  return result.next;
}

public void doScreenPrt(Canvas canvas)
{
  // Draws the current bitmap at the origin, ignoring the slide offset.
  if (currentImageItem.bitmap != null) {
    canvas.drawBitmap(currentImageItem.bitmap, 0.0F, 0.0F, new Paint());
  }
}

private class SurfaceHolderCallback
  implements SurfaceHolder.Callback
{
  SurfaceHolderCallback() {}
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
  
  public void surfaceCreated(SurfaceHolder holder)
  {
    GalleryViewEx.this.surfaceOk = true;
    // Starts threads that start() created while the surface did not exist yet.
    if (GalleryViewEx.this.startWhenSurfaceOk) {
      try
      {
        GalleryViewEx.this.changeThread.start();
        GalleryViewEx.this.drawThread.start();
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
  }
  
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    GalleryViewEx.this.surfaceOk = false;
    // Clearing startWhenSurfaceOk means a recreated surface does not restart playback until
    // start() is called again.
    GalleryViewEx.this.startWhenSurfaceOk = false;
    if (GalleryViewEx.this.changeThread != null) {
      try
      {
        GalleryViewEx.this.changeThread.requestStop();
        GalleryViewEx.this.changeThread = null;
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
    if (GalleryViewEx.this.drawThread != null) {
      try
      {
        GalleryViewEx.this.drawThread.requestStop();
        GalleryViewEx.this.drawThread = null;
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
  }
}

/**
 * Implemented by DrawThread so that decode threads can ask for a repaint.
 */
private abstract static interface ImageItemObserver
{
  public abstract void notifyDecodeOver();
}

  public static interface IChangeCallback {
    public void change(final int index);
  }

}
