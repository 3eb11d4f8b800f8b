/*
 * Gathers the values for one entry: a number stored as either sn or pasmNo, plus merchantType,
 * bpId, agentNo and parentNode. Everything except sn and pasmNo has its own setter.
 */
package com.albeza.albeza_shop.model;

public class IntoInfo {
    private String sn;
    private String pasmNo;
    private String merchantType;
    private String bpId;
    private String agentNo;
    private String parentNode;

    /**
     * type 0 stores the number as sn; any other value, e.g. 1 or -1, stores it as pasmNo. Neither
     * field is cleared, so two calls with different types leave both filled.
     */
    public void setSnOrPasmNo(int type, String no) {
        if (type == 0) {
            sn = no;
        } else {
            pasmNo = no;
        }
    }

    public String getSn() {
        return sn;
    }

    public String getPasmNo() {
        return pasmNo;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getBpId() {
        return bpId;
    }

    public void setBpId(String bpId) {
        this.bpId = bpId;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }
}
