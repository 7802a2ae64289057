package com.galribex.statistics;

/**
 * One entry of the statistics list.
 */
public class StatisticsBean {
}
