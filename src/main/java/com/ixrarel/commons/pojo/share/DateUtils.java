/*
 * Converts between Date values and ISO 8601 text through two shared formatters: one for the full
 * millisecond timestamp with offset, and one for the zone offset alone. It also turns a Date into
 * an XMLGregorianCalendar.
 */
package com.ixrarel.commons.pojo.share;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import com.ixrarel.commons.pojo.share.constant.Constants;

public class DateUtils {

    /**
     * SimpleDateFormat holds mutable state while parsing or formatting, so every method that uses
     * these two fields is static synchronized and locks on the class.
     */
    private static SimpleDateFormat SDF_ISO_8601 = new SimpleDateFormat(Constants.ISO_FORMAT_8601);
    /**
     * With pattern XXX, a zero offset formats as Z and other offsets as, for example, +02:00.
     */
    private static SimpleDateFormat SDF_ISO_8601_TZO = new SimpleDateFormat("XXX");

    public static XMLGregorianCalendar getDateTime(final Date datetime) {
        GregorianCalendar gregorianCalender = new GregorianCalendar();
        gregorianCalender.setTime(datetime);
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalender);
        } catch (DatatypeConfigurationException e) {
            // When no DatatypeFactory can be created, the trace is printed and callers receive
            // null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    public synchronized static Date getDate(String text) throws ParseException {
        return SDF_ISO_8601.parse(text);
    }

    public synchronized static Date getTZO(String text) throws ParseException {
        return SDF_ISO_8601_TZO.parse(text);
    }

    public synchronized static String formatDate(Date date) {
        return SDF_ISO_8601.format(date);
    }

    public synchronized static String formatTZO(Date date) {
        return SDF_ISO_8601_TZO.format(date);
    }

    public synchronized static Date getDateSilent(String text) {
        try {
            return SDF_ISO_8601.parse(text);
        } catch (ParseException e) {
            // Wraps the checked ParseException in an unchecked one, so callers need no throws
            // clause but still fail on bad text.
            throw new RuntimeException(e);
        }
    }

}
