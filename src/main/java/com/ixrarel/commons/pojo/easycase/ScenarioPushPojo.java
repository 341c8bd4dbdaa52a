/*
 * Carries one scenario submission: its id, coordinates, an event time kept as a string, the steps
 * with their field data, and extra key/value entries.
 */
package com.ixrarel.commons.pojo.easycase;

import com.ixrarel.commons.pojo.share.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenarioPushPojo {

	private String scenarioId;
	/**
	 * lat and lng are 0.0 when never set.
	 */
	private double lat;
	private double lng;
	/**
	 * Maps a key to a list of strings and starts empty; deprecated along with its accessors.
	 */
	@Deprecated
	private Map<String, List<String>> data = new HashMap<>();
	private String eventTime;

	private List<ScenarioStepData> steps = new ArrayList<>();
	private List<ScenarioSupData> supData = new ArrayList<>();

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}

	@Deprecated
	public Map<String, List<String>> getData() {
		return data;
	}

	@Deprecated
	public void setData(Map<String, List<String>> data) {
		this.data = data;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * Formats a non-null date through DateUtils.formatDate into eventTime. A null date sets
	 * eventTime to null and skips the formatter.
	 */
	public void setEventTimeDate(Date eventDate) {
		if( eventDate != null) {
			this.eventTime = DateUtils.formatDate(eventDate);
		} else {
			this.eventTime = null;
		}
	}

	public List<ScenarioStepData> getSteps() {
		return steps;
	}

	public void setSteps(List<ScenarioStepData> steps) {
		this.steps = steps;
	}

	public List<ScenarioSupData> getSupData() {
		return supData;
	}

	/**
	 * Returns this so the call can be chained, unlike the other setters here, which return void.
	 */
	public ScenarioPushPojo setSupData(List<ScenarioSupData> supData) {
		this.supData = supData;
		return this;
	}
}
