/*
 * Handles billing accounts as a stateless bean: it creates one, lists a customer account's
 * accounts with their profiles, writes a debtor statement CSV and answers two account queries, one
 * by service id and one by bill code. Lookups by code go through UtilService, storage and list
 * queries through BillingAccountService, and open operations through AccountOperationService. The
 * request checks share checkMandatory, checkDate and reject. Each failed check puts its error code
 * and message on the request DTO before throwing BusinessException, so a caller that catches it
 * can read the error from the request. Custom field values are read as strings through cfValue.
 */
package com.valrara.api.billing;

import com.valrara.commons.enums.customfields.BillingAccountCFsEnum;
import com.valrara.service.billing.impl.BillingAccountService;
import com.valrara.service.commons.UtilService;
import com.valrara.service.payments.impl.AccountOperationService;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.dto.BaseDto;
import org.cyberix.api.dto.account.BillingAccountDto;
import org.cyberix.api.dto.billing.AccountDetailsDto;
import org.cyberix.api.dto.billing.AccountDetailsV2Dto;
import org.cyberix.api.dto.billing.BillingAccountDebtorStatementDto;
import org.cyberix.api.dto.billing.BillingAccountDetailDto;
import org.cyberix.api.dto.billing.BillingAccountDetailsResponseDto;
import org.cyberix.api.dto.billing.BillingAccountRequestDto;
import org.cyberix.api.dto.billing.BillingAccountV2RequestDto;
import org.cyberix.api.dto.billing.CustomerDetailsDto;
import org.cyberix.api.security.Interceptor.SecuredBusinessEntityMethodInterceptor;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.shared.ContactInformation;

/**
 * The bean is registered under this explicit name, and every public method call passes through
 * SecuredBusinessEntityMethodInterceptor.
 */
@Stateless(name = "EirBillingAccountApi")
@Interceptors({SecuredBusinessEntityMethodInterceptor.class})
public class BillingAccountApi extends BaseApi {

    /** Where debtor statements are written, under the file root. */
    private static final String DEBTOR_STATEMENT_DIR = "exports/debtorStatement";

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private UtilService utilService;

    @Inject
    private AccountOperationService accountOperationService;

    // Supplies the root directory under which debtor statements are written.
    @Inject
    private ParamBeanFactory paramBeanFactory;

    /**
     * Creates an active billing account under its customer account (and billing cycle, when given).
     *
     * @param billingAccountDto the billing account
     * @throws BusinessException a missing code or customer account, an unknown customer account or billing cycle,
     *                           or a code already used
     */
    public void create(BillingAccountDto billingAccountDto) throws BusinessException {
        // A null DTO and a blank code give the same message; all checks run before any entity is
        // built, so a failure stores nothing.
        if (billingAccountDto == null || StringUtils.isBlank(billingAccountDto.getCode())) {
            throw new BusinessException("Billing account code is missing");
        }
        if (StringUtils.isBlank(billingAccountDto.getCustomerAccount())) {
            throw new BusinessException("Customer account code is missing");
        }
        // The duplicate check runs before the customer account lookup, so a reused code is
        // reported even when the customer account is also unknown.
        if (utilService.findByCode(BillingAccount.class, billingAccountDto.getCode()) != null) {
            throw new BusinessException("Billing account " + billingAccountDto.getCode() + " already exists");
        }
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCode(billingAccountDto.getCode());
        billingAccount.setDescription(billingAccountDto.getDescription());
        // findCustomerAccount throws for an unknown code, so an account without a customer account
        // never reaches create.
        billingAccount.setCustomerAccount(findCustomerAccount(billingAccountDto.getCustomerAccount()));
        // The billing cycle is optional: a blank code leaves it unset, but a given code that
        // matches nothing fails the whole creation.
        if (StringUtils.isNotBlank(billingAccountDto.getBillingCycle())) {
            BillingCycle billingCycle = utilService.findByCode(BillingCycle.class, billingAccountDto.getBillingCycle());
            if (billingCycle == null) {
                throw new BusinessException("Billing cycle " + billingAccountDto.getBillingCycle() + " not found");
            }
            billingAccount.setBillingCycle(billingCycle);
        }
        // Every new account starts ACTIVE, with the current time as its subscription date.
        billingAccount.setStatus("ACTIVE");
        billingAccount.setSubscriptionDate(new Date());
        billingAccountService.create(billingAccount);
    }

    /**
     * @return the next billing-account number
     */
    public Long getSequenceNumber() {
        return billingAccountService.getNextSequenceNumber();
    }

    /**
     * The customer account's billing accounts, and the profiles they use.
     *
     * @param customerAccountCode the customer account code
     * @return the details
     * @throws BusinessException a missing or unknown customer account
     */
    public BillingAccountDetailsResponseDto listByCustomerAccount(String customerAccountCode) throws BusinessException {
        // A blank code fails here; an unknown one fails in findCustomerAccount.
        if (StringUtils.isBlank(customerAccountCode)) {
            throw new BusinessException("Customer account code is missing");
        }
        CustomerAccount customerAccount = findCustomerAccount(customerAccountCode);
        CustomerDetailsDto customerDetails = new CustomerDetailsDto();
        customerDetails.setCustomerAccountCode(customerAccount.getCode());
        customerDetails.setCustomerAccountName(customerAccount.getDescription());
        for (BillingAccount billingAccount : billingAccountService.listByCustomerAccount(customerAccount)) {
            BillingAccountDetailDto detail = new BillingAccountDetailDto();
            ContactInformation contact = billingAccount.getContactInformation();
            detail.setBillingAccountNumber(billingAccount.getCode());
            detail.setBillingAccountName(billingAccount.getDescription());
            detail.setBillingAccountAddressLine1(contact.getAddress1());
            detail.setBillingAccountAddressLine2(contact.getAddress2());
            detail.setBillingAccountAddressLine3(contact.getAddress3());
            detail.setBillingAccountAddressLine4(contact.getAddress4());
            detail.setBillingAccountAddressLine5(contact.getAddress5());
            detail.setBillingAccountServiceType(cfValue(billingAccount, BillingAccountCFsEnum.SERVICE_TYPE));
            detail.setBillingAccountStatus(billingAccount.getStatus());
            detail.setBillingAccountCreationDate(DateUtils.formatAsDate(billingAccount.getSubscriptionDate()));
            detail.setBillingAccountCategory(cfValue(billingAccount, BillingAccountCFsEnum.CATEGORY));
            detail.setBillingAccountProfile(cfValue(billingAccount, BillingAccountCFsEnum.PROFILE));
            customerDetails.getBillingAccounts().getBillingAccountDetails().add(detail);
            // The profile list is built while iterating. It keeps first-seen order, skips nulls
            // and drops repeats: accounts with profiles A, B, A and none give [A, B].
            List<String> profiles = customerDetails.getBillingAccountProfiles().getBillingAccountProfiles();
            if (detail.getBillingAccountProfile() != null && !profiles.contains(detail.getBillingAccountProfile())) {
                profiles.add(detail.getBillingAccountProfile());
            }
        }
        BillingAccountDetailsResponseDto response = new BillingAccountDetailsResponseDto();
        response.setCustomerDetails(customerDetails);
        return response;
    }

    /**
     * Writes the billing account's open account operations dated within the period to a CSV file: one line each
     * (credits negative, amounts to 2 decimals) and the open total.
     *
     * @param debtorStatementDto the billing account and period
     * @return the file
     * @throws BusinessException a missing element or bad date (set on the request), an unknown billing account, or
     *                           a write error
     */
    public File exportDebtorStatement(BillingAccountDebtorStatementDto debtorStatementDto) throws BusinessException {
        // This null check comes first because checkMandatory and checkDate need a request to write
        // the error onto.
        if (debtorStatementDto == null) {
            throw new BusinessException("Debtor statement parameters must be provided");
        }
        checkMandatory(debtorStatementDto, "Billing_Account_Number", debtorStatementDto.getBillingAccountNumber());
        // Both dates are mandatory here. A missing one records MISSING_PARAMETER, and one that
        // does not parse records INVALID_VALUE.
        Date from = checkDate(debtorStatementDto, "Start_Date", debtorStatementDto.getStartDate(), true);
        Date to = checkDate(debtorStatementDto, "End_Date", debtorStatementDto.getEndDate(), true);
        BillingAccount billingAccount = utilService.findByCode(BillingAccount.class, debtorStatementDto.getBillingAccountNumber());
        if (billingAccount == null) {
            throw new BusinessException("Billing account " + debtorStatementDto.getBillingAccountNumber() + " not found");
        }
        StringBuilder csv = new StringBuilder("Transaction_Date;Due_Date;Reference;Description;Category;Amount;Open_Amount\n");
        BigDecimal total = BigDecimal.ZERO;
        // The range is widened to whole days, from the start of the first day to the end of the
        // last. A statement with equal start and end dates therefore covers that whole day.
        for (AccountOperation ao : accountOperationService.listOpenOperations(billingAccount, DateUtils.setDateToStartOfDay(from),
                DateUtils.setDateToEndOfDay(to))) {
            // Credits are written and totalled with a negative sign, so the total is the net open
            // balance.
            boolean credit = ao.getTransactionCategory() == OperationCategoryEnum.CREDIT;
            BigDecimal amount = ao.getAmount() == null ? BigDecimal.ZERO : ao.getAmount();
            // When the unmatched amount is null, the full amount counts as open; a null amount
            // counts as zero.
            BigDecimal open = ao.getUnMatchingAmount() == null ? amount : ao.getUnMatchingAmount();
            if (credit) {
                amount = amount.negate();
                open = open.negate();
            }
            // The total adds signed open amounts at full precision and is rounded only when
            // written. A debit open 10.005 and a credit open 4 print as 10.01 and -4.00, and the
            // total 6.005 prints as 6.01.
            total = total.add(open);
            // Due date, reference and description are written empty when null. The category column
            // is the enum's string form.
            csv.append(DateUtils.formatAsDate(ao.getTransactionDate())).append(';').append(Objects.toString(DateUtils.formatAsDate(ao.getDueDate()), ""))
                    .append(';').append(Objects.toString(ao.getCode(), "")).append(';').append(Objects.toString(ao.getDescription(), ""))
                    .append(';').append(ao.getTransactionCategory()).append(';').append(amount.setScale(2, RoundingMode.HALF_UP)).append(';')
                    .append(open.setScale(2, RoundingMode.HALF_UP)).append('\n');
        }
        // The six separators place the total in the seventh column, Open_Amount, leaving the other
        // columns empty.
        csv.append("Total;;;;;;").append(total.setScale(2, RoundingMode.HALF_UP)).append('\n');
        // The name is built from the account code and the period as yyyyMMdd. Files.write
        // truncates an existing file, so a rerun for the same account and period replaces the
        // earlier statement.
        Path file = Paths.get(paramBeanFactory.getChrootDir(), DEBTOR_STATEMENT_DIR, "DebtorStatement_" + billingAccount.getCode() + "_"
                + DateUtils.formatDateWithPattern(from, "yyyyMMdd") + "_" + DateUtils.formatDateWithPattern(to, "yyyyMMdd") + ".csv");
        try {
            // Creates the export directory on first use and does nothing when it already exists.
            Files.createDirectories(file.getParent());
            Files.write(file, csv.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure becomes a BusinessException carrying the I/O message; unlike the
            // request checks, nothing is set on the request.
            throw new BusinessException("Unable to write the debtor statement: " + e.getMessage());
        }
        return file.toFile();
    }

    /**
     * The billing accounts of the subscription whose code is the Service_ID (subscribed by the Date, when given).
     *
     * @param request the query
     * @return one entry per billing account
     * @throws BusinessException a missing element or bad date, set on the request
     */
    public List<AccountDetailsDto> listBillingAccounts(BillingAccountRequestDto request) throws BusinessException {
        // This null check comes before the element checks, which write onto the request.
        if (request == null) {
            throw new BusinessException("Account query must be provided");
        }
        // The checks run in order and reject throws, so only the first missing element is
        // reported.
        checkMandatory(request, "Transaction_Id", request.getTransactionId());
        checkMandatory(request, "System", request.getOrderingSystem());
        checkMandatory(request, "STD", request.getStd());
        checkMandatory(request, "Service_ID", request.getServiceId());
        // Date is optional in this query: a blank value passes null to listByServiceId, while a
        // value that does not parse still fails.
        Date date = checkDate(request, "Date", request.getDate(), false);
        List<AccountDetailsDto> accounts = new ArrayList<>();
        // Each account found gives one entry with its code and its SERVICE_TYPE and OAO_ID custom
        // field values, null when unset.
        for (BillingAccount billingAccount : billingAccountService.listByServiceId(request.getServiceId(), date)) {
            AccountDetailsDto account = new AccountDetailsDto();
            account.setBillingAccountNumber(billingAccount.getCode());
            account.setServiceType(cfValue(billingAccount, BillingAccountCFsEnum.SERVICE_TYPE));
            account.setOperatorId(cfValue(billingAccount, BillingAccountCFsEnum.OAO_ID));
            accounts.add(account);
        }
        return accounts;
    }

    /**
     * The billing accounts with a service of the Bill_Code subscribed by the Date, narrowed by the optional
     * Customer_Id (customer account code), Operator_Id and Billing_Account_Code.
     *
     * @param request the query
     * @return one entry per billing account
     * @throws BusinessException a missing element or bad date, set on the request
     */
    public List<AccountDetailsV2Dto> listBillingAccounts(BillingAccountV2RequestDto request) throws BusinessException {
        if (request == null) {
            throw new BusinessException("Billing account query must be provided");
        }
        checkMandatory(request, "Transaction_Id", request.getTransactionId());
        checkMandatory(request, "System", request.getOrderingSystem());
        checkMandatory(request, "Bill_Code", request.getBillCode());
        // Unlike the service-id query, Date is mandatory here.
        Date date = checkDate(request, "Date", request.getDate(), true);
        List<AccountDetailsV2Dto> accounts = new ArrayList<>();
        // The optional filters are trimmed to null, so blank or whitespace-only values reach the
        // service as null rather than as empty strings.
        for (BillingAccount billingAccount : billingAccountService.listByBillCode(request.getBillCode(), date,
                StringUtils.trimToNull(request.getCustomerId()), StringUtils.trimToNull(request.getOperatorId()),
                StringUtils.trimToNull(request.getBillingAccountCode()))) {
            AccountDetailsV2Dto account = new AccountDetailsV2Dto();
            // A missing customer account or billing cycle gives a null code instead of failing the
            // entry.
            account.setCustomerId(billingAccount.getCustomerAccount() == null ? null : billingAccount.getCustomerAccount().getCode());
            account.setBillingAccountCode(billingAccount.getCode());
            account.setOperatorId(cfValue(billingAccount, BillingAccountCFsEnum.OAO_ID));
            account.setBillingCycle(billingAccount.getBillingCycle() == null ? null : billingAccount.getBillingCycle().getCode());
            accounts.add(account);
        }
        return accounts;
    }

    // Shared by create and listByCustomerAccount; it never returns null, so callers can use the
    // result directly.
    private CustomerAccount findCustomerAccount(String code) throws BusinessException {
        CustomerAccount customerAccount = utilService.findByCode(CustomerAccount.class, code);
        if (customerAccount == null) {
            throw new BusinessException("Customer account " + code + " not found");
        }
        return customerAccount;
    }

    // The custom field is looked up by the enum constant's name. Objects.toString with a null
    // default returns null when the field is unset, and otherwise the value's string form.
    private String cfValue(BillingAccount billingAccount, BillingAccountCFsEnum cf) {
        return Objects.toString(billingAccount.getCfValue(cf.name()), null);
    }

    /** A missing element sets MISSING_PARAMETER (400) and its name on the request. */
    private void checkMandatory(BaseDto request, String element, String value) throws BusinessException {
        // A null, empty or whitespace-only value counts as missing.
        if (StringUtils.isBlank(value)) {
            reject(request, ErrorEnum.BAD_REQUEST_MISSING_PARAMETER, "Missing mandatory element: " + element);
        }
    }

    /** A date (yyyy-MM-dd): a missing mandatory one or one that does not parse is set on the request. */
    private Date checkDate(BaseDto request, String element, String value, boolean mandatory) throws BusinessException {
        // The mandatory check comes before parsing, so a missing mandatory date is reported as
        // MISSING_PARAMETER rather than as an invalid value.
        if (mandatory) {
            checkMandatory(request, element, value);
        }
        // An optional date left blank is returned as null without parsing.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // A null result from parsing is treated as a value that does not match the pattern.
        Date date = DateUtils.parseDateWithPattern(value, DateUtils.DATE_PATTERN);
        if (date == null) {
            reject(request, ErrorEnum.BAD_REQUEST_INVALID_VALUE, "Invalid date for " + element + ": " + value);
        }
        return date;
    }

    // Always throws after setting the error code and message on the request, so code following a
    // call to reject runs only when nothing was rejected.
    private void reject(BaseDto request, ErrorEnum errorCode, String message) throws BusinessException {
        request.setErrorCode(errorCode);
        request.setErrorMessage(message);
        throw new BusinessException(message);
    }
}
