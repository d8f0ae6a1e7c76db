/*
 * Stand-in of the cadre base application's licence check. The check stays in force: this stand-in
 * has no licence to grant, so it refuses every request, whatever the ids, names or settings.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public class SIHCCertApplicationServiceImpl {

    /** Always refuses: getSuccess() is false and the message says why. */
    public CertResDTO<String> verifyCertByPid(String bizAppId, String bizObjId, List<Long> pids, String optName) {
        return new CertResDTO<>(false, null,
                "No licence is available for \"" + optName + "\": the licence check refuses this operation.");
    }
}
