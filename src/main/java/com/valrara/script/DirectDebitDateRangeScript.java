/*
 * Builds the date window for direct debit. The window starts at today with the time zeroed and
 * ends the configured number of days later.
 */
package com.valrara.script;

import java.util.Date;
import java.util.Map;

import javax.ejb.Stateless;

import org.cyberix.admin.job.DateRange;
import org.cyberix.admin.util.ArConfig;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.service.script.payment.DateRangeScript;

@Stateless
public class DirectDebitDateRangeScript extends DateRangeScript {        
    
    private static final long serialVersionUID = 4002997458692920232L;

    @Override
    public DateRange computeDateRange(Map<String, Object> methodContext) {

        
        
        // For example, 5 configured days give a range from today at zeroed time to the same time
        // five days later. Zeroing the time first gives both bounds the same time of day.
        int nbDays = ArConfig.getDateValueAfter(); 
        Date today = DateUtils.setTimeToZero(new Date());        
        
        return new DateRange(today, DateUtils.addDaysToDate(today, nbDays));
    }

   
}
