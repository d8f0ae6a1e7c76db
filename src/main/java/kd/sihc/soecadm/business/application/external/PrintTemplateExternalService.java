/*
 * Reads the default print template of a form from the print template service, so that a
 * preview page can open with it.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 打印模板服务封装类
 */
public class PrintTemplateExternalService {

    /**
     * 获取表单的默认打印模板
     *
     * @param formId 表单标识
     * @return 含 metaId 的模板信息，表单无默认模板时为空
     */
    public static Map<String, Object> defaultPrintTemplate(String formId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("print", "IPrintTemplateService",
                "getDefaultTemplate", new Object[]{formId});
    }
}
