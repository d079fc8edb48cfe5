/*
 * Serializable holder that pairs two enum-keyed string maps, one for key attributes and one for
 * value attributes, with a raw string key/value entry. The constructor and the setters store the
 * given references as they are, with no copy or null check, so callers and this object share the
 * same maps.
 */
package org.cyberix.api.dto.provider;

import com.valrara.commons.enums.AgreementKeyAttributeEnum;
import com.valrara.commons.enums.AgreementValueAttributeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * DTO for agreement configuration mappings
 */
public class AgreementConfigurationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<AgreementKeyAttributeEnum, String> keyAttributes;

    private Map<AgreementValueAttributeEnum, String> valueAttributes;

    /**
     * The field is typed as Map.Entry, which is not itself Serializable. Serializing this object
     * therefore succeeds only when the supplied entry's class, like the classes of both maps, is
     * serializable.
     */
    private Map.Entry<String, String> rawEntry;

    /**
     * The no-argument form leaves all three fields null until the setters run.
     */
    public AgreementConfigurationDto() {
    }

    public AgreementConfigurationDto(Map<AgreementKeyAttributeEnum, String> keyAttributes,
                                      Map<AgreementValueAttributeEnum, String> valueAttributes,
                                      Map.Entry<String, String> rawEntry) {
        this.keyAttributes = keyAttributes;
        this.valueAttributes = valueAttributes;
        this.rawEntry = rawEntry;
    }

    public Map<AgreementKeyAttributeEnum, String> getKeyAttributes() {
        return keyAttributes;
    }

    public void setKeyAttributes(Map<AgreementKeyAttributeEnum, String> keyAttributes) {
        this.keyAttributes = keyAttributes;
    }

    public Map<AgreementValueAttributeEnum, String> getValueAttributes() {
        return valueAttributes;
    }

    public void setValueAttributes(Map<AgreementValueAttributeEnum, String> valueAttributes) {
        this.valueAttributes = valueAttributes;
    }

    public Map.Entry<String, String> getRawEntry() {
        return rawEntry;
    }

    public void setRawEntry(Map.Entry<String, String> rawEntry) {
        this.rawEntry = rawEntry;
    }

}
