// Stand-in for the platform class org.cyberix.api.custom.CustomTableApi: creates and updates custom-table records.
package org.cyberix.api.custom;

import javax.inject.Inject;

import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.service.custom.CustomTableService;

public class CustomTableApi {

    @Inject
    private CustomTableService customTableService;

    /** Inserts the record; its id is set on the record. */
    public void create(UnitaryCustomTableDataDto dto) throws CyberixApiException {
        dto.getValue().setId(customTableService.create(dto.getCustomTableCode(), dto.getValue().getValues()));
    }

    /** Updates the record of the id among its values. */
    public void update(UnitaryCustomTableDataDto dto) throws CyberixApiException {
        customTableService.update(dto.getCustomTableCode(), dto.getValue().getValues());
    }
}
