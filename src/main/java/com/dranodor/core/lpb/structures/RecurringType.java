package com.dranodor.core.lpb.structures;

/**
 * Recurrence settings. Every field is null until set.
 */
public class RecurringType {
    protected Integer ID;
    /**
     * Unboxing an unset Frequency into an int throws NullPointerException.
     */
    protected Integer Frequency;
    /**
     * EndDate is kept as an unparsed String.
     */
    protected String EndDate;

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
     * Gets the value of the frequency property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getFrequency() {
        return Frequency;
    }

    /**
     * Sets the value of the frequency property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setFrequency(Integer value) {
        this.Frequency = value;
    }

    /**
     * Gets the value of the endDate property.
     *
     * @return possible object is {@link String }
     */
    public String getEndDate() {
        return EndDate;
    }

    /**
     * Sets the value of the endDate property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEndDate(String value) {
        this.EndDate = value;
    }
}
