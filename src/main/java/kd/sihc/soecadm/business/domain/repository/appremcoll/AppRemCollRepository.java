/*
 * Reads the appointment and removal collection records (soecadm_appremcoll). One instance,
 * reached through getInstance().
 */
package kd.sihc.soecadm.business.domain.repository.appremcoll;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免采集仓储
 */
public class AppRemCollRepository {

    private static final AppRemCollRepository INSTANCE = new AppRemCollRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremcoll");

    private AppRemCollRepository() {
    }

    public static AppRemCollRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 根据任免记录id查询采集记录
     *
     * @param appRemIds 任免记录id（appremid）
     * @return the collection records whose appremid is in the list
     */
    public DynamicObject[] queryByAppRemId(List<Long> appRemIds) {
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("appremid", "in", appRemIds)});
    }

    /**
     * 查询采集记录
     *
     * @param properties 字段，逗号分隔
     * @param filters    过滤条件，全部满足
     */
    public DynamicObject[] query(String properties, QFilter[] filters) {
        return serviceHelper.query(properties, filters);
    }
}
