/*
 * Plain holder for one index job built from an indexrecord row. The two-argument constructor
 * leaves the object null and opt 0 until setObj and setOpt are called. afterBuild only overwrites
 * status with the value the builder reports.
 */
package com.soltetor.core.common.search;

public class SimpleIndexTask implements IndexTask {
	private Searchable obj;
	private byte opt;
	private int status;
	private long indexrecordId;

	public SimpleIndexTask(long indexrecordId, int status) {
		this.indexrecordId = indexrecordId;
		this.status = status;
	}

	public SimpleIndexTask(Searchable object, byte opt, int status, long indexrecordId) {
		this.obj = object;
		this.opt = opt;
		this.status = status;
		this.indexrecordId = indexrecordId;
	}

	public void setObj(Searchable obj) {
		this.obj = obj;
	}

	public void setOpt(byte opt) {
		this.opt = opt;
	}

	public long getIndexId() {
		return this.indexrecordId;
	}

	public byte getOpt() {
		return opt;
	}

	public Searchable object() {
		return obj;
	}

	public void afterBuild(int status) {
			this.status = status;
	}

	public int getStatus(){
		return status;
	}

}
