/* Stand-in of the HR platform's dimension value result: the values granted, and whether all are. */
package kd.hr.hbp.common.model;

import java.util.List;

public class DimValueResult {

    private boolean allDimValue;
    private List<Long> dimValues;

    public void setAllDimValue(boolean allDimValue) {
        this.allDimValue = allDimValue;
    }

    public List<Long> getDimValues() {
        return dimValues;
    }

    public void setDimValues(List<Long> dimValues) {
        this.dimValues = dimValues;
    }
}
