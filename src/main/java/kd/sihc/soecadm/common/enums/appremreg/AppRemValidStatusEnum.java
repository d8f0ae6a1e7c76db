/*
 * Validity status of a registration or an affair (field validstatus).
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 生效状态
 */
public enum AppRemValidStatusEnum {

    /**
     * 待生效
     */
    VALID_WAIT("1"),

    /**
     * 已生效
     */
    VALID_DONE("2"),

    /**
     * 已终止
     */
    VALID_STOP("3");

    private final String key;

    AppRemValidStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
