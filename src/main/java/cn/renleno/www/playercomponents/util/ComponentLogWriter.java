/*
 * Forwards log calls to one process-wide IComponentLogWriter delegate, and drops them while none
 * is set. setILogWriter stores that delegate. It also registers this instance with the
 * PrintImageLogWriter and SerializationLogWriter singletons, so their logging is routed through
 * here to the same delegate.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.playercomponents.core.IComponentLogWriter;
import cn.renleno.www.serialization.util.ISerializationLogWriter;
import cn.renleno.www.serialization.util.SerializationLogWriter;

import com.brivilin.printimage.util.IPrintImageLogWriter;
import com.brivilin.printimage.util.PrintImageLogWriter;

public class ComponentLogWriter implements IPrintImageLogWriter, ISerializationLogWriter
{
  /**
   * Static, so every instance forwards to the delegate most recently set.
   */
  private static IComponentLogWriter iLogWriter=null;
  public  static ComponentLogWriter logWriter=null;
  
  public static ComponentLogWriter getLogWriter()
  {
    // Lazy creation without locking; concurrent first calls could create two instances, though
    // both share the static delegate.
    if (logWriter==null)
    {
      logWriter=new ComponentLogWriter();
    }
  
    return logWriter;
  }

  public IComponentLogWriter getILogWriter()
  {
    return iLogWriter;
  }

  public void setILogWriter(IComponentLogWriter iw)
  {
    iLogWriter=iw;
    
  	PrintImageLogWriter printImageLogWriter=PrintImageLogWriter.getLogWriter();
    printImageLogWriter.setILogWriter(this);

    SerializationLogWriter logWriter = SerializationLogWriter.getLogWriter();
    logWriter.setILogWriter(this);
  }

  @Override
  public void log(Exception e)
  {
    if (iLogWriter!=null)
    {
    	iLogWriter.log(e);
    }
  }

  @Override
  public void log(String log)
  {
    if (iLogWriter!=null)
    {
    	iLogWriter.log(log);
    }
  }

  public void runLog(String log)
  {
    if (iLogWriter!=null)
    {
    	iLogWriter.runLog(log);
    }
  }
}
