package com.ixrarel.easycaseepc.constants;

import com.ixrarel.commons.pojo.easycase.type.EScenarioFieldType;
import com.ixrarel.commons.pojo.share.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class AppConstants {

    /**
     * Day of the device clock, part of the ACRA key.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Field types that receive codes from the readers.
     */
    public static final Collection<EScenarioFieldType> SCANNING_FIELD_TYPES = Arrays.asList(
            EScenarioFieldType.SCANNING_GS1, EScenarioFieldType.SCANNING_OTHER,
            EScenarioFieldType.SCANNING_MODEL, EScenarioFieldType.QUANTITY);

    /**
     * Event times, as the web service reads them (ISO 8601).
     */
    public static class DateFormats {
        public static String format(Date date) {
            return DateUtils.formatDate(date);
        }
    }
}
