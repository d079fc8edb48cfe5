// Stand-in for the platform class org.cyberix.model.jobs.JobExecutionResultImpl: the counts, errors and report of a
// job run.
package org.cyberix.model.jobs;

import java.util.ArrayList;
import java.util.List;

public class JobExecutionResultImpl {

    private final JobInstance jobInstance;
    private long nbItemsCorrectlyProcessed;
    private long nbItemsProcessedWithWarning;
    private long nbItemsProcessedWithError;
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();
    private final StringBuilder report = new StringBuilder();

    public JobExecutionResultImpl(JobInstance jobInstance) {
        this.jobInstance = jobInstance;
    }

    public JobInstance getJobInstance() {
        return jobInstance;
    }

    public synchronized void registerSucces() {
        nbItemsCorrectlyProcessed++;
    }

    public synchronized void registerSucces(int count) {
        nbItemsCorrectlyProcessed += count;
    }

    public synchronized void registerError(String message) {
        nbItemsProcessedWithError++;
        errors.add(message);
    }

    public synchronized void registerError(String identifier, String message) {
        nbItemsProcessedWithError++;
        errors.add(identifier + ": " + message);
    }

    public synchronized void registerWarning(String identifier, String message) {
        nbItemsProcessedWithWarning++;
        warnings.add(identifier + ": " + message);
    }

    public synchronized void addReport(String text) {
        if (text != null && !text.isEmpty()) {
            report.append(report.length() > 0 ? "\n" : "").append(text);
        }
    }

    public long getNbItemsCorrectlyProcessed() { return nbItemsCorrectlyProcessed; }
    public long getNbItemsProcessedWithError() { return nbItemsProcessedWithError; }
    public List<String> getErrors() { return errors; }
    public String getReport() { return report.toString(); }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("Items OK: ").append(nbItemsCorrectlyProcessed)
                .append(", warnings: ").append(nbItemsProcessedWithWarning)
                .append(", errors: ").append(nbItemsProcessedWithError);
        warnings.forEach(w -> text.append("\nWARNING ").append(w));
        errors.forEach(e -> text.append("\nERROR ").append(e));
        if (report.length() > 0) {
            text.append("\nReport:\n").append(report);
        }
        return text.toString();
    }
}
