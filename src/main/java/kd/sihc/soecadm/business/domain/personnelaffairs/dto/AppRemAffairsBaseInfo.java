/*
 * Base part of an affair: its id and the erman file it is linked to. Built through builder();
 * a value not given to the builder stays null and is not written.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

/**
 * 任免账务基础信息
 */
public class AppRemAffairsBaseInfo {

    private final Long id;

    private final Long ermanfileid;

    private AppRemAffairsBaseInfo(AppremAffairsBaseInfoBuilder builder) {
        this.id = builder.id;
        this.ermanfileid = builder.ermanfileid;
    }

    public static AppremAffairsBaseInfoBuilder builder() {
        return new AppremAffairsBaseInfoBuilder();
    }

    public Long getId() {
        return id;
    }

    public Long getErmanfileid() {
        return ermanfileid;
    }

    public static class AppremAffairsBaseInfoBuilder {

        private Long id;

        private Long ermanfileid;

        public AppremAffairsBaseInfoBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public AppremAffairsBaseInfoBuilder ermanfileid(Long ermanfileid) {
            this.ermanfileid = ermanfileid;
            return this;
        }

        public AppRemAffairsBaseInfo build() {
            return new AppRemAffairsBaseInfo(this);
        }
    }
}
