/* Stand-in of the host platform's base data field control. */
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
