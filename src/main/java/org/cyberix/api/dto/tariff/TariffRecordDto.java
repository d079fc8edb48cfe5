/*
 * Turns one tariff row, given as a map keyed by the column labels of ValidTariffCustomTableEnum,
 * into a fixed set of typed fields, all read once in the constructor. The getters then return
 * those fields unchanged. Identifier columns go through toLong, so any numeric type is accepted
 * for them. The other columns are cast straight to the declared type, so a value of another type
 * fails at construction and not later when it is read.
 */
package org.cyberix.api.dto.tariff;

import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A valid tariff record (EIR_OR_TARIFF row, keyed by column) as rating reads it.
 */
public class TariffRecordDto {

	/**
	 * Every field is final and set only by the constructor, so an instance never changes after it
	 * is built.
	 */
	private final Long id;
	private final String priority;
	private final Number distanceFrom;
	private final Number distanceTo;
	private final Number distanceUnit;
	private final Number maxQuantity;
	private final BigDecimal amountWithoutTax;
	private final Long taxClassId;
	private final Long invoiceSubCategoryId;
	private final Long accountingCodeId;
	private final Long tariffPlanId;
	private final String description;
	private final String migrationCode;

	/**
	 * A label that is absent from the map, or that maps to null, leaves its field null. A value of
	 * the wrong type throws ClassCastException here; for example, a String under the PRICE label
	 * fails the BigDecimal cast.
	 */
	public TariffRecordDto(Map<String, Object> record) {
		this.id = toLong(record.get(ValidTariffCustomTableEnum.ID.getLabel()));
		this.priority = (String) record.get(ValidTariffCustomTableEnum.PRIORITY.getLabel());
		this.distanceFrom = (Number) record.get(ValidTariffCustomTableEnum.DISTANCE_FROM.getLabel());
		this.distanceTo = (Number) record.get(ValidTariffCustomTableEnum.DISTANCE_TO.getLabel());
		this.distanceUnit = (Number) record.get(ValidTariffCustomTableEnum.DISTANCE_UNIT.getLabel());
		// The value comes from the MAX_RATED_QUANTITY column, even though the field has a
		// different name.
		this.maxQuantity = (Number) record.get(ValidTariffCustomTableEnum.MAX_RATED_QUANTITY.getLabel());
		// The value must already be a BigDecimal; a Double or Long stored under PRICE would throw
		// ClassCastException.
		this.amountWithoutTax = (BigDecimal) record.get(ValidTariffCustomTableEnum.PRICE.getLabel());
		this.taxClassId = toLong(record.get(ValidTariffCustomTableEnum.TAX_CLASS.getLabel()));
		this.invoiceSubCategoryId = toLong(record.get(ValidTariffCustomTableEnum.INVOICE_SUBCAT_ID.getLabel()));
		this.accountingCodeId = toLong(record.get(ValidTariffCustomTableEnum.ACCOUNTING_CODE_ID.getLabel()));
		this.tariffPlanId = toLong(record.get(ValidTariffCustomTableEnum.TARIFF_PLAN_ID.getLabel()));
		this.description = (String) record.get(ValidTariffCustomTableEnum.DESCRIPTION.getLabel());
		this.migrationCode = (String) record.get(ValidTariffCustomTableEnum.MIGRATION_CODE.getLabel());
	}

	/**
	 * Null passes through as null. Any Number is narrowed with longValue: Integer 42 becomes 42L,
	 * and a BigDecimal of 3.9 becomes 3 because the fraction is dropped. A non-numeric value
	 * throws ClassCastException.
	 */
	private static Long toLong(Object value) {
		return value == null ? null : ((Number) value).longValue();
	}

	public Long getId() {
		return id;
	}

	public String getPriority() {
		return priority;
	}

	public Number getDistanceFrom() {
		return distanceFrom;
	}

	public Number getDistanceTo() {
		return distanceTo;
	}

	public Number getDistanceUnit() {
		return distanceUnit;
	}

	public Number getMaxQuantity() {
		return maxQuantity;
	}

	public BigDecimal getAmountWithoutTax() {
		return amountWithoutTax;
	}

	public Long getTaxClassId() {
		return taxClassId;
	}

	public Long getInvoiceSubCategoryId() {
		return invoiceSubCategoryId;
	}

	public Long getAccountingCodeId() {
		return accountingCodeId;
	}

	public Long getTariffPlanId() {
		return tariffPlanId;
	}

	public String getDescription() {
		return description;
	}

	public String getMigrationCode() {
		return migrationCode;
	}
}
