/*
 * One person to check in the person change overlap check, with the registration it comes from.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

/**
 * 人员变动交叉校验参数
 */
public class CrossValidateParamDto {

    /**
     * Kept as a String, but personOverlapCheck turns it into a Long with Long.valueOf. A
     * non-numeric or null value therefore throws, and that Long is also the key read from the
     * reply map.
     */
    private String personId;
    /**
     * personOverlapCheck reads only personId. The name, employee, managing scope, depemp and bill
     * type are carried for the caller.
     */
    private String personName;
    private String employeeId;
    private String managingScopeId;
    private String depEmpId;
    private String billType;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(String managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public String getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(String depEmpId) {
        this.depEmpId = depEmpId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
