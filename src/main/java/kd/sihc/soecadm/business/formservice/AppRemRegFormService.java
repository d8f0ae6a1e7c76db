/*
 * Backs a registration form whose records are keyed by "appremregid". It switches field visibility
 * and required flags from the values of persource, appremtype and appremmethod, and fills the
 * ientryentity and rentryentity grids from an employee's position relations or from
 * appointment/removal relation records. It builds readable position-name strings from entry rows.
 * It opens related pages (flow confirmation, record preview or edit) and runs an overlap check and
 * a certificate check. It also decides whether a user may act on a set of records by evaluating an
 * amended data-rule filter. The class holds no instance state, only static service singletons
 * shared by every instance. initEntryEntity must clear both grids before rows are created and
 * filled by index, and isHasRight changes the data-rule filter in place before querying with it.
 */
package kd.sihc.soecadm.business.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LoggerStrUtil;
import kd.sdk.sihc.soecadm.enums.PostPatterEnum;
import kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.application.external.AuthorityExternalService;
import kd.sihc.soecadm.business.application.external.PrintTemplateExternalService;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.personnelaffairs.PersAffairsApplicationService;
import kd.sihc.soecadm.business.domain.appremreg.service.PersonDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.formservice.apprempre.MotionPreService;
import kd.sihc.soecadm.business.queryservice.AppointTypeQueryService;
import kd.sihc.soecadm.business.queryservice.ApptReasonGroupQueryService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Implementing AppRemRegConstants puts its constants, such as INT_ONETHOONE and INT_ONETHOTWE used
 * in empSorted, in scope without qualification.
 */
public class AppRemRegFormService implements AppRemRegConstants {
    private static final Log LOG = LogFactory.getLog(AppRemRegFormService.class);

    /**
     * Shared by all instances and resolved once at class load through ServiceFactory;
     * crossValidate uses it for the person overlap check.
     */
    private static final PersAffairsApplicationService perAffAppService = ServiceFactory.getService(PersAffairsApplicationService.class);
    /**
     * Created directly rather than through ServiceFactory; used to find the record whose
     * appremregid matches the id passed to the form.
     */
    private static final IAppRemRecApplicationService appRemRecService = new AppRemRecApplicationService();
    /**
     * The appoint-type and reason-group lookups are always called with "2". The number of results
     * decides whether rows get a default value (exactly one) or are cleared (more than one).
     */
    private static final AppointTypeQueryService APPOINT_TYPE_QUERY_SERVICE = ServiceFactory.getService(AppointTypeQueryService.class);
    private static final ApptReasonGroupQueryService APPT_REASON_GROUP_QUERY_SERVICE = ServiceFactory.getService(ApptReasonGroupQueryService.class);
    private static final MotionPreService MOTION_PRE_SERVICE = new MotionPreService();

    /**
     * When openSource is "billDetail", the bill variant of the confirmation form is embedded in
     * the "appremflowflex" container of the current page. Any other source, including null, opens
     * the plain form as a modal dialog. Both variants receive the source and the bill id as custom
     * params, and the callback fires when the form closes.
     */
    public void showFlowConfirm(IFormView view, String openSource, long billId, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        if ("billDetail".equals(openSource)) {
            formShowParameter.setFormId("soecadm_flowconfirm_bill");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("appremflowflex");
        } else {
            formShowParameter.setFormId("soecadm_flowconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        formShowParameter.setCustomParam("openSource", openSource);
        formShowParameter.setCustomParam("appremregid", billId);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    /**
     * The callback's action id is the same string as the form id, so the caller's plugin can tell
     * this dialog's close apart from others by comparing against "soecadm_confirmtra".
     */
    public void showConfirmTraPage(IFormView view, Long appRemRegId, IFormPlugin iFormPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("soecadm_confirmtra");
        showParameter.setCustomParam("id", appRemRegId);
        showParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, "soecadm_confirmtra"));
        view.showForm(showParameter);
    }

    /**
     * Three-way switch on persource. For "0" the employee selector is shown and required, and the
     * outside-person panels are hidden. For "1" the reverse applies: outside-person name and
     * telephone are required, and the employee, type and current/change panels are hidden. Any
     * other value, including null, hides both groups and makes all three fields optional.
     */
    public void accRemTypeSetVisMust(IFormView view) {
        String perSource = (String)view.getModel().getValue("persource");
        // Literal-first equals keeps a null persource out of this branch without a null check, so
        // null falls through to the final else.
        if ("0".equals(perSource)) {
            view.setVisible(Boolean.FALSE, new String[]{"outperpanelap", "flexoutperattachment", "outperfileflex"});
            view.setVisible(Boolean.TRUE, new String[]{"appremtype", "employee", "pernumber"});
            BasedataEdit employee = (BasedataEdit)view.getControl("employee");
            employee.setMustInput(Boolean.TRUE);
            FieldEdit outPer = (FieldEdit)view.getControl("outpername");
            outPer.setMustInput(Boolean.FALSE);
            FieldEdit telePhone = (FieldEdit)view.getControl("telephone");
            telePhone.setMustInput(Boolean.FALSE);
        } else if (HRStringUtils.equals(perSource, "1")) {
            view.setVisible(Boolean.TRUE, new String[]{"outperpanelap", "flexoutperattachment", "outperfileflex"});
            // Besides hiding the employee fields, this branch also hides the current-info and
            // change-position panels, which the "0" branch leaves as they were.
            view.setVisible(Boolean.FALSE, new String[]{"appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex"});
            BasedataEdit employee = (BasedataEdit)view.getControl("employee");
            employee.setMustInput(Boolean.FALSE);
            FieldEdit outPer = (FieldEdit)view.getControl("outpername");
            outPer.setMustInput(Boolean.TRUE);
            FieldEdit telePhone = (FieldEdit)view.getControl("telephone");
            telePhone.setMustInput(Boolean.TRUE);
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"outperpanelap", "flexoutperattachment", "outperfileflex"});
            view.setVisible(Boolean.FALSE, new String[]{"appremtype", "employee", "pernumber", "currentinfoflex", "changepositionflex"});
            FieldEdit outPer = (FieldEdit)view.getControl("outpername");
            outPer.setMustInput(Boolean.FALSE);
            FieldEdit telePhone = (FieldEdit)view.getControl("telephone");
            telePhone.setMustInput(Boolean.FALSE);
            BasedataEdit employee = (BasedataEdit)view.getControl("employee");
            employee.setMustInput(Boolean.FALSE);
        }

    }

    /**
     * With no appremtype, all three detail panels are hidden and only the empty prompt shows. The
     * early return also skips the appremmethod block below, so the company, org, cadre-category
     * and main-post required flags keep their previous state.
     */
    public void accAppRemTypeSetVisMust(IFormView view) {
        if (view.getModel().getValue("appremtype") == null) {
            view.setVisible(Boolean.FALSE, new String[]{"currentinfoflex", "propositionflex", "prodismissalflex"});
            view.setVisible(Boolean.TRUE, new String[]{"emptypromptflex"});
            return;
        }

        String appRemType = (String)view.getModel().getValue("appremtype");
        EntryGrid grid = (EntryGrid)view.getControl("rentryentity");
        ComboEdit aPostPattern = (ComboEdit)view.getControl("apostpattern");
        BasedataEdit aPostType = (BasedataEdit)view.getControl("apostype");
        BasedataEdit aPointType = (BasedataEdit)view.getControl("aappointtype");
        ComboEdit appremMethodControl = (ComboEdit)view.getControl("appremmethod");
        // Type "0" shows both the proposed-position and proposed-dismissal panels and requires the
        // rentryentity isremjob column plus the four proposed-post fields. "1" requires the same
        // post fields but drops the isremjob requirement. "2" requires only isremjob. Any other
        // value hides every panel and leaves required flags unchanged.
        if ("0".equals(appRemType)) {
            view.setVisible(Boolean.TRUE, new String[]{"prodismissalflex", "propositionflex"});
            view.setVisible(Boolean.FALSE, new String[]{"currentinfoflex"});
            grid.setMustInput("isremjob", true);
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);
            appremMethodControl.setMustInput(true);
        } else if ("1".equals(appRemType)) {
            view.setVisible(Boolean.TRUE, new String[]{"propositionflex"});
            view.setVisible(Boolean.FALSE, new String[]{"prodismissalflex"});
            String perSource = (String)view.getModel().getValue("persource");
            // The current-info panel is only ever turned on here, for type "1" with persource "0".
            // In all other cases it stays hidden or keeps its earlier state.
            if ("0".equals(perSource)) {
                view.setVisible(Boolean.TRUE, new String[]{"currentinfoflex"});
            }

            grid.setMustInput("isremjob", false);
            aPostPattern.setMustInput(true);
            aPostType.setMustInput(true);
            aPointType.setMustInput(true);
            appremMethodControl.setMustInput(true);
        } else if ("2".equals(appRemType)) {
            view.setVisible(Boolean.TRUE, new String[]{"prodismissalflex"});
            view.setVisible(Boolean.FALSE, new String[]{"currentinfoflex", "propositionflex"});
            grid.setMustInput("isremjob", true);
            aPostPattern.setMustInput(false);
            aPostType.setMustInput(false);
            aPointType.setMustInput(false);
            appremMethodControl.setMustInput(false);
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"currentinfoflex", "propositionflex", "prodismissalflex"});
        }

        // Independent of appremtype: method "0" requires only the cadre category, and "1" also
        // requires company, org and main-post flag. Any other value, including null, leaves these
        // four flags as they were set by a previous call.
        String appremMethod = (String)view.getModel().getValue("appremmethod");
        BasedataEdit aCompany = (BasedataEdit)view.getControl("acompany");
        BasedataEdit aOrg = (BasedataEdit)view.getControl("aorg");
        BasedataEdit aCadreCategory = (BasedataEdit)view.getControl("acadrecategory");
        ComboEdit isMainPost = (ComboEdit)view.getControl("isamainpost");
        if (HRStringUtils.equals(appremMethod, "0")) {
            aCadreCategory.setMustInput(true);
            aCompany.setMustInput(false);
            aOrg.setMustInput(false);
            isMainPost.setMustInput(false);
        } else if (HRStringUtils.equals(appremMethod, "1")) {
            aCadreCategory.setMustInput(true);
            aCompany.setMustInput(true);
            aOrg.setMustInput(true);
            isMainPost.setMustInput(true);
        }

    }

    /**
     * The field is shown and required only for persource "0" with appremtype "1", and hidden and
     * optional for every other pair. When both values are null nothing is touched, so the field
     * keeps whatever state it had.
     */
    public void setIsAcrMustInput(IFormView view) {
        ComboEdit isAcrBaseData = (ComboEdit)view.getControl("isacrpersonnel");
        if (view.getModel().getValue("appremtype") != null || view.getModel().getValue("persource") != null) {
            String perSource = (String)view.getModel().getValue("persource");
            String appRemType = (String)view.getModel().getValue("appremtype");
            if ("0".equals(perSource) && "1".equals(appRemType)) {
                view.setVisible(Boolean.TRUE, new String[]{"isacrpersonnel"});
                isAcrBaseData.setMustInput(true);
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"isacrpersonnel"});
                isAcrBaseData.setMustInput(false);
            }

        }
    }

    /**
     * Builds two combo items with values "0" and "1" and localized captions. They are applied only
     * when the form was opened with a showFormBy custom param: the save button is hidden and
     * appremtype is limited to these two values. Without that param the combo keeps its designed
     * items and the list built here goes unused.
     */
    public void isRecEnter(IFormView view) {
        String showFormBy = (String)view.getFormShowParameter().getCustomParam("showFormBy");
        List<ComboItem> comboItems = new ArrayList(3);
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("任免", "AppRemRegFormService_1", "sihc-soecadm-business", new Object[0])));
        comboItem.setValue("0");
        comboItems.add(comboItem);
        ComboItem comboItemOne = new ComboItem();
        comboItemOne.setCaption(new LocaleString(ResManager.loadKDString("任职", "AppRemRegFormService_2", "sihc-soecadm-business", new Object[0])));
        comboItemOne.setValue("1");
        comboItems.add(comboItemOne);
        if (showFormBy != null) {
            view.setVisible(Boolean.FALSE, new String[]{"bar_save"});
            ComboEdit comboEdit = (ComboEdit)view.getControl("appremtype");
            comboEdit.setComboItems(comboItems);
        }
    }

    /**
     * Form variant: a failure is shown as an error notification on the view, and no operation
     * result is filled.
     */
    public boolean crossValidate(IFormView view, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        return crossValidate(view, null, perDynObj, personId, cmpEmpId, depEmpId);
    }

    /**
     * Operation variant for code without a view: a failure is written into the given
     * OperationResult.
     */
    public boolean crossValidate(OperationResult operationResult, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        return crossValidate(null, operationResult, perDynObj, personId, cmpEmpId, depEmpId);
    }

    /**
     * The return value is true when validation failed, not when it passed. One parameter DTO is
     * sent, with a null managing scope or department employee id sent as "0". Only the first
     * result's messages are read, and the first message of type "error" is reported and ends the
     * loop. Messages of other types are ignored, so a result carrying only those returns false.
     */
    public boolean crossValidate(IFormView view, OperationResult operationResult, DynamicObject perDynObj, Long personId, Long cmpEmpId, Long depEmpId) {
        List<CrossValidateParamDto> crossValidateParams = new ArrayList();
        CrossValidateParamDto crossValidateParamDto = new CrossValidateParamDto();
        crossValidateParamDto.setPersonId(String.valueOf(personId));
        // perDynObj must hold a loaded "person" reference; its name and the object's own id fill
        // the DTO alongside the separately passed personId.
        crossValidateParamDto.setPersonName(perDynObj.getDynamicObject("person").getString("name"));
        crossValidateParamDto.setEmployeeId(String.valueOf(perDynObj.getLong("id")));
        crossValidateParamDto.setManagingScopeId(cmpEmpId != null ? String.valueOf(cmpEmpId) : "0");
        crossValidateParamDto.setDepEmpId(depEmpId != null ? String.valueOf(depEmpId) : "0");
        crossValidateParamDto.setBillType(ResManager.loadKDString("任免登记", "AppRemRegFormService_3", "sihc-soecadm-business", new Object[0]));
        crossValidateParams.add(crossValidateParamDto);
        List<CrossValidateResDto> crossValidateResDto = perAffAppService.personOverlapCheck(crossValidateParams);
        if (!crossValidateResDto.isEmpty()) {
            List<CrossValidateMsg> valMsg = crossValidateResDto.get(0).getMsgs();
            Iterator iterator = valMsg.iterator();

            while(iterator.hasNext()) {
                CrossValidateMsg crossValidateMsg = (CrossValidateMsg)iterator.next();
                if ("error".equals(crossValidateMsg.getMsgType())) {
                    setErrorMessage(view, operationResult, crossValidateMsg.getMsgInfo());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Either target may be null. With both given the message goes to the screen and into the
     * result; with neither it is dropped silently.
     */
    private static void setErrorMessage(IFormView view, OperationResult operationResult, String errorMessage) {
        if (view != null) {
            view.showErrorNotification(errorMessage);
        }

        if (operationResult != null) {
            setFailInfo(operationResult, errorMessage);
        }

    }

    /**
     * Marks the whole operation failed and replaces any existing error list with a list holding
     * just this one message.
     */
    private static void setFailInfo(OperationResult operationResult, String errorMessage) {
        operationResult.setSuccess(false);
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setMessage(errorMessage);
        List<OperateErrorInfo> infos = Lists.newArrayListWithCapacity(16);
        infos.add(operateErrorInfo);
        operationResult.setAllErrorInfo(infos);
    }

    /**
     * Walks the aentryentity rows and, for each, appends company name plus org name (only if both
     * are present), then the name of the job, standard position or position chosen by the header
     * field apostpattern, then ";". With two filled rows of pattern JOB the result is
     * "C1O1J1;C2O2J2;". An empty header pattern makes the method return null as soon as the first
     * row is reached, while zero rows give an empty string.
     */
    public String generateAPositionName(DynamicObject dataEntity) {
        StringBuilder aPositionNameStr = new StringBuilder();
        Iterator iterator = dataEntity.getDynamicObjectCollection("aentryentity").iterator();

        while(iterator.hasNext()) {
            DynamicObject dynamicObject = (DynamicObject)iterator.next();
            // apostpattern is read from the header object, not from the row, so every row uses the
            // same pattern.
            String postPattern = dataEntity.getString("apostpattern");
            String company = dynamicObject.getString("acompany.name");
            String adminOrg = dynamicObject.getString("aorg.name");
            if (StringUtils.isNotEmpty(company) && StringUtils.isNotEmpty(adminOrg)) {
                aPositionNameStr.append(company).append(adminOrg);
            }

            DynamicObject job = dynamicObject.getDynamicObject("ajob");
            DynamicObject stdPosition = dynamicObject.getDynamicObject("astposition");
            DynamicObject position = dynamicObject.getDynamicObject("aposition");
            if (HRStringUtils.isEmpty(postPattern)) {
                return null;
            }

            // When the chosen pattern's reference on the row is empty, nothing is appended for the
            // name, but the row still gets its ";" separator.
            if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
                aPositionNameStr.append(job.getString("name"));
            } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
                aPositionNameStr.append(stdPosition.getString("name"));
            } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
                aPositionNameStr.append(position.getString("name"));
            }

            aPositionNameStr.append(";");
        }

        return aPositionNameStr.toString();
    }

    /**
     * Groups qualifying rows of the given entry by company name and then org name, renders them,
     * and strips the trailing full-width comma. An IGeneratePersonNameService extension, when
     * present and returning a non-null first result, replaces the built string entirely. For
     * company C1, org O1 with rows P1 and P2 in category K, the result is "C1O1P1、P2(K)".
     */
    public String generatePositionName(DynamicObject dataEntity, String entityKey) {
        StringBuilder positionNameStr = new StringBuilder();
        // Keys are display names, so two companies or orgs with the same name merge into one
        // group. HashMap iteration order decides the order of companies in the output, so that
        // order is not stable.
        Map<String, Map<String, String>> positionMap = Maps.newHashMapWithExpectedSize(16);
        Iterator iterator = dataEntity.getDynamicObjectCollection(entityKey).iterator();

        while(iterator.hasNext()) {
            DynamicObject positionEntry = (DynamicObject)iterator.next();
            this.generatePositionMap(positionMap, positionEntry, entityKey, dataEntity);
        }

        this.generatePositionNameSB(positionMap, positionNameStr);
        // generatePositionNameSB ends every company group with "，"; cutting at the last one
        // removes only the final separator. An empty map yields an empty string.
        String result = HRStringUtils.substringBeforeLast(positionNameStr.toString(), "，");
        PluginProxy<IGeneratePersonNameService> pluginProxy = PluginProxy.create(IGeneratePersonNameService.class, "kd.sdk.sihc.soecadm.extpoint.IGeneratePersonNameService#generateAppRemPositionName");
        // callReplaceIfPresent collects the result of each registered plugin; only element 0 is
        // consulted, and a null first element falls back to the built string.
        List<String> strings = pluginProxy.callReplaceIfPresent((generatePersonNameService) -> {
            return generatePersonNameService != null ? generatePersonNameService.generateAppRemPositionName(dataEntity, entityKey) : null;
        });
        return HRCollUtil.isNotEmpty(strings) && strings.get(0) != null ? strings.get(0) : result;
    }

    /**
     * Resets the form after a change. Every rentryentity row is marked isremjob "1". Appoint type
     * and reason group are cleared only when more than one candidate exists, which keeps the
     * single-candidate defaults set by the init methods. Proposed pattern and method are cleared
     * and all aentryentity rows removed.
     */
    public void setFieldsNull(IFormView view) {
        DynamicObjectCollection rEntryEntityCollection = view.getModel().getEntryEntity("rentryentity");
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");
        Iterator iterator = rEntryEntityCollection.iterator();

        while(iterator.hasNext()) {
            DynamicObject rEntryEntity = (DynamicObject)iterator.next();
            // The row objects are changed directly instead of through model.setValue, so the
            // rentryentity grid is refreshed explicitly at the end to show the new values.
            rEntryEntity.set("isremjob", "1");
            if (ArrayUtils.isNotEmpty(appointType) && appointType.length > 1) {
                rEntryEntity.set("rappointtype", null);
            }

            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length > 1) {
                rEntryEntity.set("rapptreasongroup", null);
            }
        }

        view.getModel().setValue("apostpattern", null);
        view.getModel().setValue("appremmethod", null);
        view.getModel().deleteEntryData("aentryentity");
        view.updateView("rentryentity");
    }

    /**
     * Looks up the record linked to the form's appremregid and, if none exists, does nothing. The
     * full record is loaded and run through the "donothing" operation first; a failed result is
     * shown and stops the preview. On success the view page opens in a new main tab with the
     * record id, the default print template id when one exists, and a caption containing the
     * employee's name.
     */
    public void showAppRemRecPreView(IFormView view) {
        Map<String, Object> defaultPrintTemplate = PrintTemplateExternalService.defaultPrintTemplate("soecadm_appremrec");
        // The appremregid custom param must have been stored as a Long; the cast fails for any
        // other type.
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
        if (null == appRemRecDy) {
            return;
        }
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_appremrec");
        DynamicObject appRemRecDyAll = helper.loadSingle(appRemRecDy.getLong("id"));
        OperationResult viewResult = OperationServiceHelper.executeOperate("donothing", "soecadm_appremrec", new DynamicObject[]{appRemRecDyAll}, OperateOption.create());
        if (!viewResult.isSuccess()) {
            view.showOperationResult(viewResult);
        } else {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("soecadm_appremrec_view");
            formShowParameter.setCustomParam("id", appRemRecDy.getLong("id"));
            formShowParameter.setCustomParam("appremregid", appRemRegId);
            if (ObjectUtils.isNotEmpty(defaultPrintTemplate)) {
                formShowParameter.setCustomParam("printtplid", defaultPrintTemplate.get("metaId"));
            }

            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCaption(String.format(ResManager.loadKDString("预览纪实表-%s", "AppRemRegFormService_4", "sihc-soecadm-business"), this.getEmployeeName(appRemRegId)));
            formShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec_view", view.getFormShowParameter().getRootPageId()));
            view.showForm(formShowParameter);
        }
    }

    /**
     * Opens the record linked to the form's appremregid in edit status in a new main tab, and
     * returns silently when no record exists. When MutexHelper reports that modify is not
     * re-entrant for this record, the page gets an already_open_edit_page flag so it can react to
     * an edit lock held elsewhere.
     */
    public void showAppRemRecEditView(IFormView view) {
        Long appRemRegId = (Long)view.getFormShowParameter().getCustomParam("appremregid");
        DynamicObject appRemRecDy = appRemRecService.queryOne("id", new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
        if (null == appRemRecDy) {
            return;
        }
        Object appRemRecId = appRemRecDy.getLong("id");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soecadm_appremrec");
        baseShowParameter.setPkId(appRemRecId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(String.format(ResManager.loadKDString("修改纪实表-%s", "AppRemRegFormService_5", "sihc-soecadm-business"), this.getEmployeeName(appRemRegId)));
        baseShowParameter.setStatus(OperationStatus.EDIT);
        boolean enableReentrant = MutexHelper.enableReentrant("soecadm_appremrec", appRemRecId, "modify");
        if (!enableReentrant) {
            baseShowParameter.setCustomParam("already_open_edit_page", true);
        }
        baseShowParameter.setPageId(PageUtils.getPageId(appRemRecDy.getString("id"), "soecadm", "soecadm_appremrec", view.getFormShowParameter().getRootPageId()));
        view.showForm(baseShowParameter);
    }

    /**
     * Reads the appremper reference of the registration. For type "1" its own name field is used.
     * For any other type the name comes from the hrpi person service, queried by person.id. Both
     * paths pass the value through String.valueOf, so a missing name becomes the text "null".
     */
    private String getEmployeeName(Long appRemRegId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_appremreg");
        DynamicObject appRemDyn = serviceHelper.queryOne("appremper,org", appRemRegId);
        DynamicObject appremper = (DynamicObject)appRemDyn.get("appremper");
        String perSource = appremper.getString("type");
        if ("1".equals(perSource)) {
            return String.valueOf(appremper.get("name"));
        } else {
            long personId = appremper.getLong("person.id");
            Map<String, Object> personMap = (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonBaseInfo", new Object[]{personId});
            return String.valueOf(personMap.get("name"));
        }
    }

    /**
     * For each company, appends the company name and then, for each org, the org name followed by
     * its accumulated position list without the trailing "、". The orgs are joined by "、" and the
     * last one is cut, and each company group is closed with "，", which generatePositionName later
     * removes from the final group.
     */
    private void generatePositionNameSB(Map<String, Map<String, String>> positionMap, StringBuilder positionNameSB) {
        positionMap.forEach((company, adminOrgMap) -> {
            positionNameSB.append(company);
            StringBuilder positionSB = new StringBuilder();
            adminOrgMap.forEach((adminorg, position) -> {
                positionSB.append(adminorg).append(HRStringUtils.substringBeforeLast(position, "、")).append("、");
            });
            positionNameSB.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
    }

    /**
     * Adds one entry row to the company→org→text map. For "aentryentity" fields use prefix "a" and
     * the pattern comes from the header; rows are skipped when isaddrecord is set and isappjob is
     * "0". "ientryentity" uses prefix "i" and any other key prefix "r", each with the row's own
     * pattern, skipping rows whose isremjob is "0". Rows missing a company or org name, or with an
     * empty pattern, add nothing.
     */
    private void generatePositionMap(Map<String, Map<String, String>> positionMap, DynamicObject positionEntry, String entityKey, DynamicObject dataEntity) {
        String prefix = "ientryentity".equals(entityKey) ? "i" : "r";
        String postPattern;
        if ("aentryentity".equals(entityKey)) {
            prefix = "a";
            postPattern = dataEntity.getString(prefix + "postpattern");
            boolean isAddRecord = dataEntity.getBoolean("isaddrecord");
            if (isAddRecord && HRStringUtils.equals(positionEntry.getString("isappjob"), "0")) {
                return;
            }
        } else {
            String isRemJob = positionEntry.getString("isremjob");
            if (HRStringUtils.equals(isRemJob, "0")) {
                return;
            }

            postPattern = positionEntry.getString(prefix + "postpattern");
        }

        String company = positionEntry.getString(prefix + "company.name");
        String adminorg = positionEntry.getString(prefix + "org.name");
        if (HRStringUtils.isEmpty(company) || HRStringUtils.isEmpty(adminorg)) {
            return;
        }

        Set<String> companySet = positionMap.keySet();
        Map<String, String> adminOrgMap = Maps.newHashMapWithExpectedSize(16);
        // An existing org map is reused and then put back, so earlier rows under the same company
        // are kept; otherwise a fresh map is started.
        if (companySet.contains(company)) {
            adminOrgMap = positionMap.get(company);
        }

        Set<String> adminOrgSet = adminOrgMap.keySet();
        StringBuilder positionNameSB = new StringBuilder();
        // An existing text for the same org is extended, so several rows under one company and org
        // build up "P1、P2、".
        if (adminOrgSet.contains(adminorg)) {
            positionNameSB = new StringBuilder(adminOrgMap.get(adminorg));
        }

        DynamicObject job = positionEntry.getDynamicObject(prefix + "job");
        DynamicObject position = positionEntry.getDynamicObject(prefix + "position");
        DynamicObject stdPosition = positionEntry.getDynamicObject(prefix + "stposition");
        // The empty-pattern return comes before any put, so the map is left unchanged for this
        // row.
        if (HRStringUtils.isEmpty(postPattern)) {
            return;
        }

        if (HRStringUtils.equals(postPattern, PostPatterEnum.JOB.getNumber()) && !HRObjectUtils.isEmpty(job)) {
            positionNameSB.append(job.getString("name"));
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.STDPOSITION.getNumber()) && !HRObjectUtils.isEmpty(stdPosition)) {
            positionNameSB.append(stdPosition.getString("name"));
        } else if (HRStringUtils.equals(postPattern, PostPatterEnum.POSITION.getNumber()) && !HRObjectUtils.isEmpty(position)) {
            positionNameSB.append(position.getString("name"));
        }

        // The cadre category, when set, is appended in parentheses even if no position name was
        // appended, which can give "(K)、" alone.
        DynamicObject cadreCategory = positionEntry.getDynamicObject(prefix + "cadrecategory");
        if (cadreCategory != null) {
            String cadreCategoryName = cadreCategory.getString("name");
            positionNameSB.append("(").append(cadreCategoryName).append(")");
        }

        positionNameSB.append("、");
        adminOrgMap.put(adminorg, positionNameSB.toString());
        positionMap.put(company, adminOrgMap);
    }

    /**
     * Column visibility applies to the whole grid, not to single rows. All three columns are
     * hidden first, and each row then turns on one column: pattern "0" shows rstposition, "1"
     * shows rposition, and anything else, including null, shows rjob. Mixed rows leave several
     * columns visible, and an empty grid leaves all three hidden.
     */
    public void rEntryEntityVisible(IFormView view) {
        DynamicObjectCollection rEntryEntity = view.getModel().getEntryEntity("rentryentity");
        view.setVisible(Boolean.FALSE, new String[]{"rposition", "rstposition", "rjob"});
        Iterator iterator = rEntryEntity.iterator();

        while(iterator.hasNext()) {
            DynamicObject entry = (DynamicObject)iterator.next();
            String postPattern = entry.getString("rpostpattern");
            if ("0".equals(postPattern)) {
                view.setVisible(Boolean.TRUE, new String[]{"rstposition"});
            } else if ("1".equals(postPattern)) {
                view.setVisible(Boolean.TRUE, new String[]{"rposition"});
            } else {
                view.setVisible(Boolean.TRUE, new String[]{"rjob"});
            }
        }

    }

    /**
     * Orders position relations as: all primary ones ("1") in input order, then non-primary ones
     * whose postype_id equals INT_ONETHOONE, then non-primary ones equal to INT_ONETHOTWE, each of
     * the last two groups sorted newest startdate first. Rows matching none of these, such as a
     * non-primary row of another type, are left out of the result.
     */
    public List<Map<String, Object>> empSorted(List<Map<String, Object>> listEmpposorgrels) {
        List<Map<String, Object>> listEmpposorgrelsSorted = new ArrayList(10);
        List<Map<String, Object>> primaryList = new ArrayList(10);
        List<Map<String, Object>> fullTimeList = new ArrayList(10);
        List<Map<String, Object>> partTimeList = new ArrayList(10);
        Iterator iterator = listEmpposorgrels.iterator();

        while(iterator.hasNext()) {
            Map<String, Object> listEmpposorgrel = (Map)iterator.next();
            String isPrimary = (String)listEmpposorgrel.get("isprimary");
            if ("1".equals(isPrimary)) {
                primaryList.add(listEmpposorgrel);
            }

            // postype_id is read from every row, primary ones included, so each map is expected to
            // carry a non-null Long there.
            Long posType = (Long)listEmpposorgrel.get("postype_id");
            if (posType.equals(INT_ONETHOONE) && "0".equals(isPrimary)) {
                fullTimeList.add(listEmpposorgrel);
            } else if (posType.equals(INT_ONETHOTWE) && "0".equals(isPrimary)) {
                partTimeList.add(listEmpposorgrel);
            }
        }

        // A missing startdate sorts as the epoch, so after the ascending sort and reverse it lands
        // last. For start dates A earlier than B plus one missing, the order becomes B, A, then
        // the missing one. Rows with equal dates end up in reverse input order because the stable
        // sort is reversed.
        List<Map<String, Object>> fullTimeListSorted = fullTimeList.stream().sorted(Comparator.comparing((emp) -> {
            return emp.get("startdate") == null ? new Date(0L) : (Date)emp.get("startdate");
        })).collect(Collectors.toList());
        Collections.reverse(fullTimeListSorted);
        List<Map<String, Object>> partTimeListSorted = partTimeList.stream().sorted(Comparator.comparing((emp) -> {
            return emp.get("startdate") == null ? new Date(0L) : (Date)emp.get("startdate");
        })).collect(Collectors.toList());
        Collections.reverse(partTimeListSorted);
        listEmpposorgrelsSorted.addAll(primaryList);
        listEmpposorgrelsSorted.addAll(fullTimeListSorted);
        listEmpposorgrelsSorted.addAll(partTimeListSorted);
        return listEmpposorgrelsSorted;
    }

    /**
     * Returns true to let the caller continue and false to stop it. A null employee, or an
     * employee with no effective cadre record, passes without checking. Otherwise the person id is
     * converted and certificate verification runs. A failed result opens the certificate prompt
     * form and returns false. A successful result other than NORMAL opens the count prompt but
     * still returns true, and a null result passes.
     */
    public boolean verifyCertByEmployee(IFormView view, String bizAppID, String bizObjID, DynamicObject employeeDyn, String optName) {
        if (HRObjectUtils.isEmpty(employeeDyn)) {
            return true;
        } else {
            DynamicObject[] employeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(Lists.newArrayList(employeeDyn.getLong("id")));
            if (ArrayUtils.isEmpty(employeeIdsEffect)) {
                return true;
            } else {
                Long personId = employeeDyn.getLong("person.id");
                Map<Long, Long> pidMap = SihcIHRPIPersonService.convertPersonId(Lists.newArrayList(personId));
                CertResDTO<String> certResDTO = ((SIHCCertApplicationServiceImpl) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class)).verifyCertByPid(bizAppID, bizObjID, Lists.newArrayList(pidMap.values()), optName);
                LOG.info("AppRemRegFormService verifyCertByPid certResDTO:{}", certResDTO == null ? "" : certResDTO.toString());
                if (certResDTO != null && !certResDTO.getSuccess()) {
                    FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName);
                    view.showForm(showParameter);
                    return false;
                } else {
                    if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
                        FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter((String)certResDTO.getResult());
                        view.showForm(showParameter);
                    }

                    return true;
                }
            }
        }
    }

    /**
     * Both grids are cleared first so that rows created afterwards start at index 0, which the
     * fill loops rely on. A null employee leaves both grids empty. For cadres with affairstype "0"
     * the rows come from appointment/removal relation records. Otherwise they come from the
     * employee's position relations, sorted, filtered by the position types returned for them, and
     * the rentryentity rows are limited to relations that already have an appointment/removal
     * record.
     */
    public void initEntryEntity(IFormView view, boolean isCadre) {
        view.getModel().deleteEntryData("rentryentity");
        view.getModel().deleteEntryData("ientryentity");
        DynamicObject employee = (DynamicObject)view.getModel().getValue("employee");
        if (employee == null) {
            return;
        }
        long employeeId = employee.getLong("id");
        if (isCadre && HRStringUtils.equals("0", (String)view.getModel().getValue("affairstype"))) {
            initEntryEntityWithSeparate(view);
        } else {
            List<Map<String, Object>> listEmpposorgrels = PersonDomainService.getListEmpposorgrels(employeeId);
            listEmpposorgrels = this.empSorted(listEmpposorgrels);
            if (ObjectUtils.isEmpty(listEmpposorgrels)) {
                return;
            }

            List<Long> posTypeIdList = new ArrayList(10);
            Iterator iterator = listEmpposorgrels.iterator();

            while(iterator.hasNext()) {
                Map<String, Object> listEmpposorgrel = (Map)iterator.next();
                Long posTypeId = (Long)listEmpposorgrel.get("postype_id");
                posTypeIdList.add(posTypeId);
            }

            List existIds;
            // For non-cadres existIds stays empty, so initREntryEntity returns at once and only
            // ientryentity is filled.
            if (isCadre) {
                List<Long> empposrelIds = (List)listEmpposorgrels.stream().map((rel) -> {
                    return rel.get("id");
                }).collect(Collectors.toList());
                DynamicObject[] appRemRels = AppRemHRPIService.getAppRemRelByEmpposrelIds(empposrelIds);
                existIds = Arrays.stream(appRemRels).map((rel) -> {
                    return rel.getLong("empposrel.id");
                }).collect(Collectors.toList());
            } else {
                existIds = Lists.newArrayListWithCapacity(16);
            }

            // The ids of the position types returned here act as the allow-list for both grids; a
            // relation whose type is not returned gets no row in either grid.
            List posTypes = PersonDomainService.getPosType(posTypeIdList);
            this.initIEntryEntity(view, listEmpposorgrels, existIds, isCadre, posTypes);
            this.initREntryEntity(view, listEmpposorgrels, existIds, posTypes);
        }
    }

    /**
     * Expects a non-null employee on the model; initEntryEntity checks this before calling. An
     * empty relation list returns before either grid is touched, so they stay as cleared.
     */
    public void initEntryEntityWithSeparate(IFormView view) {
        DynamicObject employee = (DynamicObject)view.getModel().getValue("employee");
        long employeeId = employee.getLong("id");
        List<DynamicObject> dynamicObjects = MOTION_PRE_SERVICE.sortedAppRemRelList(employeeId);
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return;
        }

        this.initIEntryEntityWithAppremRel(view, dynamicObjects);
        this.initREntryEntityWithAppremRel(view, dynamicObjects);
    }

    /**
     * For cadres, rows are made only for relations that have an appointment/removal record and an
     * allowed type; with no such records no rows are made. For non-cadres every relation of an
     * allowed type gets a row. Visibility is recalculated in every case, which also hides all
     * pattern columns when no rows exist.
     */
    private void initIEntryEntity(IFormView view, List<Map<String, Object>> listEmpposorgrels, List<Long> existIds, boolean isCadre, List<Long> posTypes) {
        LOG.info("AppRemEntry.initIEntryEntity.listEmpposorgrels.new:{}", listEmpposorgrels.size());
        List empposrelList;
        Map empposrel;
        if (isCadre) {
            if (!existIds.isEmpty()) {
                empposrelList = listEmpposorgrels.stream().filter((rel) -> {
                    return existIds.contains(rel.get("id"));
                }).filter((rel) -> {
                    return posTypes.contains(rel.get("postype_id"));
                }).collect(Collectors.toList());
                // batchCreateNewEntryRow appends rows, and the loop writes to index 0..n-1. This
                // matches only because the grid was emptied beforehand.
                view.getModel().batchCreateNewEntryRow("ientryentity", empposrelList.size());

                for(int index = 0; index < empposrelList.size(); ++index) {
                    empposrel = (Map)empposrelList.get(index);
                    this.setIEntryEntityValue(view, empposrel, index);
                }
            }
        } else {
            empposrelList = listEmpposorgrels.stream().filter((rel) -> {
                return posTypes.contains(rel.get("postype_id"));
            }).collect(Collectors.toList());
            view.getModel().batchCreateNewEntryRow("ientryentity", empposrelList.size());

            for(int index = 0; index < empposrelList.size(); ++index) {
                empposrel = (Map)empposrelList.get(index);
                this.setIEntryEntityValue(view, empposrel, index);
            }
        }

        this.iEntryEntityVisible(view);
    }

    /**
     * Fills the rentryentity grid with the same filtered relations that the cadre branch puts in
     * ientryentity, adding the relation id and its cadre category. The appoint type and reason
     * group are set only when exactly one candidate of each exists.
     */
    private void initREntryEntity(IFormView view, List<Map<String, Object>> listEmpposorgrels, List<Long> existIds, List<Long> posTypes) {
        if (existIds.isEmpty()) {
            return;
        }

        List empposrelList = listEmpposorgrels.stream().filter((rel) -> {
            return existIds.contains(rel.get("id"));
        }).filter((rel) -> {
            return posTypes.contains(rel.get("postype_id"));
        }).collect(Collectors.toList());
        view.getModel().batchCreateNewEntryRow("rentryentity", empposrelList.size());
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");

        for(int index = 0; index < empposrelList.size(); ++index) {
            Map<String, Object> empposrel = (Map)empposrelList.get(index);
            Long companyId = (Long)empposrel.get("company_id");
            view.getModel().setValue("rcompany", companyId, index);
            Long adminOrgId = (Long)empposrel.get("adminorg_id");
            view.getModel().setValue("rorg", adminOrgId, index);
            String aPositionType = (String)empposrel.get("apositiontype");
            view.getModel().setValue("rpostpattern", aPositionType, index);
            if (HRStringUtils.equals(aPositionType, PostPatterEnum.POSITION.getNumber())) {
                view.getModel().setValue("rposition", empposrel.get("position_id"), index);
            } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.JOB.getNumber())) {
                view.getModel().setValue("rjob", empposrel.get("job_id"), index);
            } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.STDPOSITION.getNumber())) {
                view.getModel().setValue("rstposition", empposrel.get("stdposition_id"), index);
            }

            Long posType = (Long)empposrel.get("postype_id");
            view.getModel().setValue("rpostype", posType, index);
            String isPrimary = (String)empposrel.get("isprimary");
            view.getModel().setValue("isrmainpost", isPrimary, index);
            Long depEmpId = (Long)empposrel.get("depemp_id");
            view.getModel().setValue("rdepemp", depEmpId, index);
            Long empPosOrgRelId = (Long)empposrel.get("id");
            view.getModel().setValue("rempposorgrelid", empPosOrgRelId, index);
            // One lookup per row fetches the appointment/removal record, used only for its cadre
            // category; the category is left empty when either the record or its category is
            // missing.
            DynamicObject appointRemoveRelDyn = AppRemHRPIService.getAppointRemoveRelDyn(empPosOrgRelId);
            if (!HRObjectUtils.isEmpty(appointRemoveRelDyn)) {
                DynamicObject cadrecat = appointRemoveRelDyn.getDynamicObject("cadrecat");
                if (!HRObjectUtils.isEmpty(cadrecat)) {
                    view.getModel().setValue("rcadrecategory", cadrecat, index);
                }
            }

            if (ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue("rappointtype", appointType[0].get("id"), index);
            }

            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue("rapptreasongroup", apptReasonGroup[0].get("id"), index);
            }
        }

        this.rEntryEntityVisible(view);
    }

    /**
     * Creates one ientryentity row per relation record in list order and fills them by index. This
     * depends on the grid having been cleared by initEntryEntity.
     */
    private void initIEntryEntityWithAppremRel(IFormView view, List<DynamicObject> appremRels) {
        LOG.info("AppRemEntry.initIEntryEntityWithAppremRel.appremRels.new:{}", appremRels.size());
        view.getModel().batchCreateNewEntryRow("ientryentity", appremRels.size());

        for(int index = 0; index < appremRels.size(); ++index) {
            DynamicObject appremRel = appremRels.get(index);
            this.setIEntryEntityValueWithAppremRel(view, appremRel, index);
        }

        this.iEntryEntityVisible(view);
    }

    /**
     * Builds rows from relation records instead of position-relation maps. It reads versioned
     * references (adminorgvid, positionvid, and so on) and maps the boolean isprimappoint to
     * "1"/"0". The department employee comes from a separate lookup of the linked position
     * relation and is left empty when that lookup finds nothing.
     */
    private void initREntryEntityWithAppremRel(IFormView view, List<DynamicObject> appointremoveRels) {
        if (CollectionUtils.isEmpty(appointremoveRels)) {
            return;
        }

        view.getModel().batchCreateNewEntryRow("rentryentity", appointremoveRels.size());
        DynamicObject[] appointType = APPOINT_TYPE_QUERY_SERVICE.getAppointType("2");
        DynamicObject[] apptReasonGroup = APPT_REASON_GROUP_QUERY_SERVICE.getApptReasonGroup("2");

        for(int index = 0; index < appointremoveRels.size(); ++index) {
            DynamicObject appointremoveRel = appointremoveRels.get(index);
            view.getModel().setValue("rcompany", appointremoveRel.get("company.id"), index);
            view.getModel().setValue("rorg", appointremoveRel.get("adminorgvid.id"), index);
            String aPositionType = appointremoveRel.getString("apositiontype");
            view.getModel().setValue("rpostpattern", aPositionType, index);
            if (HRStringUtils.equals(aPositionType, PostPatterEnum.POSITION.getNumber())) {
                view.getModel().setValue("rposition", appointremoveRel.get("positionvid.id"), index);
            } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.JOB.getNumber())) {
                view.getModel().setValue("rjob", appointremoveRel.get("jobvid.id"), index);
            } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.STDPOSITION.getNumber())) {
                view.getModel().setValue("rstposition", appointremoveRel.get("stdpositionvid.id"), index);
            }

            view.getModel().setValue("rpostype", appointremoveRel.get("postype.id"), index);
            boolean isPrimary = appointremoveRel.getBoolean("isprimappoint");
            view.getModel().setValue("isrmainpost", isPrimary ? "1" : "0", index);
            Long empposrelId = appointremoveRel.getLong("empposrel.id");
            DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
            if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
                view.getModel().setValue("rdepemp", empposorgrelDynWithId.getLong("depemp.id"), index);
            }

            // rempposorgrelid here receives the relation record's own id, while initREntryEntity
            // stores the position relation id in the same field.
            view.getModel().setValue("rempposorgrelid", appointremoveRel.get("id"), index);

            DynamicObject cadrecat = appointremoveRel.getDynamicObject("cadrecat");
            if (!HRObjectUtils.isEmpty(cadrecat)) {
                view.getModel().setValue("rcadrecategory", cadrecat, index);
            }

            if (ArrayUtils.isNotEmpty(appointType) && appointType.length == 1) {
                view.getModel().setValue("rappointtype", appointType[0].get("id"), index);
            }

            if (ArrayUtils.isNotEmpty(apptReasonGroup) && apptReasonGroup.length == 1) {
                view.getModel().setValue("rapptreasongroup", apptReasonGroup[0].get("id"), index);
            }
        }

        this.rEntryEntityVisible(view);
    }

    /**
     * Sets company, org, pattern and the reference chosen by the pattern, plus type, primary flag
     * and department employee, on one ientryentity row. A pattern matching none of the three
     * constants leaves all reference columns empty on that row.
     */
    private void setIEntryEntityValue(IFormView view, Map<String, Object> empposrel, int index) {
        Long companyId = (Long)empposrel.get("company_id");
        view.getModel().setValue("icompany", companyId, index);
        Long adminOrgId = (Long)empposrel.get("adminorg_id");
        view.getModel().setValue("iorg", adminOrgId, index);
        String aPositionType = (String)empposrel.get("apositiontype");
        view.getModel().setValue("ipostpattern", aPositionType, index);
        if (HRStringUtils.equals(aPositionType, PostPatterEnum.POSITION.getNumber())) {
            Long positionId = (Long)empposrel.get("position_id");
            view.getModel().setValue("iposition", positionId, index);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.STDPOSITION.getNumber())) {
            Long stdPositionId = (Long)empposrel.get("stdposition_id");
            view.getModel().setValue("istposition", stdPositionId, index);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.JOB.getNumber())) {
            Long jobId = (Long)empposrel.get("job_id");
            view.getModel().setValue("ijob", jobId, index);
        }

        Long posType = (Long)empposrel.get("postype_id");
        view.getModel().setValue("ipostype", posType, index);
        String isPrimary = (String)empposrel.get("isprimary");
        view.getModel().setValue("isimainpost", isPrimary, index);
        Long depEmpId = (Long)empposrel.get("depemp_id");
        view.getModel().setValue("idepemp", depEmpId, index);
    }

    /**
     * Same rule as rEntryEntityVisible for the ipostpattern column: "0" shows istposition, "1"
     * shows iposition, and anything else shows ijob. The result is the union over all rows.
     */
    private void iEntryEntityVisible(IFormView view) {
        DynamicObjectCollection iEntryEntity = view.getModel().getEntryEntity("ientryentity");
        view.setVisible(Boolean.FALSE, new String[]{"iposition", "istposition", "ijob"});
        Iterator iterator = iEntryEntity.iterator();

        while(iterator.hasNext()) {
            DynamicObject entry = (DynamicObject)iterator.next();
            String postPattern = entry.getString("ipostpattern");
            if ("0".equals(postPattern)) {
                view.setVisible(Boolean.TRUE, new String[]{"istposition"});
            } else if ("1".equals(postPattern)) {
                view.setVisible(Boolean.TRUE, new String[]{"iposition"});
            } else {
                view.setVisible(Boolean.TRUE, new String[]{"ijob"});
            }
        }

    }

    /**
     * Relation-record counterpart of setIEntryEntityValue. It makes one extra lookup per row to
     * fetch the department employee through the linked position relation.
     */
    private void setIEntryEntityValueWithAppremRel(IFormView view, DynamicObject appointremoveRel, int index) {
        view.getModel().setValue("icompany", appointremoveRel.get("company.id"), index);
        view.getModel().setValue("iorg", appointremoveRel.get("adminorgvid.id"), index);
        String aPositionType = appointremoveRel.getString("apositiontype");
        view.getModel().setValue("ipostpattern", aPositionType, index);
        if (HRStringUtils.equals(aPositionType, PostPatterEnum.POSITION.getNumber())) {
            view.getModel().setValue("iposition", appointremoveRel.get("positionvid.id"), index);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.STDPOSITION.getNumber())) {
            view.getModel().setValue("istposition", appointremoveRel.get("stdpositionvid.id"), index);
        } else if (HRStringUtils.equals(aPositionType, PostPatterEnum.JOB.getNumber())) {
            view.getModel().setValue("ijob", appointremoveRel.get("jobvid.id"), index);
        }

        view.getModel().setValue("ipostype", appointremoveRel.get("postype.id"), index);
        boolean isPrimary = appointremoveRel.getBoolean("isprimappoint");
        view.getModel().setValue("isimainpost", isPrimary ? "1" : "0", index);
        Long empposrelId = appointremoveRel.getLong("empposrel.id");
        DynamicObject empposorgrelDynWithId = AppRemHRPIService.getEmpposorgrelDynWithId(empposrelId);
        if (!HRObjectUtils.isEmpty(empposorgrelDynWithId)) {
            view.getModel().setValue("idepemp", empposorgrelDynWithId.getLong("depemp.id"), index);
        }

    }

    /**
     * A null operateKey triggers an org-level permission check on the queried records first, and a
     * failure ends with false. The data rule for permissionItemId is then fetched; no rule means
     * access is granted. Otherwise the rule is widened by setDataRuleFilters and every id must be
     * returned by a query using it.
     */
    public boolean isHasRight(List<Long> idList, String billFormId, String permissionItemId, String operateKey) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        QFilter idFilter = new QFilter("id", "in", idList);
        LOG.info("AppremRegPermListPlugin beforeDoOperation permissionItemId:{}, getOperateKey:{}", permissionItemId, operateKey);
        DynamicObject[] dynamicObjects = serviceHelper.query("id,org,appremstatus", idFilter.toArray());
        if (null == operateKey) {
            boolean hasBURight = AuthorityExternalService.checkOrgPermission(dynamicObjects);
            LOG.info("AppremRegPermListPlugin isHasRight hasBURight:{}", hasBURight);
            if (!hasBURight) {
                return false;
            }
        }

        // The returned filter object is changed in place by setDataRuleFilters before
        // isHasRightByFilter uses it, so the two calls must run in this order.
        QFilter dataRuleFilter = AuthorityExternalService.getDataRule("soecadm_appremreg", permissionItemId, null, null, null);
        LOG.info("AppremRegPermListPlugin soecadm_appremreg getDataRule filter:{}", LoggerStrUtil.qFilterToString(dataRuleFilter));
        if (dataRuleFilter != null) {
            this.setDataRuleFilters(dataRuleFilter, operateKey, idList, serviceHelper);
            return this.isHasRightByFilter(idList, dataRuleFilter, serviceHelper);
        } else {
            return true;
        }
    }

    /**
     * Works only by ORing extra conditions into the given filter. A top-level
     * authorityentry.authorg rule also accepts appremmethod "0". For "delete", or when every
     * listed record has status "A", it further accepts appremmethod not equal to "0", so any
     * record with a non-null method passes. Otherwise each nested authorg filter gets the "0"
     * condition, while the extra conditions are ORed onto the outer filter.
     */
    public void setDataRuleFilters(QFilter dataRuleFilter, String operateKey, List<Long> idList, HRBaseServiceHelper serviceHelper) {
        String property = dataRuleFilter.getProperty();
        if (HRStringUtils.equals("authorityentry.authorg", property)) {
            dataRuleFilter.or(new QFilter("appremmethod", "=", "0"));
            if (HRStringUtils.equals("delete", operateKey)) {
                dataRuleFilter.or(new QFilter("appremmethod", "!=", "0"));
            }

            if (this.checkWaitStatus(idList, serviceHelper)) {
                dataRuleFilter.or(new QFilter("appremmethod", "!=", "0"));
            }

            LOG.info("AppremRegPermListPlugin soecadm_appremreg filter:{}", LoggerStrUtil.qFilterToString(dataRuleFilter));
        } else {
            // getNests(true) walks the nested filters; the same ORs may be added once for each
            // nested authorg filter found, and checkWaitStatus runs a query for each.
            List<QFilter.QFilterNest> nests = dataRuleFilter.getNests(true);
            if (HRCollUtil.isNotEmpty(nests)) {
                Iterator iterator = nests.iterator();

                while(iterator.hasNext()) {
                    QFilter.QFilterNest nest = (QFilter.QFilterNest)iterator.next();
                    QFilter filter = nest.getFilter();
                    if (filter != null && HRStringUtils.equals(filter.getProperty(), "authorityentry.authorg")) {
                        filter.or(new QFilter("appremmethod", "=", "0"));
                        if (HRStringUtils.equals("delete", operateKey)) {
                            dataRuleFilter.or(new QFilter("appremmethod", "!=", "0"));
                        }

                        if (this.checkWaitStatus(idList, serviceHelper)) {
                            dataRuleFilter.or(new QFilter("appremmethod", "!=", "0"));
                        }
                    }
                }
            }
        }

        LOG.info("AppremRegPermListPlugin soecadm_appremreg nests filter:{}", LoggerStrUtil.qFilterToString(dataRuleFilter));
    }

    /**
     * Queries every record id matching the filter and checks that each requested id appears among
     * them. The first missing id gives false, and an empty idList gives true. The query covers all
     * records matching the filter, not only the requested ids.
     */
    public boolean isHasRightByFilter(List<Long> idList, QFilter dataRuleFilter, HRBaseServiceHelper serviceHelper) {
        DynamicObject[] objects = serviceHelper.query("id", new QFilter[]{dataRuleFilter});
        List<Long> appRemRegIds = Arrays.stream(objects).map((object) -> {
            return object.getLong("id");
        }).collect(Collectors.toList());
        boolean hasRight = true;
        Iterator iterator = idList.iterator();

        while(iterator.hasNext()) {
            Long appRemRegId = (Long)iterator.next();
            if (!appRemRegIds.contains(appRemRegId)) {
                hasRight = false;
                break;
            }
        }

        return hasRight;
    }

    /**
     * True when none of the found records has a status other than "A", that is, all are in status
     * "A". An empty idList gives false. Ids that match no record are simply absent, so an id list
     * where nothing is found also gives true.
     */
    private boolean checkWaitStatus(List<Long> idList, HRBaseServiceHelper serviceHelper) {
        if (CollectionUtils.isEmpty(idList)) {
            return false;
        }

        QFilter idFilter = new QFilter("id", "in", idList);
        DynamicObject[] dynamicObjects = serviceHelper.query("id, appremstatus", idFilter.toArray());
        List<DynamicObject> notWaitDyns = Arrays.stream(dynamicObjects).filter((dynamicObject) -> {
            return !"A".equals(dynamicObject.getString("appremstatus"));
        }).collect(Collectors.toList());
        return CollectionUtils.isEmpty(notWaitDyns);
    }
}
