/*
 * Application service of the appointment and removal records (soecadm_appremrec).
 */
package kd.sihc.soecadm.business.application.service.appremrec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任免纪实表应用服务
 */
public interface IAppRemRecApplicationService {

    /**
     * 查询单条纪实表
     *
     * @param properties 字段，逗号分隔
     * @param filters    过滤条件，全部满足
     * @return the first matching record, or null when none matches
     */
    DynamicObject queryOne(String properties, QFilter[] filters);
}
