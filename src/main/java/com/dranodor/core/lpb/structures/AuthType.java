package com.dranodor.core.lpb.structures;

/**
 * Plain holder for an authorisation result. Each field is null until set, and nothing ties the
 * three values together.
 */
public class AuthType {
    protected String ApprovalCode;
    /**
     * Boxed Integer. Unboxing an unset value into an int throws NullPointerException, so check
     * getActionCode() for null first.
     */
    protected Integer ActionCode;
    protected String Description;

    /**
     * Gets the value of the approvalCode property.
     *
     * @return possible object is {@link String }
     */
    public String getApprovalCode() {
        return ApprovalCode;
    }

    /**
     * Sets the value of the approvalCode property.
     *
     * @param value allowed object is {@link String }
     */
    public void setApprovalCode(String value) {
        this.ApprovalCode = value;
    }

    /**
     * Gets the value of the actionCode property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getActionCode() {
        return ActionCode;
    }

    /**
     * Sets the value of the actionCode property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setActionCode(Integer value) {
        this.ActionCode = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return Description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescription(String value) {
        this.Description = value;
    }
}
