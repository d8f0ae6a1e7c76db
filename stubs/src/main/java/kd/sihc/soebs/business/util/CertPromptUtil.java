/* Stand-in of the cadre base application's licence prompts: the forms that show a check's message. */
package kd.sihc.soebs.business.util;

import kd.bos.form.FormShowParameter;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public final class CertPromptUtil {

    private CertPromptUtil() {
    }

    /** The refusal prompt (form soebs_certverifyprompt) carrying the reply's message and the operation. */
    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<?> certResDTO, String optName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_certverifyprompt");
        parameter.setCustomParam("message", certResDTO.getMessage());
        parameter.setCustomParam("optname", optName);
        return parameter;
    }

    /** The licence count prompt (form soebs_certcountprompt) carrying the check's result text. */
    public static FormShowParameter getCertCountFormShowParameter(String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_certcountprompt");
        parameter.setCustomParam("message", message);
        return parameter;
    }
}
