/*
 * The overlap check result of one person: the messages found for that person (none when clear).
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员变动交叉校验结果
 */
public class CrossValidateResDto {

    private String personId;
    private final List<CrossValidateMsg> msgs = new ArrayList<>();

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public List<CrossValidateMsg> getMsgs() {
        return msgs;
    }
}
