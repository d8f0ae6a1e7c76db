/*
 * Person part of an affair: the employment relation (depemp) and the managing scope (cmpempout).
 * Built through builder(); a value not given to the builder stays null and is not written.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

/**
 * 任免账务人员信息
 */
public class AppRemAffairsPersonInfo {

    private final Long depemp;

    private final Long cmpempout;

    private AppRemAffairsPersonInfo(AppremAffairsPersonInfoBuilder builder) {
        this.depemp = builder.depemp;
        this.cmpempout = builder.cmpempout;
    }

    public static AppremAffairsPersonInfoBuilder builder() {
        return new AppremAffairsPersonInfoBuilder();
    }

    public Long getDepemp() {
        return depemp;
    }

    public Long getCmpempout() {
        return cmpempout;
    }

    public static class AppremAffairsPersonInfoBuilder {

        private Long depemp;

        private Long cmpempout;

        public AppremAffairsPersonInfoBuilder depemp(Long depemp) {
            this.depemp = depemp;
            return this;
        }

        public AppremAffairsPersonInfoBuilder cmpempout(Long cmpempout) {
            this.cmpempout = cmpempout;
            return this;
        }

        public AppRemAffairsPersonInfo build() {
            return new AppRemAffairsPersonInfo(this);
        }
    }
}
