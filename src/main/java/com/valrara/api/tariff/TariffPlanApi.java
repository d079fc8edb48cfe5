package com.valrara.api.tariff;

import com.valrara.commons.enums.customtables.TariffPlanCustomTableEnum;
import com.valrara.commons.enums.customtables.TariffPlanMapCustomTableEnum;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.exception.CyberixApiException;

/**
 * Tariff plan (EIR_OR_TARIFF_PLAN) and tariff plan map (EIR_OR_TARIFF_PLAN_MAP) records.
 */
@Stateless
public class TariffPlanApi extends BaseApi {

    @Inject
    private CustomTableApi customTableApi;

    /**
     * Creates the tariff plan when the record has no id, else updates it.
     */
    public void createOrUpdateTariffPlan(UnitaryCustomTableDataDto dto) throws CyberixApiException, BusinessException {
        createOrUpdate(TariffPlanCustomTableEnum.getCustomTableCode(), dto);
    }

    /**
     * Creates the tariff plan map when the record has no id, else updates it.
     */
    public void createOrUpdateTariffPlanMap(UnitaryCustomTableDataDto dto) throws CyberixApiException, BusinessException {
        createOrUpdate(TariffPlanMapCustomTableEnum.getCustomTableCode(), dto);
    }

    private void createOrUpdate(String customTableCode, UnitaryCustomTableDataDto dto) throws CyberixApiException, BusinessException {
        if (dto == null || dto.getValue() == null || dto.getValue().getValues() == null) {
            throw new BusinessException("The record must be provided");
        }
        dto.setCustomTableCode(customTableCode);
        Object id = dto.getValue().getId() != null ? dto.getValue().getId() : dto.getValue().getValues().get("id");
        if (id == null) {
            customTableApi.create(dto);
        } else {
            dto.getValue().getValues().put("id", id);
            customTableApi.update(dto);
        }
    }
}
