/*
 * Ids of the post types and file types that appointment and removal affairs are written with.
 * They are boxed Longs, so callers can compare them with equals against the ids they read.
 */
package kd.sihc.soecadm.common.constants;

/**
 * 任免账务常量
 */
public interface AppRemAffairsConstants {

    /**
     * 任职类型：全职
     */
    Long POSTYPE_FULLTIME_ID = 1010L;

    /**
     * 任职类型：兼职
     */
    Long POSTYPE_PARTTIME_ID = 1020L;

    /**
     * 档案（事务）类型：兼职
     */
    Long FILETYPE_PARTTIME_ID = 1020L;
}
