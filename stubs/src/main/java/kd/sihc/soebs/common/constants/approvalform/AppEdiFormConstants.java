/* Stand-in of the cadre base application's appointment edit form constants (none are used here). */
package kd.sihc.soebs.common.constants.approvalform;

public interface AppEdiFormConstants {
}
