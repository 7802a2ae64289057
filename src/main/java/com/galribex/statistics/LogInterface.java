/*
 * Declares one callback that receives a log as a StringBuilder.
 */
package com.galribex.statistics;

public interface LogInterface {

	public void onLogChange(final StringBuilder log);

}
