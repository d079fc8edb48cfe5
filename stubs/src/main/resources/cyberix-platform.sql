-- Stand-in for what the platform's database holds and Hibernate cannot create.
-- jsonb "any of these strings" operator used by the module's SQL.
DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_operator WHERE oprname = '^|') THEN
        CREATE OPERATOR ^| (LEFTARG = jsonb, RIGHTARG = text[], FUNCTION = jsonb_exists_any);
    END IF;
END
$$;

-- Stand-in for the platform's taxes and tax mappings: the tax of a tax class over a period (valid_to open when null),
-- the rows TaxMappingService.determineTax reads.
CREATE TABLE IF NOT EXISTS billing_tax (
    id bigserial PRIMARY KEY,
    code varchar(255),
    description varchar(255),
    tax_percentage numeric(23, 12)
);
CREATE TABLE IF NOT EXISTS billing_tax_mapping (
    id bigserial PRIMARY KEY,
    tax_class_id bigint,
    tax_id bigint,
    valid_from timestamp,
    valid_to timestamp
);
