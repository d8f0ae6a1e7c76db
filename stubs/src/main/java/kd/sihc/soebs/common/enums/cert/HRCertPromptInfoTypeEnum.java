/* Stand-in of the cadre base application's licence prompt kinds: NORMAL needs no prompt. */
package kd.sihc.soebs.common.enums.cert;

public enum HRCertPromptInfoTypeEnum {

    NORMAL("normal");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
