/*
 * Groups one read result into four lists: master data, events, and aggregation records split into
 * parents and children, both held as ReadAggregationPojo.
 */
package com.ixrarel.commons.pojo.easycase;

import java.util.ArrayList;
import java.util.List;

public class ReadDataPojo {

	/**
	 * Each list starts as an empty ArrayList, so getters return non-null until a setter stores
	 * null. Getters hand back the live list and setters keep the passed reference, so adding to a
	 * returned list changes this object.
	 */
	private List<ReadMasterDataPojo> masterData = new ArrayList<>();
	private List<ReadEventPojo> events = new ArrayList<>();
	private List<ReadAggregationPojo> aggregationsParents = new ArrayList<>();
	private List<ReadAggregationPojo> aggregationsChildren = new ArrayList<>();

	public List<ReadMasterDataPojo> getMasterData() {
		return masterData;
	}

	public void setMasterData(List<ReadMasterDataPojo> masterData) {
		this.masterData = masterData;
	}

	public List<ReadEventPojo> getEvents() {
		return events;
	}

	public void setEvents(List<ReadEventPojo> events) {
		this.events = events;
	}

	public List<ReadAggregationPojo> getAggregationsParents() {
		return aggregationsParents;
	}

	public void setAggregationsParents(List<ReadAggregationPojo> aggregationsParents) {
		this.aggregationsParents = aggregationsParents;
	}

	public List<ReadAggregationPojo> getAggregationsChildren() {
		return aggregationsChildren;
	}

	public void setAggregationsChildren(List<ReadAggregationPojo> aggregationsChildren) {
		this.aggregationsChildren = aggregationsChildren;
	}
}
