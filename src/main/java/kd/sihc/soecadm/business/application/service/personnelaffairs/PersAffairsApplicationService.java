/*
 * Talks to the hpfs person change service for appoint/remove affairs: stops the pending person
 * changes of affairs that were terminated, and checks whether a person already has a pending
 * change before a new registration (the overlap check). Keeps no state.
 */
package kd.sihc.soecadm.business.application.service.personnelaffairs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;

/**
 * <p>
 *     人事事务应用服务类
 * </p>
 */
public class PersAffairsApplicationService {

    /**
     * 终止账务对应的人员变动
     *
     * @param affairs 增免账务
     */
    public void personChangeStop(DynamicObject[] affairs) {
        List<Long> affairIds = Arrays.stream(affairs).map(affair -> affair.getLong("id")).collect(Collectors.toList());
        HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService", "stopPersonChg", new Object[]{affairIds});
    }

    /**
     * 人员变动交叉校验：人员存在未完成的变动时返回 error 消息
     *
     * @param params 校验参数，每人一项
     * @return 每人一项校验结果，顺序同参数
     */
    public List<CrossValidateResDto> personOverlapCheck(List<CrossValidateParamDto> params) {
        List<Long> personIds = params.stream().map(param -> Long.valueOf(param.getPersonId())).collect(Collectors.toList());
        Map<Long, List<Map<String, String>>> personMsgs = (Map<Long, List<Map<String, String>>>) HRMServiceHelper
                .invokeHRMPService("hpfs", "IHPFSPersonChgService", "checkPersonChgOverlap", new Object[]{personIds});
        List<CrossValidateResDto> results = new ArrayList<>(params.size());
        for (CrossValidateParamDto param : params) {
            CrossValidateResDto result = new CrossValidateResDto();
            result.setPersonId(param.getPersonId());
            for (Map<String, String> msg : personMsgs.get(Long.valueOf(param.getPersonId()))) {
                result.getMsgs().add(new CrossValidateMsg(msg.get("msgType"), msg.get("msgInfo")));
            }
            results.add(result);
        }
        return results;
    }
}
