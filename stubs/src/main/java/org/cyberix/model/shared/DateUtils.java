// Stand-in for the platform class org.cyberix.model.shared.DateUtils: periods that overlap, resolved by priority.
package org.cyberix.model.shared;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.cyberix.model.DatePeriod;

public class DateUtils {

    /** A period with a priority (the lower the stronger; numbers compared as numbers) and the value it carries. */
    public static class DatePeriodSplit {

        private final DatePeriod period;
        private final String priority;
        private final Object value;

        public DatePeriodSplit(DatePeriod period, String priority, Object value) {
            this.period = period;
            this.priority = priority;
            this.value = value;
        }

        public DatePeriodSplit(DatePeriod period, int priority, Object value) {
            this(period, String.valueOf(priority), value);
        }

        public DatePeriod getPeriod() { return period; }
        public String getPriority() { return priority; }
        public Object getValue() { return value; }

        private boolean covers(Date start, Date end) {
            return (period.getFrom() == null || start != null && !start.before(period.getFrom()))
                    && (period.getTo() == null || end != null && !end.after(period.getTo()));
        }

        private boolean isStrongerThan(DatePeriodSplit other) {
            if (priority.matches("-?\\d+") && other.priority.matches("-?\\d+")) {
                return Long.parseLong(priority) < Long.parseLong(other.priority);
            }
            return priority.compareTo(other.priority) < 0;
        }
    }

    /**
     * The periods cut so that they no longer overlap, in date order: where several cover a time, the one of the lowest
     * priority keeps it (the first given on a tie).
     */
    public static List<DatePeriodSplit> normalizeOverlapingDatePeriods(DatePeriodSplit... splits) {
        TreeSet<Date> bounds = new TreeSet<>();
        for (DatePeriodSplit split : splits) {
            if (split.getPeriod().getFrom() != null) bounds.add(split.getPeriod().getFrom());
            if (split.getPeriod().getTo() != null) bounds.add(split.getPeriod().getTo());
        }
        List<Date> points = new ArrayList<>();
        points.add(null);
        points.addAll(bounds);
        points.add(null);
        List<DatePeriodSplit> result = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            Date start = points.get(i);
            Date end = points.get(i + 1);
            DatePeriodSplit winner = null;
            for (DatePeriodSplit split : splits) {
                if (split.covers(start, end) && (winner == null || split.isStrongerThan(winner))) {
                    winner = split;
                }
            }
            if (winner == null) {
                continue;
            }
            DatePeriodSplit last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && last.getValue() == winner.getValue() && last.getPriority().equals(winner.getPriority()) && start != null
                    && start.equals(last.getPeriod().getTo())) {
                last.getPeriod().setTo(end);
            } else {
                result.add(new DatePeriodSplit(new DatePeriod(start, end), winner.getPriority(), winner.getValue()));
            }
        }
        return result;
    }
}
