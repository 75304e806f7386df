/*
 * One index job: an operation flag, its target object, a record id and a status set by afterBuild.
 */
package com.soltetor.core.common.search;

public interface IndexTask {
	
	static final byte OPT_ADD = 1;
	static final byte OPT_UPDATE = 2;
	static final byte OPT_DELETE = 4;

	byte getOpt();
	
	Searchable object();
	
	void afterBuild(int status);
	
	long getIndexId();
	
	int getStatus();
	
}
