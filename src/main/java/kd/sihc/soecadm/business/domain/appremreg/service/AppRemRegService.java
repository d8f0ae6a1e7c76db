/*
 * Builds the position name texts of appointment and removal registrations: the proposed
 * appointment (aentryentity), the proposed removal (rentryentity) and the current posts
 * (ientryentity), through AppRemRegFormService.generatePositionName, and the resume line of the
 * new appointment, "yyyy.MM--" padded to 16 characters, two spaces, then the appointment names.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;

import org.apache.commons.lang3.StringUtils;

/**
 * 任免登记领域服务
 */
public class AppRemRegService {

    private static final Log LOG = LogFactory.getLog(AppRemRegService.class);

    private static final AppRemRegQueryService QUERY_SERVICE = new AppRemRegQueryService();

    /**
     * 生成职务名称
     *
     * @param appRemRegIds 任免登记单id
     * @return per registration id: apositionname, rpositionname, cpositionname and, when the
     * registration has an effectdate and an appointment name, resumepositionname
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appRemRegIds) {
        AppRemRegFormService formService = new AppRemRegFormService();
        DynamicObject[] appRemRegs = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        Map<Long, Map<String, String>> nameMaps = new HashMap<>(16);
        for (DynamicObject appRemReg : appRemRegs) {
            Map<String, String> nameMap = new HashMap<>(8);
            String aPositionName = formService.generatePositionName(appRemReg, "aentryentity");
            nameMap.put("apositionname", aPositionName);
            nameMap.put("rpositionname", formService.generatePositionName(appRemReg, "rentryentity"));
            nameMap.put("cpositionname", formService.generatePositionName(appRemReg, "ientryentity"));
            String resumeLine = buildResumeLine(appRemReg.getDate("effectdate"), aPositionName);
            if (resumeLine != null) {
                nameMap.put("resumepositionname", resumeLine);
            }
            nameMaps.put(appRemReg.getLong("id"), nameMap);
        }
        LOG.info("AppRemRegService generatePositionName nameMaps: {}", nameMaps);
        return nameMaps;
    }

    /**
     * 根据采集记录生成简历
     *
     * @param appRemRegIds 任免登记单id
     * @return per registration id the resume line, dated by the effectdate of its collection
     * record (soecadm_appremcoll, appremregid); registrations without a date or an appointment
     * name are left out
     */
    public Map<Long, String> getResumeStringByAppremReg(List<Long> appRemRegIds) {
        Map<Long, String> resumeMap = new HashMap<>(16);
        DynamicObject[] appRemColls = AppRemCollRepository.getInstance().query("appremregid,effectdate",
                new QFilter[]{new QFilter("appremregid", "in", appRemRegIds)});
        // The first collection record of a registration gives its date.
        Map<Long, Date> effectDateMap = new HashMap<>(16);
        for (DynamicObject appRemColl : appRemColls) {
            effectDateMap.putIfAbsent(appRemColl.getLong("appremregid"), appRemColl.getDate("effectdate"));
        }
        AppRemRegFormService formService = new AppRemRegFormService();
        for (DynamicObject appRemReg : QUERY_SERVICE.getAppRemRegInfos(appRemRegIds)) {
            long appRemRegId = appRemReg.getLong("id");
            String aPositionName = formService.generatePositionName(appRemReg, "aentryentity");
            String resumeLine = buildResumeLine(effectDateMap.get(appRemRegId), aPositionName);
            if (resumeLine != null) {
                resumeMap.put(appRemRegId, resumeLine);
            }
        }
        return resumeMap;
    }

    /**
     * 简历行：e.g. 2020.01 and "C1O1P1" give "2020.01--" plus seven spaces, two spaces, "C1O1P1",
     * so the content starts at index 18 as the resume parser expects. Null when the date or the
     * name is missing.
     */
    private String buildResumeLine(Date effectDate, String positionName) {
        if (effectDate == null || StringUtils.isEmpty(positionName)) {
            return null;
        }
        String dateStr = new SimpleDateFormat("yyyy.MM--").format(effectDate);
        return StringUtils.rightPad(dateStr, 16) + "  " + positionName;
    }
}
