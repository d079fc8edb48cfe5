package com.valrara.service.tariff;

import javax.ejb.Stateless;

/**
 * Tariffs: the staged tariff file workflow, the tariff export, and the tariff lookup and proration of rating.
 */
@Stateless
public class TariffService {
}
