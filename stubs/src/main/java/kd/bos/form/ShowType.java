/* Stand-in of the host platform's ways of showing a page. */
package kd.bos.form;

public enum ShowType {
    InContainer,
    Modal,
    MainNewTabPage
}
