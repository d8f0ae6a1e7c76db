/*
 * The values to write onto a stored affair (soecadm_appremaffairs), keyed by field name. The base
 * and person parts add only the values that were set on them, so an update leaves every other
 * field of the stored affair as it was.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 任免账务
 */
public class AppRemAffairs {

    /**
     * 字段名 -> 值；callers may also put entries into it directly
     */
    private final Map<String, Object> infoMap = new HashMap<>(16);

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    /**
     * 设置基础信息：id, ermanfileid
     */
    public void setBaseInfo(AppRemAffairsBaseInfo baseInfo) {
        putIfSet("id", baseInfo.getId());
        putIfSet("ermanfileid", baseInfo.getErmanfileid());
    }

    /**
     * 设置人员信息：depemp, cmpempout
     */
    public void setPersonInfo(AppRemAffairsPersonInfo personInfo) {
        putIfSet("depemp", personInfo.getDepemp());
        putIfSet("cmpempout", personInfo.getCmpempout());
    }

    // A value never given to the builder is null and is left out of the map.
    private void putIfSet(String fieldName, Object value) {
        if (value != null) {
            infoMap.put(fieldName, value);
        }
    }
}
