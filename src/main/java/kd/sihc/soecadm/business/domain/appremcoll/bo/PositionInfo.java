/*
 * A post as the collection holds it: effect date, company, department, post pattern and the job,
 * position or standard position with its level and grade. References are held by their ids.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.util.Date;

/**
 * 任职岗位信息
 */
public class PositionInfo {

    /**
     * Date the post takes effect.
     */
    private Date effectDate;

    /**
     * Ids of the company and the administrative org of the post.
     */
    private Long company;

    private Long adminOrg;

    /**
     * Holds a PostPatterEnum number: "0" standard position, "1" position, "2" job. It tells which
     * of stdPosition, position or job names the post.
     */
    private String postPattern;

    /**
     * Boxed Longs, so null means not set. The setters do not check the value against postPattern.
     */
    private Long job;

    private Long position;

    private Long stdPosition;

    /**
     * Ids of the job level and job grade of the post, null when not set.
     */
    private Long jobLevel;

    private Long jobGrade;

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getStdPosition() {
        return stdPosition;
    }

    public void setStdPosition(Long stdPosition) {
        this.stdPosition = stdPosition;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(Long jobGrade) {
        this.jobGrade = jobGrade;
    }
}
