-- Stand-in for what the platform's database holds and Hibernate cannot create.
-- jsonb "any of these strings" operator used by the module's SQL.
DO $$
BEGIN
    IF NOT EXISTS (SELECT 1 FROM pg_operator WHERE oprname = '^|') THEN
        CREATE OPERATOR ^| (LEFTARG = jsonb, RIGHTARG = text[], FUNCTION = jsonb_exists_any);
    END IF;
END
$$;
