/* Stand-in of the cadre base application's cadre file domain service. */
package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface CadreFileDomainService {

    /** The cadre files (soebs_cadrefile) with these ids. */
    DynamicObject[] queryByPk(List<Long> ids);
}
