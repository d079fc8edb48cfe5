// Stand-in for the platform enum org.cyberix.model.catalog.RoundingModeEnum: how amounts are rounded.
package org.cyberix.model.catalog;

import java.math.RoundingMode;

public enum RoundingModeEnum {
    NEAREST(RoundingMode.HALF_UP), UP(RoundingMode.UP), DOWN(RoundingMode.DOWN);

    private final RoundingMode roundingMode;

    RoundingModeEnum(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }
}
