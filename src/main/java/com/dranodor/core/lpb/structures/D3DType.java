package com.dranodor.core.lpb.structures;

/**
 * Plain holder for 3-D Secure result fields, all stored as unparsed Strings. Acs is a nested
 * object that stays null until setACS is called.
 */
public class D3DType {
    protected String XID;
    protected String TransactionDate;
    /**
     * Enrolled and Status are free Strings, not Boolean or enum values. Comparisons must match the
     * exact text.
     */
    protected String Enrolled;
    protected String Status;
    /**
     * Accessors are getCAVV/getECI/getACS while the fields are Cavv/Eci/Acs. Property names
     * derived from the getters therefore differ from the field names.
     */
    protected String Cavv;
    protected String Eci;
    /**
     * setACS stores the reference it is given, so later changes to that ACSType are visible
     * through getACS.
     */
    protected ACSType Acs;

    /**
     * Gets the value of the xID property.
     *
     * @return possible object is {@link String }
     */
    public String getXID() {
        return XID;
    }

    /**
     * Sets the value of the xID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setXID(String value) {
        this.XID = value;
    }

    /**
     * Gets the value of the transactionDate property.
     *
     * @return possible object is {@link String }
     */
    public String getTransactionDate() {
        return TransactionDate;
    }

    /**
     * Sets the value of the transactionDate property.
     *
     * @param value allowed object is {@link String }
     */
    public void setTransactionDate(String value) {
        this.TransactionDate = value;
    }

    /**
     * Gets the value of the enrolled property.
     *
     * @return possible object is {@link String }
     */
    public String getEnrolled() {
        return Enrolled;
    }

    /**
     * Sets the value of the enrolled property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEnrolled(String value) {
        this.Enrolled = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link String }
     */
    public String getStatus() {
        return Status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStatus(String value) {
        this.Status = value;
    }

    // CAVV -> Cardholder Authentication Verification Value
    /**
     * Gets the value of the cavv property.
     *
     * @return possible object is {@link String }
     */
    public String getCAVV() {
        return Cavv;
    }

    /**
     * Sets the value of the cavv property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCAVV(String value) {
        this.Cavv = value;
    }

    // ECI -> Electronic Commerce Indicator
    /**
     * Gets the value of the eci property.
     *
     * @return possible object is {@link String }
     */
    public String getECI() {
        return Eci;
    }

    /**
     * Sets the value of the eci property.
     *
     * @param value allowed object is {@link String }
     */
    public void setECI(String value) {
        this.Eci = value;
    }

    /**
     * Gets the value of the acs property.
     *
     * @return possible object is {@link ACSType }
     */
    public ACSType getACS() {
        return Acs;
    }

    /**
     * Sets the value of the acs property.
     *
     * @param value allowed object is {@link ACSType }
     */
    public void setACS(ACSType value) {
        this.Acs = value;
    }
}
