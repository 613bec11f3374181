/*
 * Single-method callback that receives an exception so a pluggable logger can record it.
 */
package cn.renleno.www.validate.util;

public interface IValidateLogWriter{
	void log(Exception e);
}
