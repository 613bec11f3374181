/*
 * Lazily created shared logger that forwards exceptions and strings to one static
 * IPrintImageLogWriter; until setILogWriter installs one, log calls do nothing.
 */
package com.brivilin.printimage.util;

public class PrintImageLogWriter {

	private static IPrintImageLogWriter iLogWriter = null;	
	public static PrintImageLogWriter logWriter = null;
	public IPrintImageLogWriter getILogWriter() {
		return iLogWriter;
	}

	public void setILogWriter(IPrintImageLogWriter iLogWriter) {
		// The field is static, so setting it through any instance affects all instances.
		PrintImageLogWriter.iLogWriter = iLogWriter;
	}	
	
	public static PrintImageLogWriter getLogWriter() {
		if(logWriter == null){
			logWriter = new PrintImageLogWriter();
		}
		return logWriter;
	}	

	public void log(Exception e) {
		if(iLogWriter != null)
			iLogWriter.log(e);
	}
	
	public void log(String s) {
		if(iLogWriter != null)
			iLogWriter.log(s);
	}	
}
