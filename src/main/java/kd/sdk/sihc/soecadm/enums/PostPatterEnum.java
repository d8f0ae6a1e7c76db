/*
 * Post pattern of an appointment or removal (apostpattern, rpostpattern, ipostpattern and the
 * relations' apositiontype): which reference names the post.
 */
package kd.sdk.sihc.soecadm.enums;

/**
 * 岗位职类（任职方式）
 */
public enum PostPatterEnum {

    /**
     * 标准岗位
     */
    STDPOSITION("0"),

    /**
     * 岗位
     */
    POSITION("1"),

    /**
     * 职务
     */
    JOB("2");

    private final String number;

    PostPatterEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
