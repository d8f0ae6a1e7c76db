/* Stand-in of the host platform's operation options: an empty option set. */
package kd.bos.dataentity;

public class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
