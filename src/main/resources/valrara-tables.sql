-- The module's own custom tables, applied at each start.

-- Bank coordinates of a billing account paying by direct debit; id is the billing account's id.
CREATE TABLE IF NOT EXISTS EIR_DIRECT_DEBIT_BA (
    id BIGINT PRIMARY KEY,
    iban VARCHAR(34),
    bic VARCHAR(11),
    mandate_id VARCHAR(35),
    mandate_date DATE,
    ba_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS EIR_POLE_ACCESS (
    id bigserial PRIMARY KEY,
    bar_code varchar(255),
    subscription_id bigint,
    billing_account_id bigint,
    version integer,
    start_date timestamp,
    end_date timestamp
);

CREATE TABLE IF NOT EXISTS eir_pole_access_contribution (
    id bigserial PRIMARY KEY,
    pole_access_id bigint,
    billing_date timestamp,
    contribution_percentage numeric(19, 4)
);

CREATE TABLE IF NOT EXISTS EIR_SEGMENT (
    id bigserial PRIMARY KEY,
    segment_code varchar(255),
    segment_diameter varchar(255),
    segment_length varchar(255)
);

CREATE TABLE IF NOT EXISTS EIR_SUB_DUCT_SEGMENT (
    id bigserial PRIMARY KEY,
    segment_id bigint,
    segment_area varchar(255),
    access_seeker varchar(255),
    billing_account_id bigint,
    subscription_id bigint,
    version integer,
    start_date timestamp,
    end_date timestamp
);

CREATE TABLE IF NOT EXISTS EIR_SUB_DUCT_TARIFF (
    id bigserial PRIMARY KEY,
    segment_id bigint,
    billing_account_id bigint,
    subscription_id bigint,
    segment_area varchar(255),
    segment_area_part1 varchar(255),
    segment_area_part2 varchar(255),
    configured_price numeric(23, 12),
    calculated_price_part1 numeric(23, 12),
    calculated_price_part2 numeric(23, 12),
    billing_date timestamp
);

CREATE TABLE IF NOT EXISTS EIR_OR_TARIFF_PLAN (
    id bigserial PRIMARY KEY,
    code varchar(255),
    description varchar(255),
    offer_id bigint,
    isdefault boolean
);

CREATE TABLE IF NOT EXISTS EIR_OR_TARIFF (
    id bigserial PRIMARY KEY,
    offer_id bigint,
    tariff_plan_id bigint,
    service_id bigint,
    invoice_subcat_id bigint,
    tax_class bigint,
    charge_type varchar(255),
    action_qualifier varchar(255),
    region varchar(255),
    sla varchar(255),
    density varchar(255),
    class_of_service varchar(255),
    ef varchar(255),
    af varchar(255),
    order_type varchar(255),
    egress_group varchar(255),
    price_plan varchar(255),
    rating_scheme varchar(255),
    bandwidth varchar(255),
    transmission varchar(255),
    commitment_period varchar(255),
    zone_a varchar(255),
    zone_b varchar(255),
    service_category varchar(255),
    analogue_quality varchar(255),
    analogue_rate varchar(255),
    cpe_type varchar(255),
    cpe_description varchar(255),
    ets_type varchar(255),
    ind_01 varchar(255),
    ind_02 varchar(255),
    ind_03 varchar(255),
    ind_04 varchar(255),
    ind_05 varchar(255),
    ind_06 varchar(255),
    ind_07 varchar(255),
    ind_08 varchar(255),
    ind_09 varchar(255),
    ind_10 varchar(255),
    access_category varchar(255),
    circuit_category varchar(255),
    handover_type varchar(255),
    node varchar(255),
    trunk varchar(255),
    regulated varchar(255),
    sub_type varchar(255),
    handover_type_b varchar(255),
    oao_bandwidth varchar(255),
    vpn_support varchar(255),
    port_type varchar(255),
    cancel_type varchar(255),
    vpn_type varchar(255),
    contract_duration varchar(255),
    price numeric(23, 12),
    valid_from timestamp,
    valid_to timestamp,
    description varchar(255),
    migration_code varchar(255),
    priority varchar(255)
);

CREATE TABLE IF NOT EXISTS EIR_SUB_ENDPOINT (
    id bigserial PRIMARY KEY,
    subscription_id bigint,
    item_id varchar(255),
    item_component_id varchar(255),
    ep_name varchar(255),
    ep_type varchar(255),
    ep_end varchar(255),
    ep_version integer,
    ep_start_date timestamp,
    ep_end_date timestamp,
    ep_address varchar(255),
    address_line_1 varchar(255),
    address_line_2 varchar(255),
    address_line_3 varchar(255),
    address_line_4 varchar(255),
    address_line_5 varchar(255),
    county varchar(255),
    postal_district varchar(255),
    country varchar(255),
    eir_code varchar(255),
    ep_id varchar(255),
    ep_status varchar(255),
    ep_state varchar(255),
    ep_order varchar(255),
    address_id varchar(255),
    exchange_code varchar(255),
    workplace_zone varchar(255),
    ard_key varchar(255)
);

CREATE TABLE IF NOT EXISTS EIR_SUB_ASSOCIATION (
    id bigserial PRIMARY KEY,
    subscription_id bigint,
    item_id varchar(255),
    item_component_id varchar(255),
    assoc_circ_id varchar(255),
    assoc_type varchar(255),
    assoc_end varchar(255),
    assoc_trigger varchar(255),
    assoc_version integer,
    assoc_status varchar(255),
    assoc_state varchar(255),
    assoc_order varchar(255),
    assoc_start_date timestamp,
    assoc_end_date timestamp,
    address_line_1 varchar(255),
    address_line_2 varchar(255),
    address_line_3 varchar(255),
    address_line_4 varchar(255),
    address_line_5 varchar(255),
    county varchar(255),
    postal_district varchar(255),
    country varchar(255),
    eir_code varchar(255),
    name varchar(255),
    exchange_code varchar(255),
    workplace_zone varchar(255),
    ard_key varchar(255)
);

-- Billing-account numbers (GET /billingAccount/sequenceNumber)
CREATE SEQUENCE IF NOT EXISTS eir_billing_account_number_seq;

-- Rating: the tariff columns rating reads, the customer's tariff plans, flat discounts and SLA surcharges.
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS rec_calendar bigint;
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS accounting_code_id bigint;
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS distance_from numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS distance_to numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS distance_unit numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS quantity_from numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS quantity_to numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS max_rated_quantity numeric(23, 12);

-- The staged tariff file: rows a flat-file import loaded for a file (file_id), with codes where EIR_OR_TARIFF
-- holds ids; validation records status (VALID, REJECTED, then ACTIVATED) and error_message on each row.
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS exchange_class varchar(255);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS average_speed numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS quantity_unit numeric(23, 12);
ALTER TABLE EIR_OR_TARIFF ADD COLUMN IF NOT EXISTS hash_code varchar(255);

CREATE TABLE IF NOT EXISTS EIR_OR_TARIFF_STAGE (
    id bigserial PRIMARY KEY,
    file_id bigint,
    status varchar(20),
    error_message varchar(4000),
    offer varchar(255),
    tariff_plan varchar(255),
    service varchar(255),
    rec_calendar varchar(255),
    accounting_code varchar(255),
    invoice_subcat varchar(255),
    tax_class varchar(255),
    charge_type varchar(255), action_qualifier varchar(255), region varchar(255), sla varchar(255),
    density varchar(255), class_of_service varchar(255), ef varchar(255), af varchar(255),
    exchange_class varchar(255), order_type varchar(255), egress_group varchar(255), price_plan varchar(255),
    rating_scheme varchar(255), bandwidth varchar(255), transmission varchar(255), commitment_period varchar(255),
    zone_a varchar(255), zone_b varchar(255), service_category varchar(255), analogue_quality varchar(255),
    analogue_rate varchar(255), cpe_type varchar(255), cpe_description varchar(255), ets_type varchar(255),
    ind_01 varchar(255), ind_02 varchar(255), ind_03 varchar(255), ind_04 varchar(255),
    ind_05 varchar(255), ind_06 varchar(255), ind_07 varchar(255), ind_08 varchar(255),
    ind_09 varchar(255), ind_10 varchar(255), access_category varchar(255), circuit_category varchar(255),
    handover_type varchar(255), node varchar(255), trunk varchar(255), regulated varchar(255),
    sub_type varchar(255), handover_type_b varchar(255), oao_bandwidth varchar(255), vpn_support varchar(255),
    port_type varchar(255), cancel_type varchar(255), vpn_type varchar(255), contract_duration varchar(255),
    distance_from numeric(23, 12), distance_to numeric(23, 12), distance_unit numeric(23, 12), average_speed numeric(23, 12),
    quantity_from numeric(23, 12), quantity_to numeric(23, 12), quantity_unit numeric(23, 12), max_rated_quantity numeric(23, 12),
    price numeric(23, 12), valid_from timestamp, valid_to timestamp, description varchar(255), migration_code varchar(255),
    priority varchar(255), hash_code varchar(255)
);

-- The tariff plan of a customer; without one, the offer's default plan applies.
CREATE TABLE IF NOT EXISTS EIR_OR_TARIFF_PLAN_MAP (
    id bigserial PRIMARY KEY,
    customer_id bigint,
    tariff_plan_id bigint
);

-- Flat discounts of a customer account (NULL billing_account, service_id, product_set: any; migration_code '*': any).
CREATE TABLE IF NOT EXISTS EIR_OR_FLAT_DISCOUNT (
    id bigserial PRIMARY KEY,
    code varchar(255),
    customer_account bigint,
    billing_account bigint,
    service_id bigint,
    product_set bigint,
    charge_type varchar(1),
    migration_code varchar(255) NOT NULL DEFAULT '*',
    valid_from timestamp,
    valid_to timestamp,
    percent numeric(23, 12),
    description varchar(255),
    order_classification varchar(255),
    recurring_period varchar(255),
    fixed_discount numeric(23, 12),
    fixed_percentage boolean,
    ebill_suppress boolean
);

-- SLA surcharges: a percentage of the rental for the service's sla parameter value (code); NULL service_id: any service.
CREATE TABLE IF NOT EXISTS eir_or_sla (
    id bigserial PRIMARY KEY,
    service_id bigint,
    code varchar(255),
    valid_from timestamp NOT NULL,
    valid_to timestamp,
    migration_code varchar(255),
    percent numeric(23, 12),
    invoice_sub_cat bigint,
    accounting_code bigint,
    description varchar(255)
);

-- Quotation requests (service charges and quotes) with their answer, NULL after a failure; one row per call.
CREATE TABLE IF NOT EXISTS EIR_QUOTATION_REQUEST (
    id bigserial PRIMARY KEY,
    request_date timestamp,
    request text,
    response text,
    error_code varchar(255),
    error_message text
);

-- Staged CDR and tax-mapping files, the same workflow as the tariff file: rows of a file (file_id), status VALID,
-- REJECTED (error_message) then ACTIVATED. CDR fields are CdrRecordDto's; tax mappings name codes (tax class, tax).
CREATE TABLE IF NOT EXISTS EIR_OR_CDR_STAGE (
    id bigserial PRIMARY KEY,
    file_id bigint,
    status varchar(20),
    error_message varchar(4000),
    process_identifier varchar(255), access_number varchar(255), call_date varchar(255), call_time varchar(255),
    sequence_number varchar(255), termination_number varchar(255), call_duration varchar(255), pulses varchar(255),
    call_type varchar(255), service_class varchar(255), fee_code varchar(255), network_planning_code varchar(255),
    originating_number varchar(255), service_category varchar(255), clip_clir_indicator varchar(255), country_fee_code varchar(255),
    country_description varchar(255)
);

CREATE TABLE IF NOT EXISTS EIR_OR_TAX_MAPPING_STAGE (
    id bigserial PRIMARY KEY,
    file_id bigint,
    status varchar(20),
    error_message varchar(4000),
    tax_class varchar(255),
    tax varchar(255),
    valid_from timestamp,
    valid_to timestamp
);

-- Circuits migrated from the former billing system, and the whitelist of the subscriptions among them, looked up by
-- subscription code (OrderService.findMigratedCircuit, findMigratedCircuitWhitelist).
CREATE TABLE IF NOT EXISTS EIR_MIGRATED_CIRCUITS (
    id bigserial PRIMARY KEY,
    subscription_code varchar(255),
    subscription_start_date timestamp,
    subscription_end_engagement_date timestamp,
    specially_assessed_rental numeric(23, 12),
    next_charge_date timestamp,
    charged_to_date timestamp
);

CREATE TABLE IF NOT EXISTS EIR_MIGRATED_CIRCUIT_WHITELIST (
    id bigserial PRIMARY KEY,
    subscription_code varchar(255)
);
