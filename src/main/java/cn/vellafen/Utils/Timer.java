/*
 * Provides a timeout flag that turns true once the configured number of milliseconds has passed.
 * run busy-waits on the caller's thread, while start does the same wait on a new thread so other
 * code can poll timeOut; setTimOut ends either wait early.
 */
package cn.vellafen.Utils;

public class Timer
{
	private long timeOutMs = 0;
    /**
     * Volatile so that the flag set by start's background thread is seen by threads polling
     * timeOut. Nothing resets it, so after one timeout both run and start return at once.
     */
    private volatile boolean bTimeOut = false;
	public Timer()
	{
        this.timeOutMs = 0;
        this.bTimeOut = false;
	}
	public Timer(long timeOutMs)
    {
        this.timeOutMs = timeOutMs;
        this.bTimeOut = false;
    }
	public void setTimeOutMs(long timeOutMs)
	{
		this.timeOutMs = timeOutMs;
	}
	public long getTimeOutMs()
	{
		return this.timeOutMs;
	}
	public void setTimOut()
	{
		this.bTimeOut = true;
	}
    public void run()
    {
    	long current = System.currentTimeMillis();
        while (!timeOut())
        {
            if (System.currentTimeMillis() - current >= getTimeOutMs())
            {
                setTimOut();
                break;
            }
        }
    }

    public void start()
    {
    	final Timer timer = this;
    	
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long current = System.currentTimeMillis();
		        while (!timer.timeOut())
		        {
		            if (System.currentTimeMillis() - current >= timer.getTimeOutMs())
		            {
		            	timer.setTimOut();
		                break;
		            }
		        }
			}
		});
    	
    	thread.start();
        
    }
    
    public boolean timeOut()
    {
    	return this.bTimeOut; 
    }
}
