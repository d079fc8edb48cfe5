// Stand-in for the platform class org.cyberix.model.BusinessEntity: id, code, description and custom-field values.
package org.cyberix.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embedded;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValues;

@MappedSuperclass
public abstract class BusinessEntity implements Serializable, ICustomFieldEntity, IAuditable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "code")
    private String code;

    @Column(name = "description")
    private String description;

    @Convert(converter = CustomFieldValues.JsonConverter.class)
    @Column(name = "cf_values", columnDefinition = "text")
    private CustomFieldValues cfValues;

    @Embedded
    private Auditable auditable = new Auditable();

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Override
    public CustomFieldValues getCfValues() { return cfValues; }

    @Override
    public void setCfValues(CustomFieldValues cfValues) { this.cfValues = cfValues; }

    @Override
    public Auditable getAuditable() {
        // all its columns null, the embedded object is loaded as null
        if (auditable == null) {
            auditable = new Auditable();
        }
        return auditable;
    }
}
