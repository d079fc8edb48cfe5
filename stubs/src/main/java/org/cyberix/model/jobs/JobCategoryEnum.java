// Stand-in for the platform class org.cyberix.model.jobs.JobCategoryEnum.
package org.cyberix.model.jobs;

public interface JobCategoryEnum {

    String getName();
}
