// Stand-in for the platform class org.cyberix.admin.sepa.DDRejectFileInfos: what a bank's status report on a
// direct-debit (or transfer) request file says: the file rejected as a whole, or the rejected transactions.
package org.cyberix.admin.sepa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DDRejectFileInfos {

    private String fileName;
    private String originalMessageId;
    private boolean theDDRequestFileWasRejected;
    private String fileRejectionReason;
    /** Rejected transactions: end-to-end id to reason. */
    private final Map<String, String> listInvoiceRefsRejected = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getOriginalMessageId() { return originalMessageId; }
    public void setOriginalMessageId(String originalMessageId) { this.originalMessageId = originalMessageId; }
    public boolean isTheDDRequestFileWasRejected() { return theDDRequestFileWasRejected; }
    public void setTheDDRequestFileWasRejected(boolean rejected) { this.theDDRequestFileWasRejected = rejected; }
    public String getFileRejectionReason() { return fileRejectionReason; }
    public void setFileRejectionReason(String fileRejectionReason) { this.fileRejectionReason = fileRejectionReason; }
    public Map<String, String> getListInvoiceRefsRejected() { return listInvoiceRefsRejected; }

    public void addError(String error) {
        errors.add(error);
    }

    /** The rejections and the errors met while recording them, one a line. */
    public String formatErrorsReport() {
        StringBuilder report = new StringBuilder("File " + fileName + " (" + originalMessageId + "): ");
        if (theDDRequestFileWasRejected) {
            report.append("rejected as a whole: ").append(fileRejectionReason);
        } else {
            report.append(listInvoiceRefsRejected.size()).append(" transaction(s) rejected");
        }
        listInvoiceRefsRejected.forEach((id, reason) -> report.append("\n  ").append(id).append(": ").append(reason));
        errors.forEach(error -> report.append("\n  ERROR ").append(error));
        return report.toString();
    }
}
