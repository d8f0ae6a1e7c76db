/* Stand-in of the cadre base application's licence check reply: success, result and message. */
package kd.sihc.soebs.common.constants.dto.response.cert;

public class CertResDTO<T> {

    private final boolean success;
    private final T result;
    private final String message;

    public CertResDTO(boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CertResDTO{success=" + success + ", result=" + result + ", message=" + message + "}";
    }
}
