/*
 * Sends pending invoices by email and logs each billing account it reaches to a CSV report.
 * initJobAndGetDataToProcess checks the sender parameter, opens the report writer and opens a
 * forward-only cursor of eligible invoice ids. The parent IteratorBasedJobBean then feeds each id
 * to processInvoice, and finalizeProcess closes the cursor, the session and the writer.
 * Eligibility lives in one shared WHERE clause, so the count and the cursor agree, and an invoice
 * drops out of it once it is marked already sent. The writer, session, cursor, sender and set of
 * reported accounts are instance fields shared by all calls of one run, which is why the report
 * write is synchronized.
 */
package com.valrara.admin.job;

import com.valrara.commons.enums.customfields.BillingAccountCFsEnum;
import com.valrara.commons.enums.customfields.InvoiceCFsEnum;
import com.valrara.commons.utils.DeliveryConfiguration;
import com.valrara.commons.utils.ProcessResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.ValueExpressionWrapper;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.communication.impl.EmailSender;
import org.cyberix.service.communication.impl.EmailTemplateService;

@Stateless
public class InvoiceEmailSenderJobBean extends IteratorBasedJobBean<Long> {

    private static final long serialVersionUID = -2740290205290535899L;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private EmailSender emailSender;

    @Inject
    private EmailTemplateService emailTemplateService;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    /**
     * Ids of billing accounts already written to the report this run. add returns false for a
     * repeat, so an account with five invoices gets one line. The set is concurrent because
     * invoices may be processed on several threads.
     */
    private final Set<Long> reportedBillingAccountIds = ConcurrentHashMap.newKeySet();

    /**
     * Opened in initJob, written by writeReportLine and closed in finalizeProcess; it stays null
     * if initJob failed before opening it.
     */
    private BufferedWriter writer;
    /**
     * The session and the cursor are opened only when something is eligible, and are kept as
     * fields so finalizeProcess can close them after iteration.
     */
    private StatelessSession statelessSession;
    private ScrollableResults scrollableResults;

    /**
     * These values must match the literals in buildEligibleForSendingWhereClause; otherwise an
     * invoice is selected but then rejected by resolveDeliveryConfiguration, or never selected at
     * all.
     */
    private static final String EMAIL_DELIVERY = "EMAIL";
    private static final String HUB_DELIVERY = "OAO_HUB";
    private static final String POST_EMAIL_DELIVERY = "POST_EMAIL";

    private static final String CSV_EXTENSION = ".csv";
    /**
     * A 14-digit day-month-year-hour-minute-second stamp, used both in the report file name and in
     * every report line.
     */
    private static final String DATETIME_FORMAT = "ddMMyyyyHHmmss";

    /**
     * Set by initializeParameters; used as the fallback when the application property
     * invoice.email.sender is absent.
     */
    private String senderEmail;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // Hands the parent the init step, the per-invoice step and the finalizer; the two other
        // hooks are passed as null.
        super.execute(jobExecutionResult, jobInstance,
                this::initJobAndGetDataToProcess,
                this::processInvoice,
                null,
                null,
                this::finalizeProcess
        );
    }

    private void initJob(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // Cleared first so that ids left from an earlier run on this pooled bean instance do not
        // suppress report lines.
        reportedBillingAccountIds.clear();
        // Any failure is recorded on the result instead of thrown, including the BusinessException
        // for a blank sender and an IOException from creating the folder. The caller then checks
        // the error count and stops.
        try {
            initializeParameters(jobInstance);
            File reportFile = createReportFile(jobInstance);
            // Append mode: a run that starts in the same second as an earlier one gets the same
            // file name and adds to that file instead of overwriting it.
            writer = new BufferedWriter(new FileWriter(reportFile, true));
        } catch (Exception e) {
            jobExecutionResult.registerError(e.getMessage());
            log.error("Failed to initialize InvoiceEmailSenderJob", e);
        }

    }

    /**
     * Errors leave this method as a BusinessException thrown by handleInvoiceError, so every step
     * after a failure is skipped for that invoice.
     */
    private void processInvoice(Long invoiceId, JobExecutionResultImpl jobResult) {
        Invoice invoice = invoiceService.findById(invoiceId);
        BillingAccount billingAccount = invoice.getBillingAccount();

        ProcessResult<DeliveryConfiguration> configResult =
                resolveDeliveryConfiguration(billingAccount);

        // handleInvoiceError always throws, so a failed lookup never reaches config.getData()
        // below.
        if (!configResult.isSuccess()) {
            handleInvoiceError(invoice, billingAccount, configResult.getErrorMessage());
        }

        DeliveryConfiguration config = configResult.getData();

        ProcessResult<Void> mailResult =
                sendInvoiceByMail(invoice, config.getEmailTemplate(), config.isSendEbill());

        // An invoice whose mail failed is neither reported nor marked sent, so the eligibility
        // query selects it again on the next run.
        if (!mailResult.isSuccess()) {
            handleInvoiceError(invoice, billingAccount, mailResult.getErrorMessage());
        }

        // Reached only after a successful send. A failed report write is only a warning, because
        // the invoice is already marked sent and will not be picked up again.
        if (reportedBillingAccountIds.add(billingAccount.getId())) {
            try {
                writeReportLine(billingAccount);
            } catch (IOException e) {
                jobResult.registerWarning(
                        billingAccount.getCode(),
                        "Failed to write report line for invoice "
                                + invoice.getCode()
                                + " (invoice was sent successfully): "
                                + e.getMessage()
                );
                log.error(
                        "Failed to write report line for BillingAccount {} (invoice {} was sent successfully)",
                        billingAccount.getCode(),
                        invoice.getCode(),
                        e
                );
            }
        }
    }

    /**
     * Runs once before iteration. It returns empty, meaning nothing to process, when init
     * registered an error or no invoice is eligible; otherwise it returns a synchronized iterator
     * over the cursor.
     */
    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        JobInstance jobInstance = jobExecutionResult.getJobInstance();

        // Initialize parameters & report file
        initJob(jobExecutionResult, jobInstance);

        // An error already counted on the result, such as one from initJob, stops the job before
        // any query runs.
        if (jobExecutionResult.getNbItemsProcessedWithError() > 0) {
            return Optional.empty();
        }

        // Initialize scrolling cursor
        Long batchSize = (Long) getParamOrCFValue(jobInstance, "batchSize", 10000L);
        // An nbRuns of -1 means one thread per available processor.
        Long nbThreads = (Long) getParamOrCFValue(jobInstance, "nbRuns", -1L);
        if (nbThreads == -1) {
            nbThreads = (long) Runtime.getRuntime().availableProcessors();
        }

        // The fetch size covers one batch per thread: batchSize 10000 with nbRuns -1 on an
        // 8-processor host gives 80000 rows per fetch.
        int fetchSize = batchSize.intValue() * nbThreads.intValue();
        // The count uses the same WHERE clause as the cursor and is passed to SynchronizedIterator
        // as the expected number of items.
        long nrOfRecords = countNotAlreadySentInvoices();

        if (nrOfRecords == 0) {
            return Optional.empty();
        }

        // A stateless session has no first-level cache, so scrolling ids through it does not grow
        // the main entity manager. It is closed in finalizeProcess.
        statelessSession = emWrapper.getEntityManager().unwrap(Session.class).getSessionFactory().openStatelessSession();
        String queryStr = getNotAlreadySentInvoicesQuery();
        Query query = statelessSession.createQuery(queryStr);
        // A read-only, uncached, forward-only scroll streams ids ordered by billing account, then
        // by invoice id.
        scrollableResults = query.setReadOnly(true)
                .setCacheable(false)
                .setFetchSize(fetchSize)
                .scroll(ScrollMode.FORWARD_ONLY);

        return Optional.of(new SynchronizedIterator(scrollableResults, (int) nrOfRecords));
    }

    private void initializeParameters(JobInstance jobInstance) {
        senderEmail = require(jobInstance, InvoiceEmailSenderJob.CF_EMAIL_SENDER);
    }

    /**
     * Reads the job parameter or custom field and rejects a null, empty or whitespace-only value
     * with a BusinessException that names the key.
     */
    private String require(JobInstance jobInstance, String key) {
        String value = (String) getParamOrCFValue(jobInstance, key);
        if (StringUtils.isBlank(value)) {
            throw new BusinessException("Missing mandatory parameter: " + key);
        }
        return value;
    }

    /**
     * Maps the account's BILL_DELIVERY_TYPE custom field to a template taken from its billing
     * cycle. For example, POST_EMAIL reads the cycle's EMAIL_T_BY_POST_EMAIL reference and sets
     * sendEbill to true, while OAO_HUB uses EMAIL_T_BY_OAO_HUB with no eBill. Each missing piece
     * returns an error result instead of throwing.
     */
    private ProcessResult<DeliveryConfiguration> resolveDeliveryConfiguration(BillingAccount ba) {

        String deliveryType = (String) ba.getCfValue(
                BillingAccountCFsEnum.BILL_DELIVERY_TYPE.name());

        if (StringUtils.isBlank(deliveryType)) {
            return ProcessResult.error(
                    "Billing delivery type not defined for BillingAccount " + ba.getCode());
        }

        EntityReferenceWrapper templateRef;
        boolean sendEbill = false;

        // Matching is exact and case-sensitive; any other value falls through to default.
        switch (deliveryType) {

            case HUB_DELIVERY:
                templateRef = (EntityReferenceWrapper) ba.getBillingCycle()
                        .getCfValue(InvoiceEmailSenderJob.CF_EMAIL_TEMPLATE_OAO_HUB);
                break;

            case EMAIL_DELIVERY:
                templateRef = (EntityReferenceWrapper) ba.getBillingCycle()
                        .getCfValue(InvoiceEmailSenderJob.CF_EMAIL_TEMPLATE_EMAIL);
                sendEbill = true;
                break;

            case POST_EMAIL_DELIVERY:
                templateRef = (EntityReferenceWrapper) ba.getBillingCycle()
                        .getCfValue(InvoiceEmailSenderJob.CF_EMAIL_TEMPLATE_POST_EMAIL);
                sendEbill = true;
                break;

            default:
                return ProcessResult.error(
                        "Unknown delivery type '" + deliveryType
                                + "' for BillingAccount " + ba.getCode());
        }

        if (templateRef == null) {
            return ProcessResult.error(
                    "No email template configured for delivery type '"
                            + deliveryType + "' in BillingCycle " + ba.getBillingCycle().getCode());
        }

        // The custom field holds only a reference, so the template is looked up by its code.
        EmailTemplate template =
                emailTemplateService.findByCode(templateRef.getCode());

        if (template == null) {
            return ProcessResult.error(
                    "Email template '" + templateRef.getCode()
                            + "' not found in the system");
        }

        DeliveryConfiguration configuration =
                new DeliveryConfiguration(template, sendEbill);

        return ProcessResult.ok(configuration);
    }

    /**
     * Attachments are built first, so a missing PDF fails before recipients are checked. Every
     * exception is caught and turned into an error result, which processInvoice then rethrows
     * through handleInvoiceError.
     */
    private ProcessResult<Void> sendInvoiceByMail(Invoice invoice, EmailTemplate template, boolean sendEbill) {
        try {
            List<File> attachments = buildAttachments(invoice, sendEbill);
            List<String> to = extractEmails(invoice.getBillingAccount().getContactInformation().getEmail());

            if (CollectionUtils.isEmpty(to)) {
                log.warn("No recipient email configured for invoice {}", invoice.getCode());
                return ProcessResult.error("No recipient email configured for invoice " + invoice.getCode());
            }

            List<String> cc = extractEmails(invoice.getBillingAccount().getCcedEmails());
            // The application property wins over the job's emailSender field, and the chosen
            // sender is also added to the cc list of every mail.
            String sender = ParamBeanFactory.getAppScopeInstance().getProperty("invoice.email.sender", senderEmail);
            cc.add(sender);

            Map<Object, Object> params = new HashMap<>();
            params.put("invoice", invoice);
            String subject = (String) ValueExpressionWrapper.evaluateExpression(template.getSubject(), params, String.class);
            String textContent = (String) ValueExpressionWrapper.evaluateExpression(template.getTextContent(), params, String.class);
            String htmlContent = (String) ValueExpressionWrapper.evaluateExpression(template.getHtmlContent(), params, String.class);


            emailSender.send(
                    sender,
                    Collections.singletonList(sender),
                    to,
                    cc,
                    null,
                    subject,
                    textContent,
                    htmlContent,
                    attachments,
                    null,
                    true
            );

            // The status changes only after send returns, and setting alreadySent removes the
            // invoice from later eligibility queries.
            invoice.setStatus(InvoiceStatusEnum.SENT);
            invoice.setAlreadySent(true);
            invoiceService.update(invoice);

            return ProcessResult.ok(null);

        } catch (Exception e) {
            log.error("Failed sending invoice {}", invoice.getCode(), e);
            return ProcessResult.error(
                    "Failed sending invoice " + invoice.getCode() + " : " + e.getMessage());
        }
    }

    /**
     * The PDF is mandatory and its absence throws. The eBill is optional and its absence only logs
     * a warning, so the mail then goes out with the PDF alone.
     */
    private List<File> buildAttachments(Invoice invoice, boolean includeEbill) {

        List<File> attachments = new ArrayList<>();

        File pdf = new File(invoiceService.getFullPdfFilePath(invoice, false));
        if (pdf.exists()) {
            attachments.add(pdf);
        } else {
            log.error("Invoice PDF not found for invoice {}", invoice.getCode());
            throw new BusinessException("Invoice PDF not found: " + pdf.getPath());
        }

        if (includeEbill) {
            File ebill = new File(getFullEbillFilePath(invoice));
            if (ebill.exists()) {
                attachments.add(ebill);
            } else {
                log.warn("eBill file missing for invoice {}", invoice.getCode());
            }
        }

        return attachments;
    }

    /**
     * Splits on semicolons without trimming: "a;b" gives two entries, while "a; b" keeps the
     * leading space on the second. Blank input gives an empty list.
     */
    private List<String> extractEmails(String emails) {
        if (StringUtils.isBlank(emails)) {
            return new ArrayList<>();
        }
        // Modifiable list, callers may append further addresses
        return new ArrayList<>(Arrays.asList(emails.split(";")));
    }

    /**
     * The folder is the reportFolder field under the chroot directory and is created with its
     * parents if missing; a failed mkdirs throws an IOException, which initJob records. The file
     * name is prefix, stamp and .csv, such as InvoicesEmail_ followed by 14 digits and .csv.
     */
    private File createReportFile(JobInstance jobInstance) throws IOException {
        String reportFolderPath = paramBeanFactory.getChrootDir() + File.separator + getParamOrCFValue(jobInstance, InvoiceEmailSenderJob.CF_REPORT_FOLDER);

        File reportFolder = new File(reportFolderPath);

        if (!reportFolder.exists()) {
            boolean created = reportFolder.mkdirs();
            if (!created) {
                throw new IOException("Unable to create report directory: "
                        + reportFolder.getAbsolutePath());
            }
            log.info("Report directory created: {}", reportFolderPath);
        }

        String prefix = (String) getParamOrCFValue(jobInstance, InvoiceEmailSenderJob.CF_REPORT_FILE_PREFIX);
        String timestamp = DateUtils.formatDateWithPattern(new Date(), DATETIME_FORMAT);

        String fileName = prefix
                + timestamp
                + CSV_EXTENSION;

        return new File(reportFolder, fileName);
    }

    /**
     * Synchronized because several threads share one BufferedWriter. Each line holds the account
     * code, billing cycle code, contact email and stamp, comma-separated with no quoting.
     */
    private synchronized void writeReportLine(BillingAccount ba) throws IOException {
        String line = ba.getCode()
                + "," + ba.getBillingCycle().getCode()
                + "," + ba.getContactInformation().getEmail()
                + "," + DateUtils.formatDateWithPattern(new Date(), DATETIME_FORMAT);

        writer.write(line);
        writer.newLine();
    }

    /**
     * Always throws: it logs one message combining the account, the invoice and the reason, then
     * raises that message as a BusinessException, so no caller continues past it.
     */
    private void handleInvoiceError(
            Invoice invoice,
            BillingAccount ba,
            String reason) {

        String message = String.format(
                "Invoice delivery failed - BillingAccount: %s, Invoice: %s, Reason: %s",
                ba.getCode(),
                invoice.getCode(),
                reason
        );

        log.error(message);

        throw new BusinessException(message);
    }

    /**
     * The eBill is expected in invoices/pdf under the chroot directory, named by the invoice's
     * E_BILL_FILENAME custom field.
     */
    private String getFullEbillFilePath(Invoice invoice) {
        String rootDir = paramBeanFactory.getChrootDir();
        return rootDir + File.separator + "invoices" + File.separator + "pdf" + File.separator + invoice.getCfValue(InvoiceCFsEnum.E_BILL_FILENAME.name());
    }

    /**
     * Closes the cursor before its session, then the writer, whose close flushes any buffered
     * report lines. The null checks cover a run where init stopped before these were opened.
     */
    private void finalizeProcess(JobExecutionResultImpl jobExecutionResult) {
        if (scrollableResults != null) {
            scrollableResults.close();
        }
        if (statelessSession != null) {
            statelessSession.close();
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                log.error("Failed to close report file writer", e);
            }
        }
    }



    /**
     * Eligible means not yet sent, with a PDF filename, and a delivery type of EMAIL or
     * POST_EMAIL, or of OAO_HUB only once the invoice's E_BILL_COPIED_TO_HUB flag is true.
     */
    private String buildEligibleForSendingWhereClause() {
        return "where i.alreadySent = false "
                + "and i.pdfFilename is not null "
                + "and ( "
                + "varcharFromJson(i.billingAccount.cfValues, BILL_DELIVERY_TYPE, string) = 'EMAIL' "
                + "or ( "
                + "varcharFromJson(i.billingAccount.cfValues, BILL_DELIVERY_TYPE, string) = 'OAO_HUB' "
                + "and booleanFromJson(i.cfValues, E_BILL_COPIED_TO_HUB, boolean, boolean) = true "
                + ") "
                + "or varcharFromJson(i.billingAccount.cfValues, BILL_DELIVERY_TYPE, string) = 'POST_EMAIL' "
                + ") ";
    }

    /**
     * Ordering by billing account keeps each account's invoices together in the stream.
     */
    public String getNotAlreadySentInvoicesQuery() {
        return "select i.id from Invoice i "
                + buildEligibleForSendingWhereClause()
                + "order by i.billingAccount.id, i.id";
    }

    /**
     * A null single result is treated as zero, which makes initJobAndGetDataToProcess return
     * empty.
     */
    public long countNotAlreadySentInvoices() {
        String countQuery = buildNotAlreadySentInvoicesCountQuery();
        return Optional.ofNullable(
                getEntityManager()
                        .createQuery(countQuery, Long.class)
                        .getSingleResult()).orElse(0L);
    }

    private String buildNotAlreadySentInvoicesCountQuery() {
        return "select count(i) from Invoice i "
                + buildEligibleForSendingWhereClause();
    }

    private EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }
}
