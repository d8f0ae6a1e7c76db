/*
 * Person change actions an affair carries (field affaction, a reference compared by its id).
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

/**
 * 任免变动操作
 */
public enum AppRemChgActionEnum {

    /**
     * 任职
     */
    ACTION_APP(1010L),

    /**
     * 免职
     */
    ACTION_REM(1020L),

    /**
     * 任免
     */
    ACTION_APPREM(1030L),

    /**
     * 任职（分离方案）
     */
    ACTION_APP_SEPARATE(1040L),

    /**
     * 免职（分离方案）
     */
    ACTION_REM_SEPARATE(1050L),

    /**
     * 任免（分离方案）
     */
    ACTION_APPREM_SEPARATE(1060L);

    private final long chgActionId;

    AppRemChgActionEnum(long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public long getChgActionId() {
        return chgActionId;
    }
}
