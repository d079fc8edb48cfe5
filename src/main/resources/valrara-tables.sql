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
