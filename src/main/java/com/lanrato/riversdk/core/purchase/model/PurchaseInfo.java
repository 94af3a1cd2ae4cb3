/*
 * A serializable description of one purchase request, passed to screens as an Intent extra and
 * read field by field when the order form is built. Every field is a String, and only productId
 * and channelSource can change after construction.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * What the game buys, for which role; isReward is "1" for a reward that is delivered without
 * payment, such as the pre-registration reward.
 */
public class PurchaseInfo implements Serializable {
    private String serverId;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String productId;
    private String cpOrderId;
    private String remark;
    private String isReward;
    /**
     * Neither constructor sets this, so it stays null until setChannelSource is called.
     */
    private String channelSource;

    public PurchaseInfo() {
    }

    public PurchaseInfo(String serverId, String roleId, String roleLevel, String roleName, String productId,
                        String cpOrderId, String remark, String isReward) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.isReward = isReward;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the String flag, not a boolean; callers compare it with "1", so any other value,
     * including null, means a paid purchase.
     */
    public String isReward() {
        return isReward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }
}
