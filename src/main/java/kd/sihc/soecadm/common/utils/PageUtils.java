/*
 * Page id helper: a page opened for a record under a root page always gets the same id, so
 * opening it again finds the page already shown instead of a second one.
 */
package kd.sihc.soecadm.common.utils;

/**
 * 页面工具类
 */
public class PageUtils {

    /**
     * 生成页面id
     *
     * @param id         数据id
     * @param appId      应用
     * @param formId     表单
     * @param rootPageId 根页面id
     * @return the same page id for the same record, form and root page
     */
    public static String getPageId(String id, String appId, String formId, String rootPageId) {
        return String.join("_", rootPageId, appId, formId, id);
    }
}
