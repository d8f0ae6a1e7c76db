/* Stand-in of the cadre base application's cadre file status: its business status and the user's right to it. */
package kd.sihc.soebs.common.constants.cadre;

public class CadreFileAuthStatusDto {

    private String businesssSatus;
    private Boolean haveAuth;

    public String getBusinesssSatus() {
        return businesssSatus;
    }

    public void setBusinesssSatus(String businesssSatus) {
        this.businesssSatus = businesssSatus;
    }

    public Boolean getHaveAuth() {
        return haveAuth;
    }

    public void setHaveAuth(Boolean haveAuth) {
        this.haveAuth = haveAuth;
    }
}
