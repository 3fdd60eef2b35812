package com.dranodor.core.lpb.structures;

/**
 * Payment record. State and Mode are bare Integers with no allowed set defined here, and both
 * dates are unparsed Strings.
 */
public class PaymentType {
    protected Integer ID;
    /**
     * Compare State or Mode values with equals, not ==. Integer caching only guarantees identical
     * objects from -128 to 127, so two Integer 200 values can compare unequal with ==.
     */
    protected Integer State;
    protected Integer Mode;
    /**
     * Dates stay Strings, so ordering them as text is correct only if every value uses the same
     * fixed-width format.
     */
    protected String StartDate;
    protected String LastDate;
    protected String Descriptor;

    /**
     * Gets the value of the iD property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getID() {
        return ID;
    }

    /**
     * Sets the value of the iD property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setID(Integer value) {
        this.ID = value;
    }

    /**
     * Gets the value of the state property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getState() {
        return State;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setState(Integer value) {
        this.State = value;
    }

    /**
     * Gets the value of the mode property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getMode() {
        return Mode;
    }

    /**
     * Sets the value of the mode property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setMode(Integer value) {
        this.Mode = value;
    }

    /**
     * Gets the value of the startDate property.
     *
     * @return possible object is {@link String }
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     * Sets the value of the startDate property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStartDate(String value) {
        this.StartDate = value;
    }

    /**
     * Gets the value of the lastDate property.
     *
     * @return possible object is {@link String }
     */
    public String getLastDate() {
        return LastDate;
    }

    /**
     * Sets the value of the lastDate property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLastDate(String value) {
        this.LastDate = value;
    }

    /**
     * Gets the value of the descriptor property.
     *
     * @return possible object is {@link String }
     */
    public String getDescriptor() {
        return Descriptor;
    }

    /**
     * Sets the value of the descriptor property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDescriptor(String value) {
        this.Descriptor = value;
    }
}
