/*
 * Mutable holder for one aggregation record: an epc with its epcParent and two long date values.
 * All access goes through plain getters and setters with no checks.
 */
package com.ixrarel.commons.pojo.easycase;

public class ReadAggregationPojo {

	/**
	 * Stays 0 until set, since no constructor assigns it; the same holds for dateDelete.
	 */
	private long dateAdd;
	private long dateDelete;
	private String epc;
	private String epcParent;

	public long getDateAdd() {
		return dateAdd;
	}

	public void setDateAdd(long dateAdd) {
		this.dateAdd = dateAdd;
	}

	public long getDateDelete() {
		return dateDelete;
	}

	public void setDateDelete(long dateDelete) {
		this.dateDelete = dateDelete;
	}

	public String getEpc() {
		return epc;
	}

	public void setEpc(String epc) {
		this.epc = epc;
	}

	public String getEpcParent() {
		return epcParent;
	}

	public void setEpcParent(String epcParent) {
		this.epcParent = epcParent;
	}
}
