/*
 * Status of an appointment and removal registration (field appremstatus). "A" is the waiting
 * status that AppRemRegFormService.checkWaitStatus reads as a literal.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免状态
 */
public enum AppRemStatusEnum {

    /**
     * 已任免
     */
    APPREM_DONE("C"),

    /**
     * 已终止
     */
    APPREM_STOP("D");

    private final String key;

    AppRemStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
