/*
 * Imports sub-duct segment actions from the JSON files in a directory under the provider's chroot
 * directory. Each .json file is read as a list of SubDuctDto. Each entry is checked and its
 * subscription is found by service id. For every segment, a segment row is found or created, then
 * a sub-duct segment row is either started (Provide) or end-dated (Cease) at billingDate. That row
 * links the segment, area, access seeker, billing account and subscription. A processed file is
 * copied to "archive" and moved to "output". On any error, the file is archived, the message is
 * appended to it, the file is moved to "reject" and the run stops with a BusinessException.
 */
package com.valrara.script;

import com.valrara.commons.enums.customfields.BillingAccountCFsEnum;
import com.valrara.commons.enums.customtables.SegmentTableEnum;
import com.valrara.commons.enums.customtables.SubDuctSegmentTableEnum;
import com.valrara.service.billing.impl.SubscriptionService;
import com.valrara.service.order.impl.OrderService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.order.SegmentDto;
import org.cyberix.api.dto.order.SubDuctDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

@Stateless
public class ImportSubDuctSegmentsScript extends Script {

    @Inject
    private ParamBeanFactory paramBeanFactory;
    @Inject
    private OrderService orderService;
    @Inject
    private SubscriptionService subscriptionService;
    @Inject
    private CustomTableService customTableService;

    /**
     * The only accepted action values; each entry's action is compared to them ignoring case.
     */
    private enum SegmentActionEnum { Provide, Cease }

    @Override
    public void execute(Map<String, Object> parameters) throws BusinessException {

        String pathFile = (String) parameters.get("pathFile");
        if (StringUtils.isBlank(pathFile)) {
            throw new BusinessException("Parameter pathFile is missing");
        }

        // Defaults to now. A given value is parsed by DateUtils.parseDate and becomes the start
        // date for Provide and the end date for Cease.
        String billingDateParameter = (String) parameters.get("billingDate");
        Date billingDate = new Date();
        if (!StringUtils.isBlank(billingDateParameter)) {
            billingDate = DateUtils.parseDate(billingDateParameter);
        }

        String providerRootDir = paramBeanFactory.getDefaultChrootDir();
        // pathFile is relative to the provider root. For example, root "/data/chroot" and
        // "imports/input" give "/data/chroot/imports/input".
        String rootPathFile = providerRootDir + File.separator + pathFile;

        File dir = new File(rootPathFile);
        // listFiles returns null if the path is not a readable directory. In that case no file is
        // processed and the final check throws.
        File[] fileList = dir.listFiles();
        ObjectMapper mapper = new ObjectMapper();

        // Holds the list last parsed. If it is still null after the loop, no .json file produced a
        // list, and the final check reports that.
        List<SubDuctDto> subDuctDtos = null;

        if (fileList != null) {
            for (File fileInput : fileList) {

                String extension = FilenameUtils.getExtension(fileInput.getName());
                // The extension check ignores case, so "a.JSON" is taken; other files are left
                // where they are.
                if (!StringUtils.isBlank(extension) && extension.toLowerCase().equals("json")) {
                    try {

                        try {
                            // A parse failure is logged and rethrown; the outer catch then moves
                            // the file to reject.
                            subDuctDtos = mapper.readValue(fileInput, new TypeReference<List<SubDuctDto>>() {});
                        } catch (IOException e) {
                            log.error("The given file : " + fileInput.getName() + " cannot be transformed to Json object", e);
                            throw new BusinessException(e.getMessage(), e);
                        }

                        if (subDuctDtos != null && !subDuctDtos.isEmpty()) {
                            for (SubDuctDto subDuctDto : subDuctDtos) {
                                // Checks stop at the first bad entry and send the whole file to
                                // reject.
                                if (StringUtils.isBlank(subDuctDto.getAction())) {
                                    throw new ValidationException(String.format("Missing Action param : %s", subDuctDto.getAction()));
                                }
                                if (!subDuctDto.getAction().equalsIgnoreCase(SegmentActionEnum.Provide.name()) && !subDuctDto.getAction().equalsIgnoreCase(SegmentActionEnum.Cease.name())) {
                                    throw new ValidationException(String.format("Missing Action param : %s", subDuctDto.getAction()));
                                }
                                if (StringUtils.isBlank(subDuctDto.getServiceId())) {
                                    throw new ValidationException(String.format("Missing Label param : %s", subDuctDto.getServiceId()));
                                }
                                if (StringUtils.isBlank(subDuctDto.getArea())) {
                                    throw new ValidationException(String.format("Missing Area param : %s", subDuctDto.getArea()));
                                }
                                if (StringUtils.isBlank(subDuctDto.getOperatorId())) {
                                    throw new ValidationException(String.format("Missing Access Seeker param : %s", subDuctDto.getOperatorId()));
                                }


                                // Entries whose service id matches no subscription are skipped
                                // without error.
                                Subscription subscription = subscriptionService.findByCode(subDuctDto.getServiceId());
                                if (subscription == null) {
                                    continue;
                                }

                                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                                // The entry's operator id must equal the billing account's OAO_ID
                                // custom field, ignoring case. A null field never matches, because
                                // equalsIgnoreCase(null) is false.
                                String operatorId = (String) billingAccount.getCfValue(BillingAccountCFsEnum.OAO_ID.name());
                                if (!subDuctDto.getOperatorId().equalsIgnoreCase(operatorId)) {
                                    throw new ValidationException(String.format("Access Seeker %s does not match the Billing Account %s", subDuctDto.getOperatorId(), billingAccount.getCode()));
                                }



                                for (SegmentDto segmentDto : subDuctDto.getSegments()) {

                                    // The same map first acts as a lookup filter by code, then
                                    // carries the segment id used for the link.
                                    Map<String, Object> segment = new HashMap<>();
                                    segment.put(SegmentTableEnum.SEGMENT_CODE.getLabel(), segmentDto.getCode());
                                    List<Map<String, Object>> results = this.findSegments(segment);

                                    if (results != null && !results.isEmpty()) {
                                        // If several segments share the code, the first row
                                        // returned supplies the id.
                                        segment.put(SegmentTableEnum.ID.getLabel(), results.get(0).get(SegmentTableEnum.ID.getLabel()));
                                    } else {

                                        // An unknown segment makes Cease fail. For Provide, the
                                        // segment is created with its diameter and length, and the
                                        // value returned by saveCustomTable is stored as its ID.
                                        if (subDuctDto.getAction().equalsIgnoreCase(SegmentActionEnum.Cease.name())) {
                                            throw new BusinessException(String.format("Segment %s to cease does not exist", segmentDto.getCode()));
                                        } else if (subDuctDto.getAction().equalsIgnoreCase(SegmentActionEnum.Provide.name())) {
                                            segment.put(SegmentTableEnum.SEGMENT_CODE.getLabel(), segmentDto.getCode());
                                            segment.put(SegmentTableEnum.SEGMENT_DIAMETER.getLabel(), segmentDto.getDiameter());
                                            segment.put(SegmentTableEnum.SEGMENT_LENGTH.getLabel(), segmentDto.getLength());
                                            segment.put(SegmentTableEnum.ID.getLabel(), orderService.saveCustomTable(SegmentTableEnum.getCustomTableCode(), segment));
                                        }
                                    }

                                    // These five values are the filter that finds existing link
                                    // rows, and for Provide they are also the content of the new
                                    // row.
                                    Map<String, Object> values = new HashMap<>();
                                    values.put(SubDuctSegmentTableEnum.SEGMENT_ID.getLabel(), segment.get(SegmentTableEnum.ID.getLabel()));
                                    values.put(SubDuctSegmentTableEnum.SEGMENT_AREA.getLabel(), subDuctDto.getArea());
                                    values.put(SubDuctSegmentTableEnum.ACCESS_SEEKER.getLabel(), subDuctDto.getOperatorId());
                                    values.put(SubDuctSegmentTableEnum.BILLING_ACCOUNT_ID.getLabel(), billingAccount.getId());
                                    values.put(SubDuctSegmentTableEnum.SUBSCRIPTION_ID.getLabel(), subscription.getId());

                                    results = this.findSubDuctSegments(values);

                                    // Cease closes every matching row that has no END_DATE by
                                    // setting it to billingDate. The check for already-ended rows
                                    // runs when the first ended row is met. For rows [ended,
                                    // open], the ended row is passed over and the open one is
                                    // closed. For rows [ended, ended], the first iteration throws.
                                    // No matching row at all also fails.
                                    if (subDuctDto.getAction().equalsIgnoreCase(SegmentActionEnum.Cease.name())) {

                                        if (results != null && !results.isEmpty()) {
                                            for (Map<String, Object> record : results) {
                                                if (record.get(SubDuctSegmentTableEnum.END_DATE.getLabel()) != null) {
                                                    if (results.stream().allMatch(r -> r.get(SubDuctSegmentTableEnum.END_DATE.getLabel()) != null)) {
                                                        throw new BusinessException(String.format("Segment %s to cease is already ceased", segmentDto.getCode()));
                                                    }
                                                } else {
                                                    record.put(SubDuctSegmentTableEnum.END_DATE.getLabel(), billingDate);
                                                    orderService.updateCustomTable(SubDuctSegmentTableEnum.getCustomTableCode(), record);
                                                }
                                            }
                                        } else {
                                            throw new BusinessException(String.format("Segment %s to cease does not exist", segmentDto.getCode()));
                                        }

                                    } else {
                                        // Provide fails only if an open row exists. If the earlier
                                        // rows are all ended, a new row is inserted with version 0
                                        // and start date billingDate.
                                        if (results != null && results.stream().anyMatch(r -> r.get(SubDuctSegmentTableEnum.END_DATE.getLabel()) == null)) {
                                            throw new BusinessException(String.format("Segment %s to provide already exists", segmentDto.getCode()));
                                        }
                                        values.put(SubDuctSegmentTableEnum.VERSION.getLabel(), 0);
                                        values.put(SubDuctSegmentTableEnum.START_DATE.getLabel(), billingDate);
                                        orderService.saveCustomTable(SubDuctSegmentTableEnum.getCustomTableCode(), values);
                                    }
                                }
                            }
                        }

                        //Move to archive folder
                        File archiveFile = new File(fileInput.getAbsolutePath().replace("input", "archive"));
                        if (!archiveFile.getParentFile().exists()) {
                            archiveFile.getParentFile().mkdirs();
                        }
                        // The archive copy replaces any earlier file of the same name. The atomic
                        // move then takes the original out of the input directory, so it is not
                        // read again on a later run.
                        Files.copy(fileInput.getAbsoluteFile().toPath(), archiveFile.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

                        // move to output folder
                        File outputFile = new File(fileInput.getAbsolutePath().replace("input", "output"));
                        if (!outputFile.getParentFile().exists()) {
                            outputFile.getParentFile().mkdirs();
                        }
                        Files.move(fileInput.getAbsoluteFile().toPath(), outputFile.getAbsoluteFile().toPath(), StandardCopyOption.ATOMIC_MOVE);

                    } catch (Exception ex) {

                        // Some exceptions carry no message, so toString is used instead to keep
                        // the reject note meaningful.
                        String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();

                        try {
                            //Move to archive folder
                            File archiveFile = new File(fileInput.getAbsolutePath().replace("input", "archive"));
                            if (!archiveFile.getParentFile().exists()) {
                                archiveFile.getParentFile().mkdirs();
                            }

                            Files.copy(fileInput.getAbsoluteFile().toPath(), archiveFile.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

                            File rejectFile = new File(fileInput.getAbsolutePath().replace("input", "reject"));

                            if (!rejectFile.getParentFile().exists()) {
                                rejectFile.getParentFile().mkdirs();
                            }

                            // The message is appended on a new line before the move, so the
                            // rejected file carries its reason. The archive copy made just before
                            // keeps the content without the message.
                            Files.writeString(fileInput.getAbsoluteFile().toPath(), "\n" + message, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                            Files.move(fileInput.getAbsoluteFile().toPath(), rejectFile.getAbsoluteFile().toPath(), StandardCopyOption.ATOMIC_MOVE);


                        } catch (IOException e) {
                            // If the archive or reject step itself fails, the thrown error reports
                            // both the processing message and the I/O failure.
                            throw new BusinessException(String.format("Error occurred while processing file : %s, %s (not moved to reject: %s)", fileInput.getName(), message, e.getMessage()), e);
                        }
                        // Even after a successful move to reject, the run stops here, so later
                        // files in the list wait for another run.
                        throw new BusinessException(String.format("Error occurred while processing file : %s, %s", fileInput.getName(), message));
                    }
                }
            }
        }

        // Reached only when no .json file was found or parsed to a list; processing errors throw
        // earlier.
        if (subDuctDtos == null) {
            throw new BusinessException(String.format("No json file found in the directory : %s", pathFile));
        }
    }

    /**
     * Lists the segment custom table rows that match the filters, through a
     * PaginationConfiguration built from them. A null or empty filter map returns an immutable
     * empty list without querying.
     */
    public  List<Map<String, Object>> findSegments(Map<String, Object> filters) {
        if (filters != null && !filters.isEmpty()) {
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters);
            return customTableService.list(SegmentTableEnum.getCustomTableCode(), paginationConfiguration);
        }
        return Collections.emptyList();
    }

    /**
     * Same as findSegments, but for the sub-duct segment table. For Cease, the returned records
     * are changed in place and passed to updateCustomTable.
     */
    public  List<Map<String, Object>> findSubDuctSegments(Map<String, Object> filters) {
        if (filters != null && !filters.isEmpty()) {
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters);
            return customTableService.list(SubDuctSegmentTableEnum.getCustomTableCode(), paginationConfiguration);
        }
        return Collections.emptyList();
    }

}
