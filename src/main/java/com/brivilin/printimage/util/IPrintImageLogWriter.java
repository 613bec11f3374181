/*
 * Receives the exceptions and messages that PrintImageLogWriter forwards.
 */
package com.brivilin.printimage.util;

public interface IPrintImageLogWriter {
	public void log(Exception e);
	public void log(String s);
}
