/*
 * Drives a telephone module over one serial port at 115200 baud with a reader thread and a writer
 * thread. The reader turns each read into text and matches it against module status messages. It
 * updates telephony availability in config and forwards call, handset and ICCID events to the
 * player window. The writer sends one instruction at a time, set through setWriteThreadInstruct,
 * and waits on readyEvent before each write. The reader sets that event after each non-empty
 * message and the writer resets it after each write, which paces commands against the module's
 * output.
 */
package cn.renleno.www.player.service.routines.serialdevice;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.utils.thread.ManualResetEvent;
import cn.renleno.www.models.telephone.TelephoneEnum;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TelephoneDevice extends SerialDevice {

	private ReadServer telephoneSerialPortServer;//通信模块 读	
	private WriteThread telephoneSerialPortW;//通信模块 写
        
    /**
     * Starts unset, so the first instruction waits until the module has sent at least one message.
     */
    private ManualResetEvent readyEvent = new ManualResetEvent(false);  
	
	@Override
	public void stop() {
		if(telephoneSerialPortServer != null){
    		// Both threads are stopped, and each closes the shared port it was given.
    		telephoneSerialPortServer.stopTherad();
    		
    	}
		if(telephoneSerialPortW != null){
			telephoneSerialPortW.stopTherad();
		}
	}
	
    @Override
	public void doSomething(String devicePath) throws IOException {
			File ff = new File(devicePath);
			SerialPort sp = new SerialPort(ff, 115200, 0);
			// Reader and writer share this one SerialPort object.
			telephoneSerialPortServer = new ReadServer(sp);
			telephoneSerialPortServer.start();
			
			telephoneSerialPortW = new WriteThread(sp);
			telephoneSerialPortW.start();
	}
	    
    /**
     * 设置待写指令
     * @param str 指令
     */
    public void setWriteThreadInstruct(String str){
		// Ignored before doSomething has run; otherwise setInstruct keeps the instruction only
		// when no write is in progress.
		if(telephoneSerialPortW != null){
			telephoneSerialPortW.setInstruct(str);
		}
	}
    
    
    
    
    
    
    /**
     * Function: 设置串口持续读
     * 作用：读取串口中的数据
     * */
    class ReadServer extends Thread{
		private boolean isRun = true;
		private SerialPort sp = null;		
		//为true接听手柄
		private boolean hksOn = false;
		private IPlayerWindow window;
		ReadServer(SerialPort sp){
			this.sp = sp;		
			
			ApplicationStateManager appManager =  (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);
			// window is fetched once here; if it is null, the event branches below do nothing.
			window = appManager.getPlayerWindow();
		}
	
		
		void stopTherad(){
			isRun = false;
			hksOn = false;
			if(sp != null){
				sp.close();
				sp = null;
			}
		}
		
		@Override
		public void run() {
			InputStream is = null;
			byte[] b;
			while(isRun){
				try {
					
					is = sp.getInputStream();
					
				    b = new byte[512];
					int size = is.read(b);
					byte[] midarr = null;
					if (size > 0) {		
						midarr = new byte[size];
						for (int i = 0; i < size; i++) {
							midarr[i] = b[i];					
						}
						
					}
										
					// Messages are matched per read, so each equals check needs the whole status
					// text with its CRLF ending in one chunk; the dialing reply, for example, must
					// arrive together with its OK.
					String mid = ByteArrToTxtStr(midarr);
					if(!TextUtils.isEmpty(mid)){
						Log.d(tag, "median=" + mid);
						output("TelephoneRead=" + mid);
						if(mid.equals("+SIM:REG\r\n")){
							// Registration marks telephony usable; boot, power-on and SIM insert
							// or remove reports mark it unusable until the next registration.
							config.setTelephoneCan(true);
						}else if(mid.equals("+POWER:BOOTING\r\n")
								||mid.equals("+SIM:IN\r\n")
								||mid.equals("+SIM:OUT\r\n")
								||mid.equals("+POWER:ON\r\n")){
							
							config.setTelephoneCan(false);														
						}		
												
						else if(mid.equals("+CALL STATUS:DIALING\r\nOK\r\n")
								||(mid.contains("+CALL STATUS:CALL BEGIN\r\n"))
								||mid.equals("+CALL STATUS:DIAL SUCCESS\r\n")){
							if(window != null){								
								window.TelephoneMedian(TelephoneEnum.CALL_SUCCESS,mid);
								window.defaultCallMediaStop();
							}
						}else if(mid.contains("+CALL STATUS:CALL END,")){
							if(window != null){
								window.TelephoneMedian(TelephoneEnum.CALL_END,mid);
								window.defaultCallMediaStop();							
							}
						}else if(mid.contains("+CALL STATUS:CALL IN,")){
							if(window != null){
								window.TelephoneMedian(TelephoneEnum.CALL_IN,mid);
								// hksOn is true here only if the previous message was +HKS:ON,
								// since every other message clears it below.
								window.defaultCallMediaPlayer(hksOn);
							}
						}else if(mid.equals("+HKS:OFF\r\n")){
							if(window != null){
								window.TelephoneMedian(TelephoneEnum.HKS_OFF,mid);
								window.defaultCallMediaStop();
							}
						}else if(mid.equals("+HKS:ON\r\n")){
							if(window != null){
								// The continue that follows skips both the clear at the end of
								// this pass and the 50 ms sleep, so hksOn survives only until the
								// next message.
								hksOn = true;
								window.TelephoneMedian(TelephoneEnum.HKS_ON,mid);
								window.defaultCallMediaStop();																		
								// 保持手柄接听状态，直接读取下一条
								readyEvent.set();
								continue;
							}																				
						}else if(mid.equals("OK\r\n")){
							if(window != null){
								window.TelephoneMedian(TelephoneEnum.OK,mid);
							}
						}
						else if(mid.contains("+CCID:")){
							if(window != null){
								window.TelephoneMedian(TelephoneEnum.CCID,mid);															
							}
						}
												
						if(hksOn){
							hksOn = false;
						}										
						// Any non-empty message, recognised or not, releases a writer waiting on
						// readyEvent.
						readyEvent.set();
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					output(e.toString());
					e.printStackTrace();
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
					PlayerLogWriter.getLogWriter().log(e);
				}
			}
		}
	}
    
	/**
	 * 串口持续写
	 * */
    class WriteThread extends Thread{
		private SerialPort sp = null;
		private boolean isRun = true;
		private String instruct = null;
		/**
		 * canW is false while an instruction is being sent, so setInstruct calls during that time
		 * are dropped.
		 */
		private boolean canW = true;
		WriteThread(SerialPort sp){
			try {
				this.sp = sp;
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		void setInstruct(String instruct){
			isRun = true;
			if(canW){
				this.instruct = instruct;
			}
		}
		
		void stopTherad(){
			isRun = false;
			canW = true;
			if(sp != null){
				sp.close();
				sp = null;
			}
		}
		
		@Override
		public void run() {
			if(sp != null){
				OutputStream os =null;
				while(isRun){
					// Polls instruct with no pause until one is set.
					if(!TextUtils.isEmpty(instruct)){
						canW = false;
                            
							try {
								// Blocks until the reader has seen a message since the last write.
								readyEvent.waitOne();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
																																							
						os = sp.getOutputStream();
						try {
							Log.e(tag, instruct);
							output("TelephoneWrite=" + instruct);
							// The instruction is encoded with the default charset and sent as
							// given, with no line ending added.
							byte[] bWrite = instruct.getBytes();
							os.write(bWrite, 0, bWrite.length);					
                            	try {
									// Reset after writing, so the next instruction waits for the
									// next message the reader sees.
									readyEvent.reset();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						} catch (IOException e) {
							e.printStackTrace();						
						}	
						// Clearing instruct and then canW lets the next setInstruct store a new
						// instruction.
						instruct = "";
						canW = true;
					}
					
				}
				// os holds the port's output stream from the last write, if there was one.
				if(os != null){
					try {
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
