/*
 * One maps entry: start and end address strings and its path.
 */
package com.misarel.everisk.checkers.inject.impl;

/*
 * 功能：/proc/self/maps 中的一条映射记录
 */
class proc_maps_item {
	public String start_addr;
	public String end_addr;
	public String path;
}
