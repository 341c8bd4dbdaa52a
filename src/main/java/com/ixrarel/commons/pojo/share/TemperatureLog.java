package com.ixrarel.commons.pojo.share;

import java.io.Serializable;

/**
 * One entry of TemperatureSerie.temperatures. Serializable because TemperatureSerie is; no member
 * of it is read anywhere in this app.
 */
public class TemperatureLog implements Serializable {
}
