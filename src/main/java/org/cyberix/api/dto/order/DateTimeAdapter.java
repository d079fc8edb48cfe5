/*
 * Converts in both directions between XML text and Date values using DateUtils with
 * DATE_TIME_PATTERN, so any field bound with it reads and writes a single text format.
 */
package org.cyberix.api.dto.order;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.cyberix.api.commons.DateUtils;

/**
 * Package-private, so only classes in this package can name it in an adapter annotation.
 */
class DateTimeAdapter extends XmlAdapter<String, Date> {
    @Override
    public Date unmarshal(String xml) {
        return DateUtils.parseDateWithPattern(xml, DateUtils.DATE_TIME_PATTERN);
    }

    @Override
    public String marshal(Date date) {
        return DateUtils.formatDateWithPattern(date, DateUtils.DATE_TIME_PATTERN);
    }
}
