/*
 * Shows the pages of an element's converted documents on a transparent surface: each item names a
 * directory of numbered images, all pages are joined into one circular doubly linked ring, and the
 * view steps through it. DrawThread builds the ring, then every 20 ms redraws, plays transition
 * animations and applies queued scroll offsets; ChangeThread checks once a second whether the
 * current page's interval has run out and starts the animation to the next page; DecodeThread
 * loads the current page and its two neighbours and frees the rest. Touch drags pages vertically
 * and snaps on release, suspending automatic change for 30 seconds.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DocView
  extends SurfaceView
{
  private SurfaceHolder holder;
  private DrawThread drawThread;
  private DecodeThread task;
  private ChangeThread changeThread;
  private ImageItem currentImageItem;
  private GestureDetector gesture;
  private Element element;
  /**
   * start sets startWhenSurfaceOk when the surface is not ready yet, and surfaceCreated then
   * starts the threads; surfaceDestroyed clears both flags.
   */
  private boolean surfaceOk = false;
  private boolean startWhenSurfaceOk = false;
  /**
   * Epoch 0 means no touch yet, so inTouching is false until the first event.
   */
  private Date lastTouchTime = new Date(0);
  private IChangeCallback changeCallback;

  public DocView(Context context)
  {
    super(context);
    this.currentImageItem = null;

    this.holder = getHolder();
    this.holder.addCallback(new SurfaceHolderCallback());

    this.gesture = new GestureDetector(context, new GestureListener());
  }

  public void setElement(Element element)
  {
    this.element = element;
    this.setZOrderOnTop(true);
    this.holder.setFormat(-3);
  }


  public void setChangeCallback(IChangeCallback callback)
  {
    this.changeCallback = callback;
  }

  /**
   * Threads are created only when null; if both already exist (after pause) they are resumed
   * rather than started again, since a Java Thread can be started only once.
   */
  public void start()
  {
    lastTouchTime = new Date(0);

    boolean isStart = false;
    if (this.changeThread == null)
    {
      this.changeThread = new ChangeThread();
      isStart = true;
    }

    if (this.drawThread == null)
    {
      this.drawThread = new DrawThread();
      isStart = true;
    }

    if (surfaceOk)
    {
      if (isStart)
      {
        this.changeThread.start();
        this.drawThread.start();
      }
      else
      {
        this.changeThread.setPaused(false);
        this.drawThread.setPaused(false);
      }
    }
    else
    {
      startWhenSurfaceOk = true;
    }
  }

  public void pause()
  {
    if (this.changeThread != null)
    {
      this.changeThread.setPaused(true);
      this.drawThread.setPaused(true);
    }
  }

  /**
   * Fields are nulled because a stopped thread cannot restart; the next start builds new ones, and
   * DrawThread frees the page ring when its loop ends.
   */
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

  public boolean onTouchEvent(MotionEvent event)
  {
    // Any touch event refreshes this, holding off ChangeThread and cancelling DrawThread's running
    // animation for the next 30 seconds.
    lastTouchTime = new Date();

    // On release, the pending drag offset is snapped before the gesture detector sees the event.
    boolean end = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
    if (end && this.drawThread != null)
    {
      this.drawThread.onUp();
    }
    boolean result = this.gesture.onTouchEvent(event);
    return result;
  }

  private boolean inTouching()
  {
    return new Date().getTime() - lastTouchTime.getTime() < 30000;
  }

  private ImageItem buildImageItemCircle(Element element)
  {
    // header is a sentinel that only anchors the first page; the result is header.next, or null
    // when no item has any matching files.
    ImageItem header = new ImageItem();
    ImageItem current = header;

    List<ItemData> items = element.getElementData().getItems();
    for (int i = 0; i < items.size(); i++)
    {
      ItemData data = items.get(i);
      String dir = element.getDataProvider().getFilePrefix() + data.get("src") + ".convert";

      String[] files = new File(dir).list(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          // Matched case-insensitively; names like "12.png" or "3.JPG" are accepted.
          Pattern p = Pattern.compile("[0-9]*.[png|jpg|bmp|gif]+", Pattern.CASE_INSENSITIVE);
          if(p.matcher(filename).matches())
          {
            return true;
          }
          else
          {
            return false;
          }
        }
      });
      // list returns null when the directory is missing or unreadable, and that item then adds no
      // pages.
      if (files == null)
      {
        continue;
      }
      // Names sort by their page number, so "2.png" comes before "10.png".
      Arrays.sort(files, new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
          String na = a.replaceFirst("^0*([0-9]*).*$", "$1");
          String nb = b.replaceFirst("^0*([0-9]*).*$", "$1");
          // Leading zeros are stripped, then shorter numbers sort first; with equal numbers the
          // full name decides, so "007.png" comes before "7.jpg".
          int c = na.length() != nb.length() ? na.length() - nb.length() : na.compareTo(nb);
          return c != 0 ? c : a.compareTo(b);
        }
      });

      int postion =0;
      for (String file : files)
      {
        ImageItem item = new ImageItem();
        // index is the item's place in the element data and imgpostion the page's place within
        // that item, starting at 0; ChangeThread uses both to report item changes.
        item.index = i;
        item.imgpostion = postion;
        item.url = dir + '/' + file;
        String len = data.get("interval");
        if (len != null && !TextUtils.isEmpty(len))
        {
          try
          {
            // The interval is in seconds, so "2.5" gives 2500 ms; an unparsable value is logged
            // and the page keeps the 5000 ms default.
            item.length = (int)(Double.parseDouble(len) * 1000);
          }
          catch (Exception e)
          {
            ComponentLogWriter.getLogWriter().log(e);
          }
        }
        item.animation = data.get("animation");

        current.next = item;
        item.previous = current;

        current = item;
        postion++;
      }

      // Close the list into a ring after each item's pages, so a last item without pages
      // still leaves it closed
      if (current != header)
      {
        // With a single page in total, that node ends up as its own next and previous.
        current.next = header.next;
        header.next.previous = current;
      }
    }

    return header.next;
  }

  /**
   * currentImageItem must be non-null; only an already decoded bitmap is drawn, at the top-left
   * corner.
   */
  public void doScreenPrt(Canvas canvas)
  {
    if (currentImageItem.bitmap != null)
    {
      canvas.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
    }
  }

  public interface IChangeCallback
  {
    void change(int index);
  }

  private class ImageItem
  {
    public String url;
    public Bitmap bitmap;
    public ImageItem previous;
    public ImageItem next;
    public int length = 5000;
    public String animation;
    public int index;
    public int imgpostion;

    public ImageItem()
    {
    }

    private void decodeBitmap()
    {
      try
      {
        // Decodes only when there is no usable bitmap, at the view's layout size, then marks
        // DrawThread invalidated so the new image appears on the next frame.
        if (bitmap == null ||
                (bitmap != null && bitmap.isRecycled()))
        {
          ViewGroup.LayoutParams params = getLayoutParams();
          Bitmap bmp = element.getDataProvider().getBitmap(url, params.width, params.height);
          this.bitmap = bmp;
          if (drawThread != null)
          {
            drawThread.notifyDecodeOver();
          }
        }
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }

    private void cleanBitmap()
    {
      if (bitmap != null)
      {
        try
        {
          IPlayerConfig config = element.getDataProvider().getPlayerConfig();
          // With the image cache model on, the bitmap is kept and stays referenced by the item.
          if (!config.isOpenImageCacheModel())
          {
            bitmap.recycle();
            bitmap = null;
          }
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }
    }

    public void cleanAndDestroy()
    {
      Log.d(this.getClass().getName(), "cleanAndDestroy");
      cleanBitmap();
      ImageItem temp;
      // Walks the closed ring from next back to this, freeing and unlinking each node; it relies
      // on the ring being unbroken, since a null next would end in an exception.
      ImageItem item = next;
      while (item != this)
      {
        item.cleanBitmap();

        temp = item;
        item = item.next;
        temp.next = null;
        temp.previous = null;
      }

      previous = null;
      next = null;
    }

    private void notifyCleanAllButNeighbours()
    {
      // Starting at next.next skips the neighbours in small rings; e.g. in a ring of three,
      // next.next is previous, which is skipped, and the loop stops on reaching this.
      for (ImageItem item = next.next; item != this; item = item.next)
      {
        if (item == next)
          continue;
        if (item == previous)
          continue;
        if (item == this)
          continue;

        item.cleanBitmap();
      }
    }

    /**
     * The decode works on currentImageItem at run time, not necessarily this node; interrupting
     * the older thread makes it stop at its next check, so only the newest request decodes all
     * three pages.
     */
    public void notifyDecode()
    {
      if (task != null)
      {
        task.requestStop();
      }

      task = new DecodeThread();
      task.start();
    }
  }

  private class ChangeThread extends Thread
  {
    private boolean stopRequested = false;
    private boolean paused = false;

    /**
     * Time of the last automatic change, or of the last check while paused, so that resuming
     * grants a full interval.
     */
    private Date lastChangeTime = new Date();

    public ChangeThread()
    {
      super("DocView.ChangeThread");

      this.lastChangeTime = new Date();
    }

    public synchronized void requestStop()
    {
      stopRequested = true;
      interrupt();
    }

    public synchronized void setPaused(boolean paused)
    {
      this.paused = paused;
    }

    public void run()
    {
      while (!stopRequested)
      {
        try
        {

          if (currentImageItem != null)
          {
            if (!paused)
            {
              if (!inTouching())
              {

                // Elapsed milliseconds; with 1-second polling a 5000 ms page changes about 5 to 6
                // seconds after the last change.
                long seconds = new Date().getTime() - lastChangeTime.getTime();
                if (seconds >= currentImageItem.length)
                {
                  lastChangeTime = new Date();
                  ViewGroup.LayoutParams params = getLayoutParams();
                  // Only the animation is started here; DrawThread moves currentImageItem to next
                  // when the animation reports it has ended.
                  drawThread.offset = 0;
                  drawThread.setAnimation(Animations.getAnimation(currentImageItem.animation, params.width, params.height, currentImageItem.bitmap, currentImageItem.next.bitmap, 20));

                  if (changeCallback != null)
                  {
                    // A next page at position 0 means the current item's last page is ending, so
                    // the finishing item's index is reported.
                    if (currentImageItem.next.imgpostion == 0)
                    {
                      changeCallback.change(currentImageItem.index);
                    }
                  }
                }
              }
            }
            else
            {
              lastChangeTime = new Date();
            }
          }
          Thread.sleep(1000);
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
          // Any exception, including the interrupt from requestStop during sleep, ends the thread.
          break;
        }
      }
    }
  }

  private class DecodeThread extends Thread
  {
    public DecodeThread()
    {
    }

    public void requestStop()
    {
      interrupt();
    }

    public void run()
    {

      // Low priority keeps decoding from competing with the 20 ms draw loop.
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      try
      {
        if (currentImageItem != null)
        {
          currentImageItem.decodeBitmap();

          // interrupted also clears the flag; a newer notifyDecode interrupts this thread so the
          // rest of the work is dropped.
          if (Thread.interrupted())
          {
            return;
          }

          currentImageItem.previous.decodeBitmap();

          if (Thread.interrupted())
          {
            return;
          }

          currentImageItem.next.decodeBitmap();

          if (Thread.interrupted())
          {
            return;
          }

          currentImageItem.notifyCleanAllButNeighbours();

        }
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }
    }
  }

  private class DrawThread extends Thread
  {

    private Animations.IAnimation animation;
    private boolean stopRequested = false;
    /**
     * Vertical shift of the current page in pixels: positive reveals the previous page above,
     * negative the next page below; increaseOffset keeps it within (-height, height).
     */
    private int offset = 0;
    /**
     * Queue of target offsets, one consumed per frame, that animates a snap.
     */
    private List<Integer> offsetList = new ArrayList<Integer>();
    private boolean invalidated = true;
    private boolean paused = false;

    public DrawThread()
    {
      super("DocView.DrawThread");
    }

    public void setAnimation(Animations.IAnimation animation)
    {
      this.animation = animation;
    }

    public synchronized void setPaused(boolean paused)
    {
      this.paused = paused;
    }

    public synchronized void previous()
    {
      int height = getLayoutParams().height;
      increaseOffsetTo(height);
    }

    public synchronized void current()
    {
      increaseOffsetTo(0);
    }

    public synchronized void next()
    {
      int height = getLayoutParams().height;
      increaseOffsetTo(-height);
    }

    public void increaseOffsetTo(int toOffset)
    {
      // Splits the distance into 12 equal steps, replacing any pending ones; e.g. from 0 to -600
      // the queue is -50, -100 ... -550, -600, about 240 ms at 20 ms per frame.
      double d = (toOffset - offset) / 12.0d;
      offsetList.clear();
      for (int i = 1; i < 12; i++)
      {
        offsetList.add((int)(offset + i * d));
      }
      offsetList.add(toOffset);
    }

    public void increaseOffset(double increase)
    {
      if (0 == increase)
      {
        return;
      }

      // Compound assignment truncates the double back to int, so an increase of -2.7 from 0 gives
      // -2.
      offset += increase;
      boolean notifyDecode = false;

      int height = getLayoutParams().height;
      if (offset <= -height)
      {
        currentImageItem = currentImageItem.next;
        notifyDecode = true;
      }
      if (offset >= height)
      {
        currentImageItem = currentImageItem.previous;
        notifyDecode = true;
      }
      // Crossing a full height moves to the neighbour and rebases the offset; e.g. with height
      // 600, -580 plus -40 is -620, the next page becomes current and the offset becomes -20.
      offset %= height;

      if (notifyDecode)
      {
        currentImageItem.notifyDecode();
      }

      invalidated = true;
    }

    public void onUp()
    {
      // Compares against half the layout width: past it the neighbour is snapped in fully,
      // otherwise the page returns to 0.
      if (offset > getLayoutParams().width / 2)
      {
        previous();
      }
      else if (offset < -getLayoutParams().width / 2)
      {
        next();
      }
      else
      {
        current();
      }
    }

    private void doDraw(Canvas canvas)
    {
      if (canvas == null)
      {
        return;
      }

      if (currentImageItem == null)
      {
        return;
      }

      int offset = this.offset;
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setDither(true);
      p.setFilterBitmap(true);

      ViewGroup.LayoutParams params = getLayoutParams();

      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      if (currentImageItem.bitmap != null)
      {
        // Each bitmap's top-left region of view size is drawn shifted by offset; a neighbour fills
        // the gap above or below.
        canvas.drawBitmap(currentImageItem.bitmap,
                new Rect(0, 0, params.width, params.height),
                new Rect(0, offset, params.width, params.height + offset), p);
      }

      if (offset > 0)
      {
        if (currentImageItem.previous.bitmap != null)
        {
          canvas.drawBitmap(currentImageItem.previous.bitmap,
                  new Rect(0, 0, params.width, params.height),
                  new Rect(0, offset - params.height, params.width, offset), p);
        }
      }

      if (offset < 0)
      {
        if (currentImageItem.next.bitmap != null)
        {
          canvas.drawBitmap(currentImageItem.next.bitmap,
                  new Rect(0, 0, params.width, params.height),
                  new Rect(0, offset + params.height, params.width, offset + 2 * params.height), p);
        }
      }
    }

    public void run()
    {
      try
      {
        // The ring is built here, off the UI thread; with no pages the callback gets -1 and the
        // thread ends before its loop.
        currentImageItem = buildImageItemCircle(element);
        if (currentImageItem == null)
        {
          if (changeCallback != null)
          {
            changeCallback.change(-1);
          }
          return;
        }

        currentImageItem.notifyDecode();
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }

      while (!stopRequested)
      {
        if (!paused)
        {
          // Touch cancels an automatic transition so dragging is not overridden.
          if (inTouching())
          {
            setAnimation(null);
          }

          if (invalidated)
          {
            Canvas canvas = null;
            try
            {
              synchronized (holder)
              {
                // lockCanvas may return null when the surface is gone; doDraw ignores null and
                // only a locked canvas is posted back.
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
              if (canvas != null)
              {
                holder.unlockCanvasAndPost(canvas);
              }
            }

            invalidated = false;
          }

          if (animation != null)
          {
            Canvas canvas = null;

            try
            {
              synchronized (holder)
              {
                canvas = holder.lockCanvas();
                animation.draw(canvas);
              }
            }
            catch (Exception e)
            {
              ComponentLogWriter.getLogWriter().log(e);
            }
            finally
            {
              if (canvas != null)
              {
                holder.unlockCanvasAndPost(canvas);
              }
            }

            try
            {
              // When the animation has no further frames the current page becomes the next one and
              // its neighbours are decoded.
              if (!animation.next())
              {
                setAnimation(null);
                currentImageItem = currentImageItem.next;
                currentImageItem.notifyDecode();
              }
            }
            catch (Exception e)
            {
              ComponentLogWriter.getLogWriter().log(e);
            }
          }

          try
          {
            if (offsetList.size() > 0)
            {
              // One queued step per 20 ms frame; the difference from the current offset goes
              // through increaseOffset so page switches happen as during a drag.
              int offset = offsetList.get(0);
              offsetList.remove(0);
              int increase = offset - this.offset;
              if (increase != 0)
              {
                increaseOffset(increase);
                invalidated = true;
              }
            }
          }
          catch (Exception e)
          {
            ComponentLogWriter.getLogWriter().log(e);
          }
        }

        try
        {
          Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
          // requestStop interrupts the sleep, ending the loop; the pages are then freed below.
          ComponentLogWriter.getLogWriter().log(e);
          break;
        }
      }

      if (currentImageItem != null)
      {
        currentImageItem.cleanAndDestroy();
        currentImageItem = null;
      }
    }

    public synchronized void requestStop()
    {
      stopRequested = true;
      interrupt();
    }

    public void notifyDecodeOver()
    {
      invalidated = true;
    }
  }

  private class GestureListener implements GestureDetector.OnGestureListener
  {
    @Override
    public boolean onDown(MotionEvent e)
    {
      return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      try
      {
        // distanceY is the previous minus the current y, so negating it moves the page with the
        // finger; with the thread stopped, the null access is caught and logged.
        drawThread.increaseOffset(-distanceY);
      }
      catch (Exception e)
      {
        ComponentLogWriter.getLogWriter().log(e);
      }

      return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      return false;
    }
  }

  private class SurfaceHolderCallback implements SurfaceHolder.Callback
  {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
      // Starts threads that start() created before the surface existed.
      surfaceOk = true;
      if (startWhenSurfaceOk)
      {
        try
        {
          changeThread.start();
          drawThread.start();
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      // Stops and drops both threads so the next start creates new ones once the surface returns.
      surfaceOk = false;
      startWhenSurfaceOk = false;

      if (changeThread != null)
      {
        try
        {
          changeThread.requestStop();
          changeThread = null;
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }

      if (drawThread != null)
      {
        try
        {
          drawThread.requestStop();
          drawThread = null;
        }
        catch (Exception e)
        {
          ComponentLogWriter.getLogWriter().log(e);
        }
      }
    }
  }
}
