/*
 * Opens a serial port at 9600 baud and starts a background thread that reads card data. The thread
 * turns each read into a hex string with spaces removed and hands ids of six or more characters to
 * the player window's signed method. doSomething creates and starts the thread, and stop ends its
 * loop and closes the port.
 */
package cn.renleno.www.player.service.routines.serialdevice;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.interfaces.IPlayerWindow;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ic卡设备
 *
 */
public class IcCardDevice extends SerialDevice {
		
		private ReadServer readServer;
	
	    @Override
		public void doSomething(String device) throws IOException {
	    	File ff = new File(device);
			// The port is set to 9600 baud; the same SerialPort object is kept by the thread until
			// stop closes it.
			SerialPort sp = new SerialPort(ff, 9600, 0);
			ReadServer readServer = new ReadServer(sp);
			this.readServer = readServer;			
			readServer.start();
			readServer.setDevicePath(device);
		}
	    
	    @Override
	    public void stop(){
	    	if(readServer != null){
	    		// stopThread clears the loop flag and closes the port; the field is then cleared,
	    		// so a second stop does nothing.
	    		readServer.stopThread();
	    		readServer = null;
	    	}
	    }
	    
	    public class ReadServer extends Thread{
			private boolean isRun = true;
			private SerialPort sp = null;
			private String devicePath;
			ReadServer(SerialPort sp){
				this.sp = sp;	
			}
			
			public void setDevicePath(String path){
				devicePath = path;
			}
			
			void stopThread(){
				isRun = false;
				if(sp != null){
					sp.close();
					sp = null;
				}
			}
			
			@Override
			public void run() {
				InputStream is = null;						
				byte[] b ;
				int count = 0;
				while(isRun){
					try {
						is = sp.getInputStream();
						b = new byte[512];
						// read fills at most 512 bytes and only the first size bytes are copied; a
						// size of zero or less leaves midarr null.
						int size = is.read(b);
						byte[] midarr = null;
						if (size > 0) {		
							midarr = new byte[size];						
							for (int i = 0; i < size; i++) {
								midarr[i] = b[i];								
							}						
						}
						
						String hex = ByteArrToHex(midarr);
						
						if(!TextUtils.isEmpty(hex)){
    						
        					// The six-character minimum below is measured on this space-free
        					// string.
        					hex = hex.replace(" ", "");
        					String icId = hex;        					
        					Log.d(tag, "lenth" + hex.length());
        					Log.d("IcControlRoutine1", "card4= "+icId);      					
        					
        					output(devicePath + ": " + icId);

        					// 卡号过短时跳过本次数据
        					if(icId.length() < 6){
        						// continue also skips the 50 ms sleep, so the next read starts at
        						// once.
        						continue;
        					}
        					ApplicationStateManager appManager = (ApplicationStateManager)ManagerProvider.getManager(ManagerProvider.APPMANAGER);
							IPlayerWindow window =  appManager.getPlayerWindow();
							window.signed(icId);

						}
						
						try {
							// Pause 50 ms between reads; an interruption is only printed and the
							// loop goes on.
							Thread.sleep(50);
							count++;
							if(count > 10){   								
								count = 0;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}												
					} catch (Exception e) {
						// Any failure in a pass is shown, printed and logged, and the loop
						// continues while isRun is true.
						output(e.toString());
						e.printStackTrace();
						PlayerLogWriter.getLogWriter().log(e);					
					}
				}
				// is holds the stream from the last pass; closing it is attempted once after the
				// loop exits.
				if(is != null){
					try {
						is.close();
					} catch (Exception e) {
						PlayerLogWriter.getLogWriter().log(e);
					}
				}
			}
		}
}
