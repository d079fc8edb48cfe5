/*
 * Checks OrderService look-ups on subscription 9281. setUp replaces its rows before each test. End
 * A gets two versions, the first closed on 2026-06-01 and the second still open, and end B gets
 * one. The migrated-circuit table gets one row for MIG9281A and two for MIG9281B. An ACTIVE
 * service instance on SUB9281 holds the number range 9281000100–9281000199 in its cf_values. The
 * ids are kept apart from other data so the deletes only touch this fixture.
 */
package com.valrara.service.order.impl;

import static com.valrara.support.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

/**
 * The order service's look-ups on the module's tables: end points, migrated circuits.
 */
class OrderServiceTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        sql("DELETE FROM eir_sub_endpoint WHERE subscription_id = 9281", "DELETE FROM eir_migrated_circuits WHERE subscription_code LIKE 'MIG9281%'",
                "INSERT INTO eir_sub_endpoint (subscription_id, ep_end, ep_version, ep_start_date, ep_end_date, workplace_zone) VALUES"
                        + " (9281, 'A', 1, '2026-01-01', '2026-06-01', 'WZ_OLD'), (9281, 'A', 2, '2026-06-01', NULL, 'WZ_NEW'),"
                        + " (9281, 'B', 1, '2026-01-01', NULL, 'WZ_B')",
                "INSERT INTO eir_migrated_circuits (subscription_code, specially_assessed_rental, next_charge_date) VALUES"
                        + " ('MIG9281A', 250, '2027-01-01'), ('MIG9281B', 100, '2027-01-01'), ('MIG9281B', 120, '2027-02-01')",
                "DELETE FROM billing_service_instance WHERE id = 9281", "DELETE FROM billing_subscription WHERE id = 9281",
                "INSERT INTO billing_subscription (id, code) VALUES (9281, 'SUB9281')",
                "INSERT INTO billing_service_instance (id, code, subscription_id, status, cf_values) VALUES (9281, 'SI9281', 9281, 'ACTIVE',"
                        + " '{\"RANGE_START\":[{\"long\":9281000100}],\"RANGE_END\":[{\"long\":9281000199}]}')");
    }

    @Test
    void theEndPointsAndMigratedCircuitsOfASubscription() throws Exception {
        Launcher.inUnitOfWork(() -> {
            OrderService orderService = Launcher.boot().select(OrderService.class).get();
            // The last version of end A is version 2, whose zone is WZ_NEW.
            assertEquals("WZ_NEW", orderService.findLastVersionEndPoint(9281L, "A").get("workplace_zone"));
            // On 2026-03-01 only version 1, valid from 2026-01-01 until 2026-06-01, is in force.
            List<Map<String, Object>> current = orderService.findEndPoints(9281L, "A", java.sql.Timestamp.valueOf("2026-03-01 00:00:00"));
            assertEquals(List.of("WZ_OLD"), current.stream().map(endPoint -> endPoint.get("workplace_zone")).collect(java.util.stream.Collectors.toList()));

            // compareTo is used so that a different scale of the stored 250 still counts as equal.
            assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) orderService.findMigratedCircuit("MIG9281A").get("specially_assessed_rental")));
            // MIG9281B has two rows, so a single-row lookup throws instead of picking one.
            BusinessException twice = assertThrows(BusinessException.class, () -> orderService.findMigratedCircuit("MIG9281B"));
            assertTrue(twice.getMessage().startsWith("More than one migrated circuit found for subscription code: MIG9281B"), twice.getMessage());
            // No whitelist lookup result exists for MIG9281A, so null comes back.
            assertNull(orderService.findMigratedCircuitWhitelist("MIG9281A"));
            return null;
        });
    }

    @Test
    void aRangeOverlapsTheActiveRangesOfOtherSubscriptionsItEncloses() throws Exception {
        Launcher.inUnitOfWork(() -> {
            OrderService orderService = Launcher.boot().select(OrderService.class).get();
            // 9281000000–9281000999 encloses 9281000100–9281000199, and SUB9281X is not the owning
            // code, so the one instance counts.
            assertEquals(1, orderService.findOverlappingServiceInstances(9281000000L, 9281000999L, "SUB9281X").size());
            // the subscription's own ranges are no overlap
            assertEquals(0, orderService.findOverlappingServiceInstances(9281000150L, 9281000999L, "SUB9281").size());
            return null;
        });
    }
}
