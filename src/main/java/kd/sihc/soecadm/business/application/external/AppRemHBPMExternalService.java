/*
 * Wraps the hbpm position service for the dark (temporary) positions that appointment affairs
 * need: creating one per request, by job or by standard position, and disabling one after the
 * affair took effect. Every method is static and makes one call through HRMServiceHelper; the
 * reply map ({data: [...]}) is returned as it comes.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 岗位服务封装类
 */
public class AppRemHBPMExternalService {

    /**
     * 按职务创建暗岗
     *
     * @param paramList 每项含 user、effect、org、job
     * @return data: 每项含 user、org、job、position、workrole
     */
    public static Map<String, Object> invokerAddDarkPositionByJob(List<Map<String, Object>> paramList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IHBPMPositionService",
                "addDarkPositionByJob", new Object[]{paramList});
    }

    /**
     * 按标准岗位创建暗岗
     *
     * @param paramList 每项含 user、effect、org、standardposition
     * @return data: 每项含 user、org、standardposition、position、workrole
     */
    public static Map<String, Object> invokerAddDarkPosition(List<Map<String, Object>> paramList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IHBPMPositionService",
                "addDarkPosition", new Object[]{paramList});
    }

    /**
     * 停用暗岗
     *
     * @param paramList 每项含 position
     * @return data: 已停用的岗位id
     */
    public static Map<String, Object> invokerDisableDarkPosition(List<Map<String, Object>> paramList) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hbpm", "IHBPMPositionService",
                "disableDarkPosition", new Object[]{paramList});
    }
}
