/*
 * Sync result of an affair with the person change service (field affresult).
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 账务同步状态
 */
public enum AffairsSyncStatusEnum {

    /**
     * 待同步
     */
    SYNNOT("0"),

    /**
     * 执行中
     */
    SYNING("1");

    private final String number;

    AffairsSyncStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
