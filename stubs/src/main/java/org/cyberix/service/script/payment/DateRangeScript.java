// Stand-in for the platform class org.cyberix.service.script.payment.DateRangeScript: a script that gives the
// direct-debit job the due-date range of its candidates.
package org.cyberix.service.script.payment;

import java.util.Map;

import org.cyberix.admin.job.DateRange;
import org.cyberix.service.script.Script;

public abstract class DateRangeScript extends Script {

    private static final long serialVersionUID = 1L;

    public abstract DateRange computeDateRange(Map<String, Object> methodContext);
}
