/*
 * Builds the Person records for an appointment-and-removal form from appointment registration
 * bills. Bills are split by person source. Internal bills are turned into field maps and converted
 * by AppointEditorHelper. External bills are filled directly from the linked external person
 * record. Position names for the current, proposed and removed posts come from AppRemRegService,
 * keyed by bill id. Each internal person's resume text (JianLi) is then extended with a line for
 * the new post, closing the open-ended last entry when the dates allow; the public variants differ
 * mainly in where that extra line comes from.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.common.constants.appointeditor.AppointCommonConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soecadm.business.application.external.AppRemPersonExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * @Description 生成任免表服务类
 */
public class AppRemGenAppointEditorService implements AppointCommonConstants {

	private static final Log LOG = LogFactory.getLog(AppRemGenAppointEditorService.class);

	/**
	 * Services are resolved once at class load and shared by every instance and call.
	 */
	private static final AppRemRegQueryService QUERY_SERVICE =
			ServiceFactory.getService(AppRemRegQueryService.class);

	private static final AppRemPersonExternalService appRemPersonExternalService =
			ServiceFactory.getService(AppRemPersonExternalService.class);

	private static final AppRemRegService appRemRegService =
			kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

	/**
	 * 生成人员
	 * @param appRemRegIds 任免登记单id
	 * @return List<Person>
	 */
	public List<Person> genPersonList(List<Long> appRemRegIds) {

		// Loads the full bill objects for the ids, then delegates to the array overload.
		DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);

		return genPersonList(appRemRegInfos);
	}

	/**
	 * 生成人员
	 * @param appRemRegs 任免登记单
	 * @return List<Person>
	 */
	public List<Person> genPersonList(DynamicObject[] appRemRegs) {

		// 职务信息
		List<Long> appRemRegIds = Arrays.stream(appRemRegs)
				.map(appRemReg -> appRemReg.getLong("id")).collect(Collectors.toList());
		// Keyed by bill id. Each inner map may hold cpositionname, apositionname, rpositionname
		// and resumepositionname, which the loops below and the person builders read.
		Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appRemRegIds);
		LOG.info("genPersonList.generatePositionName niRen/niMian/xianRen:{}", nameMaps);

		// 区分内部外部
		List<DynamicObject> inPersonDynList = Lists.newArrayListWithCapacity(16);
		List<DynamicObject> outPersonDynList = Lists.newArrayListWithCapacity(16);
		// Only persource "0" counts as internal; every other value goes to the external list.
		for (DynamicObject appRemReg : appRemRegs) {
			String perSource = appRemReg.getString("persource");
			// 0-内部人员，其他-外部人员
			if (HRStringUtils.equals(perSource, "0")) {
				inPersonDynList.add(appRemReg);
			} else {
				outPersonDynList.add(appRemReg);
			}
		}

		// 封装内部人员
		List<Person> personList = genInPersonList(inPersonDynList, nameMaps);
		if (CollectionUtils.isNotEmpty(personList)) {
			LOG.info("AppRemGenAppointEditorService genInPersonList personList：{}", personList.get(0).getJianLi());
		}

		// Only internal persons get the extra resume line; external persons are built afterwards
		// and never pass through this loop.
		for (Person person : personList) {
			Long billId = person.getBillId();

			if (nameMaps.containsKey(billId)) {
				Map<String, String> positionNameMap = nameMaps.get(billId);
				if (positionNameMap == null || !positionNameMap.containsKey("resumepositionname")) {
					continue;
				}

				String str = positionNameMap.get("resumepositionname");
				// setEndTime returns null when it cannot close the last resume entry, for example
				// on empty input, a closed last line, an earlier new start or a parse error. In
				// that case the new line is appended straight onto the existing text with no
				// separator.
				String resume = setEndTime(person.getJianLi(), str);
				if (HRStringUtils.isNotEmpty(resume)) {
					person.setJianLi(resume);
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(person.getJianLi()).append(str);
					person.setJianLi(stringBuilder.toString());
				}
			}
		}

		// 封装外部人员
		List<Person> outPersonList = genOutPersonList(outPersonDynList, nameMaps);

		// 合并内外部人员
		personList.addAll(outPersonList);
		// Internal persons come first in the returned list, followed by external ones.
		return personList;
	}



	/**
	 * 生成人员
	 * @param inPersonDynList 本体人员
	 * @param nameMaps 职位名称
	 * @return 人员对象
	 */
	public List<Person> genPersonLists(List<DynamicObject> inPersonDynList, Map<Long, Map<String, String>> nameMaps) {
		// 封装内部人员
		List<Person> personList = genInPersonList(inPersonDynList, nameMaps);
		if (CollectionUtils.isNotEmpty(personList)) {
			LOG.info("AppRemGenAppointEditorService genInPersonLists genPersonList：{}", personList.get(0).getJianLi());
		}

		// Records flagged isaddrecord are left out of the resume lookup, so their persons keep the
		// resume produced by genInPersonList.
		List<DynamicObject> inPersonDynListNew = new ArrayList<>(12);
		for (DynamicObject inPersonDyn : inPersonDynList) {
			boolean isAddRecord = inPersonDyn.getBoolean("isaddrecord");
			if (isAddRecord) {
				continue;
			}
			inPersonDynListNew.add(inPersonDyn);
		}

		if (CollectionUtils.isNotEmpty(inPersonDynListNew)) {
			List<Long> inPersonIdList = inPersonDynListNew.stream().map(inPersonDyn -> inPersonDyn.getLong("id"))
					.collect(Collectors.toList());
			// <任免登记单id， 简历字符串>
			Map<Long, String> appremResumeStrMap = appRemRegService.getResumeStringByAppremReg(inPersonIdList);
			LOG.info("AppRemGenAppointEditorService genInPersonLists appremResumeStrMap：{}", SerializationUtils.toJsonString(appremResumeStrMap));

			for (Person person : personList) {
				Long billId = person.getBillId();
				// Persons whose bill id has no resume string in the map are left unchanged.
				if (!appremResumeStrMap.containsKey(billId)) {
					continue;
				}
				String str = appremResumeStrMap.get(billId);
				String resume = setEndTime(person.getJianLi(), str);
				if (HRStringUtils.isNotEmpty(resume)) {
					person.setJianLi(resume);
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(person.getJianLi()).append(str);
					person.setJianLi(stringBuilder.toString());
				}
			}
		}

		return personList;
	}

	/**
	 * 生成人员【生效任免表专用】
	 * @param inPersonDynList 本体人员
	 * @param nameMaps 职位名称
	 * @return 人员对象
	 */
	public List<Person> genEffectPersonLists(List<DynamicObject> inPersonDynList, Map<Long, Map<String, String>> nameMaps) {
		// 封装内部人员
		List<Person> personList = genInPersonList(inPersonDynList, nameMaps);
		if (CollectionUtils.isNotEmpty(personList)) {
			LOG.info("AppRemGenAppointEditorService genEffectPersonLists genPersonList1：{}", personList.get(0).getJianLi());
		}

		for (Person person : personList) {

			String str = "";

			// With an empty position string setEndTime always returns null, so every person takes
			// the fallback branch, which appends nothing.
			String resume = setEndTime(person.getJianLi(), str);
			if (HRStringUtils.isNotEmpty(resume)) {
				person.setJianLi(resume);
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(person.getJianLi()).append(str);
				person.setJianLi(stringBuilder.toString());
			}
		}

		if (CollectionUtils.isNotEmpty(personList)) {
			LOG.info("AppRemGenAppointEditorService genEffectPersonLists genPersonList2：{}", personList.get(0).getJianLi());
		}

		return personList;
	}


	/**
	 * 简历信息处理
	 * @param resume 简历
	 * @param str 简历职位名称
	 * @return string
	 */
	private String setEndTime(String resume, String str) {
		// Returns the resume with its last line closed and the new line added, or null when that
		// cannot be done; callers treat null as "append instead".
		if (StringUtils.isEmpty(resume)) {
			return null;
		}

		if (StringUtils.isEmpty(str)) {
			return null;
		}

		try {
			String resumeRep = resume.replace("\r", "");
			String[] resumeInfo = resumeRep.split("\\n");
			// Only the last line is inspected. Its first 16 characters must hold the date range,
			// e.g. "2019.03--" followed by seven spaces for an entry still in progress.
			String res = resumeInfo[resumeInfo.length - 1];
			String dateStr = res.substring(0, 16);
			String[] split = dateStr.split("--");
			if (split.length != 2) {
				return null;
			}
			// A non-blank end date means the last entry is already closed, so nothing is changed.
			if (!StringUtils.isEmpty(split[1].trim())) {
				return null;
			}

			// The first seven characters of the new line are taken as its start month in yyyy.MM
			// form.
			String newDateStr = str.substring(0, 7);
			if (!HRStringUtils.isNotEmpty(newDateStr)) {
				return null;
			}
			Date startDate = DateUtils.parseDate(newDateStr, "yyyy.MM");
			Date date = DateUtils.parseDate(split[0], "yyyy.MM");
			// A new start earlier than the open entry's start would give a reversed range, so it
			// is refused; the same month is accepted.
			if (startDate.before(date)) {
				return null;
			}
			StringBuilder builder = new StringBuilder(split[0]);
			// Content starts at index 18, after the 16-character date column and two more
			// characters. E.g. an open line "2019.03--" plus padding and content X, with str
			// starting "2021.06", becomes "2019.03--2021.06  X".
			String conStr = res.substring(18);

			builder.append("--").append(newDateStr).append("  ").append(conStr);
			resumeInfo[resumeInfo.length - 1] = builder.toString();

			StringBuilder resStrBuilder = new StringBuilder();
			// Lines are rejoined with the configured line.separator instead of the original \n.
			// The new line goes last with no trailing separator.
			String separator = ConfigurationUtil.getString("line.separator");
			for (String resStr : resumeInfo) {
				resStrBuilder.append(resStr).append(separator);
			}
			resStrBuilder.append(str);

			return resStrBuilder.toString();
		} catch (Exception ex) {
			// Any failure, such as a last line shorter than 18 characters or an unparsable month,
			// is logged and yields null, so the caller falls back to appending.
			LOG.error("AppRemGenAppointEditorService.setEndTime.error:", ex);
			return null;
		}
	}


	/**
	 * 生成内部人员任免表列表
	 * @param appRemRegs 任免登记单
	 * @return Person对象list
	 */
	public List<Person> genInPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String, String>> nameMaps) {
		List<Person> personList = Lists.newArrayListWithCapacity(16);

		// Empty input returns a fresh mutable list, which genPersonList relies on when it calls
		// addAll.
		if (HRCollUtil.isEmpty(appRemRegs)) {
			return personList;
		}

		List<Map<String, Object>> personMapList = Lists.newArrayListWithExpectedSize(16);
		for (DynamicObject appRemReg : appRemRegs) {
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
			map.put("personid", appRemReg.getLong("employee.person.id"));
			map.put("employeeid", appRemReg.getLong("employee.id"));
			// resource is set to "1" here just as it is for external persons in genOutPersonList.
			map.put("resource", "1");
			map.put("billid", appRemReg.getLong("id"));

			Long appRemRegId = appRemReg.getLong("id");
			if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
				Map<String, String> nameMap = nameMaps.get(appRemRegId);
				// Bills with no entry in nameMaps leave these three keys unset.
				map.put("curposition", nameMap.get("cpositionname"));
				map.put("proposition", nameMap.get("apositionname"));
				map.put("prodismiss", nameMap.get("rpositionname"));
			}

			map.put("appreason",getApptReason(appRemReg));
			personMapList.add(map);
		}

		// AppointEditorHelper converts each field map into a Person object.
		return AppointEditorHelper.getPersonObject(personMapList);
	}

	/**
	 * 生成外部人员任免表列表
	 * @param appRemRegs 任免登记单
	 * @return Person对象list
	 */
	public List<Person> genOutPersonList(List<DynamicObject> appRemRegs, Map<Long, Map<String, String>> nameMaps) {
		List<Person> personList = Lists.newArrayListWithCapacity(16);

		if (HRCollUtil.isEmpty(appRemRegs)) {
			return personList;
		}
		for (DynamicObject appRemReg : appRemRegs) {
			// When no external person is linked, the Person holds only the position names, bill
			// id, resource and reason set further down.
			DynamicObject dynamicObject = appRemReg.getDynamicObject("appremper");
			Person person = new Person();
			if (dynamicObject != null) {
				DynamicObject outPerDynObj = appRemPersonExternalService.queryOne(dynamicObject.getLong("id"));
				person.setXingMing(outPerDynObj.getString("name"));

				Long genderID = outPerDynObj.getLong("gender.id");
				// The gender name is copied only for these two gender ids; any other id leaves
				// XingBie unset.
				if (genderID.equals(1010L) || genderID.equals(1020L)) {
					person.setXingBie(outPerDynObj.getString("gender.name"));
				}

				if (outPerDynObj.getDate("birthyear") != null) {
					// Only the year of birthyear is kept, e.g. a date in 1985 gives "1985".
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
					person.setChuShengNianYue(dateFormat.format(outPerDynObj.getDate("birthyear")));
				}
				person.setMinZu(outPerDynObj.getString("nation.name"));
				person.setQuanRiZhiJiaoYu_XueLi(outPerDynObj.getString("higedu.name"));

				// The fill date is today in yyyyMMdd and the filler is the current request's user
				// name.
				String nowDateStr = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
				person.setTianBiaoShiJian(nowDateStr);

				outPerDynObj.getString("comname");

				person.setTianBiaoRen(RequestContext.get().getUserName());
			}

			Long appRemRegId = appRemReg.getLong("id");
			if (nameMaps != null && nameMaps.get(appRemRegId) != null) {
				Map<String, String> nameMap = nameMaps.get(appRemRegId);
				person.setXianRenZhiWu(nameMap.get("cpositionname"));
				person.setNiRenZhiWu(nameMap.get("apositionname"));
				person.setNiMianZhiWu(nameMap.get("rpositionname"));
			}

			person.setResource("1");
			person.setBillId(appRemRegId);
			person.setRenMianLiYou(getApptReason(appRemReg));
			personList.add(person);
		}

		return personList;
	}
	/**
	 * Returns the appointment reason when there is exactly one appointment entry with a non-empty
	 * reason. Otherwise it returns the removal reason, but only when there are no appointment
	 * entries and exactly one removal entry. Every other case gives an empty string, e.g. one
	 * appointment entry with a blank reason plus one removal entry gives "".
	 */
	private String getApptReason(DynamicObject appRemReg){
		DynamicObjectCollection aentryentity = appRemReg.getDynamicObjectCollection("aentryentity");
		DynamicObjectCollection rentryentity = appRemReg.getDynamicObjectCollection("rentryentity");
		//拼写任职理由ni
		if (!HRCollUtil.isEmpty(aentryentity) && aentryentity.size()==1) {
			for (DynamicObject entry : aentryentity) {
				String reason = entry.getString("aapptreasongroup.name");
				if (HRStringUtils.isNotEmpty(reason)) {
					return reason;
				}
			}
		}

		//拼写任职理由mian
		if(!HRCollUtil.isEmpty(rentryentity)&& rentryentity.size()==1 && HRCollUtil.isEmpty(aentryentity)){
			for (DynamicObject entry : rentryentity) {
				String reason = entry.getString("rapptreasongroup.name");
				if (HRStringUtils.isNotEmpty(reason)) {
					return reason;
				}
			}
		}

		return "";
	}
}
