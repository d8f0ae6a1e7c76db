/* Stand-in of the host platform's control of a page: its key. */
package kd.bos.form.control;

public class Control {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }
}
