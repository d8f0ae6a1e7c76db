/* Stand-in of the host platform's error of an operation: its message. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
