// Stand-in for the platform class org.cyberix.service.crm.impl.CustomFieldTemplateService: custom-field definitions,
// which this stand-in does not store: a field is known by its code and the entity class it applies to.
package org.cyberix.service.crm.impl;

import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.crm.CustomFieldTemplate;

public class CustomFieldTemplateService {

    public CustomFieldTemplate findByCodeAndAppliesTo(String code, ICustomFieldEntity entity) {
        CustomFieldTemplate cft = new CustomFieldTemplate();
        cft.setCode(code);
        cft.setAppliesTo(entity.getClass().getSimpleName());
        return cft;
    }

    public void detach(CustomFieldTemplate cft) {
    }
}
