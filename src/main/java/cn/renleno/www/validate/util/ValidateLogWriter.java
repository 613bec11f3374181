/*
 * Forwards exceptions to a pluggable IValidateLogWriter kept in a static field, so setting it
 * through any instance, including the lazily created shared one, affects all instances.
 */
package cn.renleno.www.validate.util;

public class ValidateLogWriter {

	private static IValidateLogWriter iLogWriter = null;

	public IValidateLogWriter getILogWriter() {
		return iLogWriter;
	}

	public void setILogWriter(IValidateLogWriter iLogWriter) {
		ValidateLogWriter.iLogWriter = iLogWriter;
	}

	public static ValidateLogWriter logWriter = null;
	
	public static ValidateLogWriter getLogWriter() {
		if (logWriter == null) {
			logWriter = new ValidateLogWriter();
		}
		return logWriter;
	}
	
	public void log(Exception e){
		// With no callback registered the exception is dropped.
		if (iLogWriter != null) {
			iLogWriter.log(e);
		}
	}

}
