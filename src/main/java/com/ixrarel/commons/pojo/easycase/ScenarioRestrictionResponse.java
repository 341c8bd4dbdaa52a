package com.ixrarel.commons.pojo.easycase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of verifyRestriction for one pushed event: status true when no restriction is broken,
 * otherwise the faults found.
 */
public class ScenarioRestrictionResponse {

    private boolean status;
    private List<Fault> faults = new ArrayList<>();

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public List<Fault> getFaults() {
        return faults;
    }

    public void setFaults(List<Fault> faults) {
        this.faults = faults;
    }

    /**
     * One broken restriction on one EPC. An aggregation fault says the EPC must not (exclusion) or
     * must be aggregated. Any other fault names its type (e.g. "dispo"), the value provided and,
     * for an exclusion, that value is forbidden, otherwise the allowed uris; attributs may hold
     * the labels ("label", "<lang>_label") of the value.
     */
    public static class Fault {

        private String epc;
        private String type;
        private boolean aggregationFault;
        private boolean exclusion;
        private String provided;
        private List<String> uris = new ArrayList<>();
        private Map<String, String> attributs = new HashMap<>();

        public String getEpc() {
            return epc;
        }

        public void setEpc(String epc) {
            this.epc = epc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAggregationFault() {
            return aggregationFault;
        }

        public void setAggregationFault(boolean aggregationFault) {
            this.aggregationFault = aggregationFault;
        }

        public boolean isExclusion() {
            return exclusion;
        }

        public void setExclusion(boolean exclusion) {
            this.exclusion = exclusion;
        }

        public String getProvided() {
            return provided;
        }

        public void setProvided(String provided) {
            this.provided = provided;
        }

        public List<String> getUris() {
            return uris;
        }

        public void setUris(List<String> uris) {
            this.uris = uris;
        }

        public Map<String, String> getAttributs() {
            return attributs;
        }

        public void setAttributs(Map<String, String> attributs) {
            this.attributs = attributs;
        }
    }
}
