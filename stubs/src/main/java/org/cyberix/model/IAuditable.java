// Stand-in for the platform interface org.cyberix.model.IAuditable: an entity that records when it was created and
// updated.
package org.cyberix.model;

public interface IAuditable {

    Auditable getAuditable();
}
