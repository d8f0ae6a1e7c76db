/* Stand-in of the cadre base application's cadre file domain service over the store (soebs_cadrefile). */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;

public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    @Override
    public DynamicObject[] queryByPk(List<Long> ids) {
        return CADRE_FILE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
    }
}
