/* Stand-in of the cadre base application's appointment form constants (none are used here). */
package kd.sihc.soebs.common.constants.appointeditor;

public interface AppointCommonConstants {
}
