/*
 * Declares one callback that receives a list of StatisticsBean entries.
 */
package com.galribex.statistics;

import java.util.List;

public interface StatisticsInterface {

	public void onListChange(final List<StatisticsBean> statisticsList);
	
}
