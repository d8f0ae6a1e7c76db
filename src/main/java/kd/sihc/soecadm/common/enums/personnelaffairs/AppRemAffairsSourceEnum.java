/*
 * Where an affair comes from (field source); each source has its own number.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免账务来源
 */
public enum AppRemAffairsSourceEnum {

    /**
     * 任职
     */
    APPOINT("2"),

    /**
     * 免职
     */
    REMOVE("3"),

    /**
     * 强制免职
     */
    REMOVE_FORCE("4"),

    /**
     * 强制任职
     */
    APPOINT_FORCE("5"),

    /**
     * 任职本人兼职
     */
    APPOINT_FULLTIME_PARTTIME("6"),

    /**
     * 确认调动
     */
    CONFIRMTRA("7"),

    /**
     * 已合并，不生效
     */
    MERGED_NOEFFECT("8");

    private final String number;

    AppRemAffairsSourceEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
