/*
 * Packages invoice PDFs that are not yet packaged into one ZIP per year/month, each ZIP with a CSV
 * control file, and then flags those invoices as packaged in the database. The iterator-based job
 * base is given callbacks. Initialisation reads the job parameters and scrolls the distinct month
 * prefixes, each month item is packaged by processMonthInvoices, and finalizeProcess closes the
 * scroll and session and deletes the temporary working directory. Package names carry a
 * zero-padded sequence number. It starts from an application property and is written back after
 * each package, so a later run continues from it.
 */
package com.valrara.admin.job;

import com.valrara.commons.enums.ApplicationPropertiesEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.dto.invoice.InvoiceInfoDto;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;

/**
 * The instance fields below are per-run state that initJob fills before any month is processed.
 * The sequence counter is an AtomicLong and persisting the next number is synchronized, so month
 * callbacks running at the same time draw distinct numbers and never lower the stored value.
 */
@Stateless
public class InvoicePackagingJobBean extends IteratorBasedJobBean<String> {
	
    private static final long serialVersionUID = -2740290205290535899L;
    
    @Inject
    private ParamBeanFactory paramBeanFactory;
    
    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;
	
    private static final String CONTROL_FILE_HEADER = "Filename,Page Count,Destination Country";
    /**
     * Accepts only a four-digit year, a slash and a month from 01 to 12, for example "2024/03";
     * "2024/3" and "2024/13" fail.
     */
    private static final Pattern YEAR_MONTH_PATTERN = Pattern.compile("(\\d{4})/(0[1-9]|1[0-2])");
    private static final String POST_DIR_DEFAULT_VALUE = "POST";
    
    private StatelessSession statelessSession;
    private ScrollableResults scrollableResults;
    private String invoicesDirectory;
    private Path packagingTargetDirectoryPath;
    private String controlFileNamePrefix;
    private String zipFileNamePrefix;
    private Path workingDirectory;
    private Set<String> postDirectories;
    private Set<String> packagingYearsMonthsFilter;
    private JobInstance jobInstance;
    private long sequenceSize;
    /**
     * Holds the last sequence number handed out, so incrementAndGet yields the next one.
     */
    private AtomicLong sequenceCounter;
    /**
     * The next sequence number already saved to the properties; it is only ever raised.
     */
    private long lastPersistedNextSequenceNumber;

    
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		
        // The two null arguments are callbacks this job does not supply; the others wire
        // initialisation, per-month processing and cleanup into the base job.
        super.execute(
                jobExecutionResult, 
                jobInstance, 
                this::initJobAndGetDataToProcess,
                this::processMonthInvoices, 
                null,
                null,
                this::finalizeProcess
        );
    }

	private Optional<Iterator<String>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
		JobInstance jobInstance = jobExecutionResult.getJobInstance();

		// initJob catches its own exceptions and records them as errors, so the error count is the
		// only sign that initialisation failed.
		initJob(jobExecutionResult, jobInstance);
		if (jobExecutionResult.getNbItemsProcessedWithError() > 0) {
			log.warn("Job initialization failed, skipping invoice processing.");
			return Optional.empty();
		}

		Long batchSize = (Long) getParamOrCFValue(jobInstance, "batchSize", 10000L);
		Long nbThreads = (Long) getParamOrCFValue(jobInstance, "nbRuns", -1L);

		// A value of -1 means "use one thread per available processor".
		if (nbThreads == -1L) {
			nbThreads = (long) Runtime.getRuntime().availableProcessors();
		}
		// Rows are fetched in blocks of batchSize times thread count, for example 10000 × 8 =
		// 80000.
		int fetchSize = batchSize.intValue() * nbThreads.intValue();

		// The count query applies the same filters as the scroll query, so a zero here avoids
		// opening a stateless session at all.
		long nrOfRecords = countNotPackagedInvoices();
		if (nrOfRecords == 0) {
			log.info("No invoices found to process.");
			return Optional.empty();
		}

		// A stateless session is opened so the scroll can stay open across the whole run;
		// finalizeProcess closes it.
		this.statelessSession = getEntityManager().unwrap(Session.class).getSessionFactory()
				.openStatelessSession();

		String queryStr = this.getNotPackagedInvoicesQuery();
		Query query = this.statelessSession.createQuery(queryStr);
		this.scrollableResults = query.setReadOnly(true).setCacheable(false).setFetchSize(fetchSize)
				.scroll(ScrollMode.FORWARD_ONLY);

		// Each element of the scroll is a seven-character month prefix such as "2024/03". The size
		// hint given is the number of matching invoices.
		return Optional.of(new SynchronizedIterator(this.scrollableResults, (int) nrOfRecords));
	}
	
	/**
	 * Method to process invoices for a specific year/month.
	 * 
	 * @param yearMonth Year and Month string.
	 * @param result JobExecution Result object.
	 */
	private void processMonthInvoices(String yearMonth, JobExecutionResultImpl result) {
		// The month is read again with a fresh query, so invoices flagged since the scroll started
		// are not repackaged.
		List<InvoiceInfoDto> invoices = getInvoicesForMonth(yearMonth);
		if (invoices == null || invoices.isEmpty()) {
			log.debug("No invoices found for {}.", yearMonth);

			throw new BusinessException("No invoices found for " + yearMonth);
		}

		List<File> validPdfFiles = new ArrayList<>();
		Set<Long> monthPackagedInvoices = new HashSet<>();

		for (InvoiceInfoDto invoice : invoices) {
			// invoicesDirectory and the stored filename are joined under the chroot directory; a
			// null result means both were blank.
			Path resolvedPath = resolvePath(invoicesDirectory, invoice.getPdfFilename());
			if (resolvedPath == null) {
                log.warn("Invalid PDF path for invoice {}", invoice.getId());

                result.registerError("Invalid PDF path for invoice {}", invoice.getPdfFilename());
                continue;
            }

			File pdfFile = resolvedPath.toFile();

			if (!pdfFile.exists()) {
				log.warn("Invoice PDF not found: {}", pdfFile.getAbsolutePath());

				result.registerError("Invoice PDF not found: {}", pdfFile.getAbsolutePath());
				continue;
			}

			validPdfFiles.add(pdfFile);
			monthPackagedInvoices.add(invoice.getId());
		}

		if (validPdfFiles.isEmpty()) {
			log.debug("No valid PDF files found for {}.", yearMonth);

			// When every PDF of the month is missing, the success count is lowered by one and no
			// package is built.
			result.registerSucces(-1);
			return;
		}

		try {
			createMonthlyPackage(validPdfFiles, yearMonth);
			// Invoices are flagged only after the ZIP has been moved into the target directory. A
			// packaging failure leaves them unflagged, so they are picked up again by the next
			// run.
			int packagedCount = markInvoicesAsPackaged(monthPackagedInvoices);
			
			result.registerSucces(packagedCount > 0 ? packagedCount - 1 : 0);
			log.info("Monthly invoice package successfully created for {}. Packaged {} invoices.", yearMonth, packagedCount);
		} catch (Exception e) {
			log.error("Failed to create monthly package for {}", yearMonth, e);
			// On failure the success count is lowered by one, and one error is recorded per PDF
			// that would have gone into the package.
			result.registerSucces(-1);

			for (File pdfFile : validPdfFiles) {
				result.registerError("Failed to package invoice PDF " + pdfFile.getName() + " for " + yearMonth + ": " + e.getMessage());
            }
		}
	}
	
	private void initJob(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
		try {
			// invoicesDirectory is optional here; a blank value makes resolvePath use only the
			// stored PDF filename.
			this.invoicesDirectory = (String) getParamOrCFValue(jobInstance, "invoicesDirectory");
            this.packagingTargetDirectoryPath = this.resolvePackagingTargetDirectoryPath(jobInstance);
            this.controlFileNamePrefix = this.require(jobInstance, "controlFileNamePrefix");
            this.zipFileNamePrefix = this.require(jobInstance, "zipFileNamePrefix");

			try {
                // The control CSV and the ZIP are built here first, and only the finished ZIP is
                // moved to the target directory.
                this.workingDirectory = Files.createTempDirectory("invoice_packaging_");
			} catch (IOException e) {
				throw new BusinessException("Unable to create temporary working directory", e);
			}

            this.packagingYearsMonthsFilter = this.buildPackagingYearsMonthsFilter(
            		(String) getParamOrCFValue(jobInstance, "packagingMonths")
            );

            this.postDirectories = this.buildDeliveryDirectories(
            		(String) getParamOrCFValue(jobInstance, "postDirectories")
            );

            this.jobInstance = jobInstance;
            // With no stored value the sequence starts at 1, and with no configured size the
            // numbers are padded to five digits.
            Long currentSequenceNumber = Utils.toLong(
                    ApplicationPropertiesEnum.INVOICE_PACKAGING_JOB_CURRENT_SEQUENCE_NUMBER.getProperty(),
                    1L);

            Long configuredSequenceSize = Utils.toLong(
                    ApplicationPropertiesEnum.INVOICE_PACKAGING_JOB_SEQUENCE_SIZE.getProperty(),
                    5L);
            if (configuredSequenceSize == null || configuredSequenceSize <= 0) {
                throw new BusinessException(
                        "Invalid " + ApplicationPropertiesEnum.INVOICE_PACKAGING_JOB_SEQUENCE_SIZE.getKey() + " value: " + configuredSequenceSize);
            }

            this.sequenceSize = configuredSequenceSize;
            // The counter starts one below the stored number, so the first package uses it. For
            // example, stored 42 gives counter 41, the first package is numbered 42, and 43 is
            // persisted.
            this.sequenceCounter = new AtomicLong(currentSequenceNumber - 1);
            this.lastPersistedNextSequenceNumber = currentSequenceNumber;
        } catch (Exception e) {
            jobExecutionResult.registerError("Initialization failed: " + e.getMessage());
            log.error("Failed to initialize InvoicePackagingJob", e);
        }
    }
	
	private Set<String> resolveDirsToCheck() {
		// A null or empty set falls back to the single directory "POST".
		return (postDirectories != null && !postDirectories.isEmpty()) ? postDirectories : Set.of(POST_DIR_DEFAULT_VALUE);
	}

	private List<String> buildPdfFilenamePatterns(Set<String> dirsToCheck) {
		List<String> patterns = new ArrayList<>();

		if (CollectionUtils.isEmpty(packagingYearsMonthsFilter)) {
			// Without month filtering, match any path containing the delivery directory segment.
			for (String dir : dirsToCheck) {
				// For example, directory POST gives "%/POST/%", which matches any stored path with
				// a POST segment.
				patterns.add("%/" + dir + "/%");
			}
		} else {
			for (String ym : packagingYearsMonthsFilter) {
				for (String dir : dirsToCheck) {
					// Every month is combined with every directory. For example, months {2024/03}
					// and directories {POST, MAIL} give "%2024/03%/POST/%" and "%2024/03%/MAIL/%".
					patterns.add("%" + ym + "%/" + dir + "/%");
				}
			}
		}

		return patterns;
	}

	private long countNotPackagedInvoices() {
		Set<String> dirsToCheck = resolveDirsToCheck();
		List<String> patterns = buildPdfFilenamePatterns(dirsToCheck);

		StringBuilder hql = new StringBuilder();
		hql.append("SELECT COUNT(i.id) ")
				.append("FROM Invoice i ")
				.append("WHERE i.pdfFilename IS NOT NULL ")
				.append("AND (booleanFromJson(i.cfValues, PACKAGED, boolean, boolean) = false ")
				.append("     OR booleanFromJson(i.cfValues, PACKAGED, boolean, boolean) IS NULL) ")
				.append("AND (");

		// One LIKE clause per pattern is ORed together, with parameters named param0, param1 and
		// so on, bound in the same order below.
		for (int i = 0; i < patterns.size(); i++) {
			if (i > 0) {
				hql.append(" OR ");
			}
			hql.append("i.pdfFilename LIKE :param").append(i);
		}

		hql.append(")");

		// The PACKAGED flag is treated as not set when it is false or absent, so invoices without
		// that custom field count too.
		javax.persistence.Query query = getEntityManager().createQuery(hql.toString());
		for (int i = 0; i < patterns.size(); i++) {
			query.setParameter("param" + i, patterns.get(i));
		}

		return (Long) query.getSingleResult();
	}

	public String getNotPackagedInvoicesQuery() {
		Set<String> dirsToCheck = resolveDirsToCheck();
		List<String> patterns = buildPdfFilenamePatterns(dirsToCheck);

		// Only the first seven characters of the PDF filename are taken as the month, so stored
		// filenames must begin with "yyyy/MM".
		StringBuilder jpql = new StringBuilder(
				"SELECT DISTINCT SUBSTRING(i.pdfFilename, 1, 7) FROM Invoice i WHERE i.pdfFilename IS NOT NULL AND "
						+ "(booleanFromJson(i.cfValues, PACKAGED, boolean, boolean) = false "
						+ "     OR booleanFromJson(i.cfValues, PACKAGED, boolean, boolean) IS NULL) "
		);

		jpql.append("AND (");
		for (int i = 0; i < patterns.size(); i++) {
			if (i > 0) {
				jpql.append(" OR ");
			}
			// Patterns are inlined as literals, so single quotes must be escaped
			jpql.append("i.pdfFilename LIKE '").append(patterns.get(i).replace("'", "''")).append("'");
		}
		jpql.append(") ");

		// Months come out in ascending order because the prefix sorts as "yyyy/MM" text.
		jpql.append("ORDER BY SUBSTRING(i.pdfFilename, 1, 7)");

		return jpql.toString();
	}
	
	private List<InvoiceInfoDto> getInvoicesForMonth(String yearMonth) {
		Set<String> dirsToCheck = resolveDirsToCheck();

		StringBuilder hql = new StringBuilder(
				"SELECT new org.cyberix.api.dto.invoice.InvoiceInfoDto(i.id, i.pdfFilename) "
						+ "FROM Invoice i "
						+ "WHERE SUBSTRING(i.pdfFilename, 1, 7) = :month "
						+ "AND ("
						+ "booleanFromJson(i.cfValues,PACKAGED,boolean,boolean) = false "
						+ "     OR booleanFromJson(i.cfValues, PACKAGED, boolean, boolean) IS NULL) "
		);

		hql.append("AND (");
		int idx = 0;
		// Both loops walk the same unmodified set, so the parameter names dir0, dir1 and so on are
		// bound to the same directories they were written for.
		for (String ignored : dirsToCheck) {
			if (idx > 0) {
				hql.append(" OR ");
			}
			hql.append("i.pdfFilename LIKE :dir").append(idx);
			idx++;
		}
		hql.append(") ");

		TypedQuery<InvoiceInfoDto> query =
				getEntityManager().createQuery(hql.toString(), InvoiceInfoDto.class);
		query.setParameter("month", yearMonth);

		idx = 0;
		for (String dir : dirsToCheck) {
			query.setParameter("dir" + idx, "%/" + dir + "/%");
			idx++;
		}

		return query.getResultList();
	}

	private int markInvoicesAsPackaged(Set<Long> invoiceIds) {
		// An empty or null id set returns 0 without running the update.
		if (CollectionUtils.isEmpty(invoiceIds)) {
			return 0;
		}

		// language=SQL format=false
		String sql =
				"UPDATE billing_invoice "
						+ "SET cf_values = jsonb_set( "
						+ "    CASE "
						+ "        WHEN cf_values IS NULL OR cf_values = '' THEN '{}'\\:\\:jsonb "
						+ "        WHEN jsonb_typeof(cf_values\\:\\:jsonb) <> 'object' THEN '{}'\\:\\:jsonb "
						+ "        ELSE cf_values\\:\\:jsonb "
						+ "    END, "
						+ "    '{PACKAGED}', "
						+ "    '[{\"boolean\": true}]'\\:\\:jsonb, "
						+ "    true "
						+ ") "
						+ "WHERE id IN (:invoiceIds)";

		javax.persistence.Query query = getEntityManager().createNativeQuery(sql);
		query.setParameter("invoiceIds", invoiceIds);

		// The return value is the number of rows the database reports as updated, which is the
		// count processMonthInvoices records as successes.
		int updated = query.executeUpdate();
		log.info("Updated {} invoices as PACKAGED=true", updated);
		return updated;
	}

	/**
	 * Combines all PDFs of a month into a single ZIP package.
	 *
	 * @param pdfFiles List of PDF files.
	 * @param yearMonth YYYY/MM period.
	 */
	private void createMonthlyPackage(List<File> pdfFiles, String yearMonth) {
		// A month without exactly one slash is rejected before any sequence number is used.
		String[] parts = yearMonth.split("/");
		if (parts.length != 2) {
			log.error("Invalid yearMonth format: {}", yearMonth);
			throw new BusinessException("Invalid yearMonth format: " + yearMonth);
		}

		try {
			// The number is taken before any file is written, so a failed package still uses it up
			// in memory, although it is never persisted.
			long sequence = this.sequenceCounter.incrementAndGet();

			// Generate Control File
			File controlFile = generateControlFile(pdfFiles.toArray(new File[0]), sequence);

			// Create ZIP
			File zipFile = createZip(pdfFiles.toArray(new File[0]), controlFile, sequence);

			if (!Files.exists(this.packagingTargetDirectoryPath)) {
				Files.createDirectories(this.packagingTargetDirectoryPath);
			}

			Path outputPath = this.packagingTargetDirectoryPath.resolve(zipFile.getName());
			// REPLACE_EXISTING overwrites a ZIP of the same name in the target directory. That can
			// happen if the stored sequence number was not advanced.
			Files.move(zipFile.toPath(), outputPath, StandardCopyOption.REPLACE_EXISTING);
			// The next number (sequence + 1) is persisted only after the ZIP is in place.
			this.persistNextSequenceNumberIfHigher(sequence + 1);

			log.info("Monthly invoice package created successfully for period {} (sequence {})", yearMonth, sequence);
		} catch (Exception e) {
			log.error("Failed to create monthly invoice package for period {}", yearMonth, e);
			throw new BusinessException("Failed to create monthly invoice package for period " + yearMonth, e);
		}
	}

    private synchronized void persistNextSequenceNumberIfHigher(long candidateNext) {
        // If months finish out of order, a lower candidate is ignored, so the stored number never
        // moves back.
        if (candidateNext <= this.lastPersistedNextSequenceNumber) {
            return;
        }

        try {
            ParamBean paramBean = this.paramBeanFactory.getInstance();
            paramBean.setProperty(
                    ApplicationPropertiesEnum.INVOICE_PACKAGING_JOB_CURRENT_SEQUENCE_NUMBER.getKey(),
                    String.valueOf(candidateNext)
            );
            paramBean.saveProperties();

            this.lastPersistedNextSequenceNumber = candidateNext;
            log.info("Advanced next packaging sequence number to {} for job instance {}",
                    candidateNext, this.jobInstance.getCode());
        } catch (Exception e) {
            // A save failure is only logged and the stored number is kept, so the next successful
            // package retries with a higher candidate.
            log.error("Failed to advance packaging sequence number to {} for job instance {}",
                    candidateNext, this.jobInstance.getCode(), e);
        }
    }
	
	private void finalizeProcess(JobExecutionResultImpl jobExecutionResult) {
		// The scroll and the session are null when initialisation stopped early, so each is
		// checked before closing.
		if (this.scrollableResults != null) {
			this.scrollableResults.close();
		}

		if (this.statelessSession != null) {
			this.statelessSession.close();
		}

		this.cleanupWorkingDirectory();
	}

	private void cleanupWorkingDirectory() {
		if (this.workingDirectory == null || !Files.exists(this.workingDirectory)) {
			return;
		}

		try (Stream<Path> paths = Files.walk(this.workingDirectory)) {
			// Reverse path order visits files before their parent directories, so each directory
			// is empty when it is deleted; the root goes last.
			paths
					.sorted(Comparator.reverseOrder())
					.forEach(path -> {
						try {
							Files.delete(path);
						} catch (IOException e) {
							log.warn("Failed to delete temporary packaging file {}", path, e);
						}
					});
		} catch (IOException e) {
			log.warn("Failed to clean up temporary packaging directory {}", this.workingDirectory, e);
		}
	}
	
	private Set<String> buildPackagingYearsMonthsFilter(String param) {
		if (StringUtils.isBlank(param)) {
			return Collections.emptySet();
		}

		Set<String> yearsMonths = new LinkedHashSet<>();
		// Entries are separated by semicolons and trimmed. For example, "2024/03; 2024/13" keeps
		// 2024/03 and logs 2024/13 as ignored. The LinkedHashSet keeps input order and drops
		// duplicates.
		for (String entry : param.split(";")) {
			String value = entry.trim();

			if (!YEAR_MONTH_PATTERN.matcher(value).matches()) {
				log.warn("Invalid PACKAGING_MONTHS value ignored: {}", value);
				continue;
			}

			yearsMonths.add(value);
		}
		// A non-blank value with no valid month fails initialisation instead of silently packaging
		// every month.
		if (yearsMonths.isEmpty()) {
			throw new BusinessException("No valid packagingMonths value (yyyy/MM) in: " + param);
		}

		log.info("Packaging filter enabled: {}", yearsMonths);
		return yearsMonths;
	}

	private Set<String> buildDeliveryDirectories(String param) {
		if (StringUtils.isBlank(param)) {
			log.warn("postDirectories parameter missing. Defaulting to POST");
			return Set.of(POST_DIR_DEFAULT_VALUE);
		}

		// Names are trimmed and upper-cased. A value such as ";;" gives an empty set, which
		// resolveDirsToCheck turns back into POST.
		Set<String> dirs = Arrays.stream(param.split(";"))
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.map(String::toUpperCase)
				.collect(Collectors.toSet());

		log.info("Delivery directories configured: {}", dirs);
		return dirs;
	}
	
	private static int countPages(File pdf) throws IOException {
		// PDFBox loads the whole document to count pages; an unreadable PDF throws and fails the
		// month's package.
		try (PDDocument document = PDDocument.load(pdf)) {
			return document.getNumberOfPages();
		}
	}
	
	private String require(JobInstance jobInstance, String key) {
		String value = (String) getParamOrCFValue(jobInstance, key);
		if (StringUtils.isBlank(value)) {
			throw new BusinessException("Missing mandatory parameter: " + key);
		}
		return value;
	}

	private Path resolvePackagingTargetDirectoryPath(JobInstance jobInstance) {
		String value = (String) getParamOrCFValue(
				jobInstance,
				"packagingTargetDirectory",
				null
		);

		if (StringUtils.isBlank(value)) {
			throw new BusinessException("Missing or blank custom field: packagingTargetDirectory");
		}

		// The target directory is resolved under the chroot directory, like the invoice PDFs.
		return this.resolvePath(value);
	}

	private Path resolvePath(String... paths) {
		if (paths == null || paths.length == 0) {
			return null;
		}

		String chroot = this.paramBeanFactory.getChrootDir();
		List<String> normalizedPaths = new ArrayList<>();

		for (String path : paths) {
			if (StringUtils.isBlank(path)) {
				continue;
			}

			// One leading slash is removed, so "/invoices" and "invoices" give the same segment.
			// For example, chroot "/data", "invoices" and "2024/03/POST/a.pdf" give
			// "/data/invoices/2024/03/POST/a.pdf".
			String normalizedPath = path.startsWith("/") ? path.substring(1) : path;
			normalizedPaths.add(normalizedPath);
		}

		// When every segment is blank, the result is null, not the chroot itself.
		if (normalizedPaths.isEmpty()) {
			return null;
		}

		return Paths.get(chroot, normalizedPaths.toArray(new String[0]));
	}
	
	private File generateControlFile(File[] pdfFiles, long sequence) throws Exception {
		// The CSV is named like the ZIP, with the same padded sequence number, for example
		// PREFIX_00042.csv.
		File controlFile = this.buildFile(this.workingDirectory, this.controlFileNamePrefix, sequence, ".csv");

		int totalFiles = 0;
		int totalPages = 0;

		try (PrintWriter writer = new PrintWriter(controlFile)) {

			writer.println(CONTROL_FILE_HEADER);

			for (File pdf : pdfFiles) {
				int pages = countPages(pdf);
				// Each row holds the file name and page count and leaves the destination country
				// column empty.
				writer.println(pdf.getName() + "," + pages + ",");

				totalFiles++;
				totalPages += pages;
			}

			// The closing row holds the totals. For example, three PDFs with 2, 4 and 1 pages end
			// with "3,7,".
			writer.println(totalFiles + "," + totalPages + ",");
		}

		return controlFile;
	}
	
	private File createZip(File[] pdfFiles, File controlFile, long sequence) throws IOException {

		File zipFile = this.buildFile(this.workingDirectory, this.zipFileNamePrefix, sequence, ".zip");

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File pdf : pdfFiles) {
				// Entries are flat file names with the control file last; two PDFs with the same
				// file name make putNextEntry throw, failing the month.
				addToZip(pdf, zos);
			}
			addToZip(controlFile, zos);
		}

		return zipFile;
	}
	
	private static void addToZip(File file, ZipOutputStream zos) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			ZipEntry zipEntry = new ZipEntry(file.getName());
			zos.putNextEntry(zipEntry);
			fis.transferTo(zos);
			zos.closeEntry();
		}
	}
	
	private EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }
	
	private File buildFile(Path workingDirectory, String filePrefix, long sequence, String extension) {
        // The number is padded with zeros to sequenceSize digits, for example 42 with size 5 gives
        // "00042". A longer number is kept whole, not cut.
        String paddedSequence = org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(sequence), (int) this.sequenceSize, '0');

        String fileName = filePrefix + "_" + paddedSequence + extension;

        return new File(workingDirectory.toFile(), fileName);
    }
}
