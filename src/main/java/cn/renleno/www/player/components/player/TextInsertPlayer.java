/*
 * Hosts one scrolling-text element view inside a frame layout and forwards play, pause, stop and
 * drawing to it. loadData turns a string or ElementData into an Element that covers this player's
 * own size, adds the inner view and hands it the element. The inner view passes the element on to
 * a TextInsertView, which calls back into this player through layout and into the inner view
 * through change. Each change is logged as a text play record, but only while playing.
 */
package cn.renleno.www.player.components.player;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.renleno.www.constant.enums.ElementType;
import cn.renleno.www.models.base.programdata.ActionData;
import cn.renleno.www.models.base.programdata.ElementData;
import cn.renleno.www.models.base.programdata.ElementDataHelper;
import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.base.util.TextInsertView;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;

public class TextInsertPlayer extends FrameLayout implements TextInsertView.Ilayoutable
{
  /**
   * The single inner element view, created with the player but added as a child only by loadData.
   */
  TextInsert text;

  public TextInsertPlayer(Context context)
  {
    super(context);
    text = new TextInsert(context);
  }

  public void play()
  {
    text.play();
  }

  public void pause()
  {
    text.pause();
  }

  public void stop()
  {
    text.stop();
  }

  /**
   * Each step is caught on its own so a failing stop still lets the child views be removed.
   */
  public void reset()
  {
    try
    {
      text.stop();
    }
    catch (Exception e)
    {
      PlayerLogWriter.getLogWriter().log(e);
    }
    try
    {
      removeAllViews();
    }
    catch (Exception e)
    {
    }
  }

  public void doDraw(Canvas canvas)
  {
    text.doDraw(canvas);
  }

  @Override
  public void layout(final FrameLayout.LayoutParams params)
  {
    // The params are applied through post on the UI thread, so layout may be called from another
    // thread.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        text.setLayoutParams(params);
      }
    });
  }

  public Object loadData(final Object object)
  {
    // Null input returns null; any type other than String or ElementData leaves the data null, and
    // that null is still passed to the element.
    if (object == null)
      return null;
    ElementData data = null;
    if (object instanceof String)
      data = ElementDataHelper.parse((String) object);
    else if (object instanceof ElementData)
      data = (ElementData) object;
    final ElementData p = data;
    // This player must already have layout params; the element takes their width and height and
    // sits at origin 0,0.
    ViewGroup.LayoutParams params = getLayoutParams();
    Element element = new Element();
    element.y = 0;
    element.x = 0;
    element.width = params.width;
    element.height = params.height;
    element.setContext(getContext());
    element.setElementData(p);
    addView(text);
    text.setElement(element);
    return data;
  }

  /**
   * Element text
   * 
   */
  public class TextInsert extends BaseElementView implements TextInsertView.IChangeCallback
  {
    TextInsertView textView;

    /**
     * NONE until the first play; STOPED suppresses drawing.
     */
    State state = State.NONE;

    public TextInsert(Context context)
    {
      super(context);
      textView = new TextInsertView(context, TextInsertPlayer.this);
      addView(textView);
      // Hidden until the first play.
      textView.setVisibility(View.GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
      super.setLayoutParams(params);
      // The text view copies the outer size with its margins cleared, so it fills this view
      // exactly.
      FrameLayout.LayoutParams paramstextview = new FrameLayout.LayoutParams(
          params);
      paramstextview.setMargins(0, 0, 0, 0);
      textView.setLayoutParams(paramstextview);
    }

    @Override
    public void setElement(Element element)
    {
      super.setElement(element);
      textView.setElement(element);
    }

    @Override
    public boolean doAction(ActionData action)
    {
      return false;
    }

    @Override
    public void play()
    {
      setVisibility(View.VISIBLE);
      // A repeated play while already playing leaves the text running; from any other state the
      // text is shown and started.
      if (state != State.PLAYING)
      {
        textView.setVisibility(View.VISIBLE);
        textView.start();
      }
      state = State.PLAYING;
    }

    @Override
    public void pause()
    {
      textView.pause();
      state = State.PAUSED;
    }

    @Override
    public void stop()
    {
      setVisibility(View.GONE);
      textView.stop();
      textView.setVisibility(View.GONE);
      state = State.STOPED;
    }

    @Override
    public void doDraw(Canvas canvas)
    {
      try
      {
        if (state == State.STOPED)
          return;
        textView.doDraw(canvas);
      }
      catch (Exception e)
      {
        PlayerLogWriter.getLogWriter().log(e);
      }
    }

    @Override
    public boolean topMost()
    {
      return false;
    }

    @Override
    public void change(int index)
    {
      // Called with the index of the item now shown; speed and times each default to 1 when absent
      // or not a number.
      ItemData item = element.getElementData().getItems().get(index);
      String content = item.get("content");
      int speed = 1;
      try
      {
        speed = Integer.parseInt(item.get("speed"));
      }
      catch (Exception e)
      {
        PlayerLogWriter.getLogWriter().log(e);
      }
      int times = 1;
      try
      {
        times = Integer.parseInt(item.get("times"));
      }
      catch (Exception e)
      {
        PlayerLogWriter.getLogWriter().log(e);
      }
      // Content over 50 characters is cut to its first 49 for the log record; for example, 60
      // characters logs 49.
      if (content.length() > 50)
        content = content.substring(0, 49);
      // Logged only while playing, so changes during pause or after stop leave no record.
      if (state == State.PLAYING)
        super.sendLog(ElementType.TEXT.toString(), element.getElementData()
            .get("id"), content, speed, times);
    }
  }

  enum State
  {
    NONE, PLAYING, PAUSED, STOPED
  }
}
