/*
 * Extension point: a plug-in may replace the position name text that AppRemRegFormService builds
 * for an entry of the registration.
 */
package kd.sdk.sihc.soecadm.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 任免职务名称生成扩展服务
 */
public interface IGeneratePersonNameService {

    /**
     * 生成任免职务名称
     *
     * @param dataEntity 任免登记单
     * @param entityKey  分录标识（aentryentity、rentryentity、ientryentity）
     * @return the name text to use instead of the built one, or null to keep the built one
     */
    String generateAppRemPositionName(DynamicObject dataEntity, String entityKey);
}
