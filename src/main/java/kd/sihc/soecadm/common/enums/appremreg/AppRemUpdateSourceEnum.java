/*
 * What triggers a refresh of the appointment editor forms: the collection being parsed or the
 * registration taking effect. Callers pass null for any other trigger.
 */
package kd.sihc.soecadm.common.enums.appremreg;

/**
 * 任免表更新来源
 */
public enum AppRemUpdateSourceEnum {

    /**
     * 采集-解析完成
     */
    APPREM_COLL("1"),

    /**
     * 审批单生效
     */
    APPREM_EFFECT("2");

    private final String code;

    AppRemUpdateSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
