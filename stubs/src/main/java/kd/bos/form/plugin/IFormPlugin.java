/* Stand-in of the host platform's form plug-in: only its type is used. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
