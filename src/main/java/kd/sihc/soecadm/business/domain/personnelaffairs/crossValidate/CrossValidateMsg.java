/*
 * One message of the overlap check: its type ("error" blocks the registration) and its text.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

/**
 * 人员变动交叉校验消息
 */
public class CrossValidateMsg {

    private final String msgType;
    private final String msgInfo;

    public CrossValidateMsg(String msgType, String msgInfo) {
        this.msgType = msgType;
        this.msgInfo = msgInfo;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
