// Stand-in for the platform class org.cyberix.model.jobs.CyberixJobCategoryEnum.
package org.cyberix.model.jobs;

public enum CyberixJobCategoryEnum implements JobCategoryEnum {
    UTILS;

    @Override
    public String getName() {
        return name();
    }
}
