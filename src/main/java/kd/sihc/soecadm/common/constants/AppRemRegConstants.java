/*
 * Constants of the appointment and removal registration. AppRemRegFormService implements this
 * interface, so empSorted reads the post type ids without qualification.
 */
package kd.sihc.soecadm.common.constants;

/**
 * 任免登记常量
 */
public interface AppRemRegConstants {

    /**
     * 任职类型：全职（1010）；Long, since empSorted compares it with a Long postype_id
     */
    Long INT_ONETHOONE = 1010L;

    /**
     * 任职类型：兼职（1020）
     */
    Long INT_ONETHOTWE = 1020L;
}
