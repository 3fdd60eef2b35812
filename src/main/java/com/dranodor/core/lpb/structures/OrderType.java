package com.dranodor.core.lpb.structures;

/**
 * Order data. The amount fields are boxed Integers, and nothing here keeps DepositAmount or
 * ReversalAmount within Amount.
 */
public class OrderType {
    /**
     * ID is a String here but an Integer in PaymentType and RecurringType.
     */
    protected String ID;
    /**
     * An unset amount is null, and unboxing it into an int throws NullPointerException. Compare
     * two amounts with equals: == on Integer compares references, and two Integer 1000 values can
     * differ.
     */
    protected Integer Amount;
    protected Integer DepositAmount;
    protected Integer ReversalAmount;
    /**
     * Currency is stored as given, with no code or length check.
     */
    protected String Currency;
    protected String Description;

    /**
     * Gets the value of the iD property.
     *
     * @return possible object is {@link String }
     */
    public String getID() {
        return ID;
    }

    /**
     * Sets the value of the iD property.
     *
     * @param value allowed object is {@link String }
     */
    public void setID(String value) {
        this.ID = value;
    }

    /**
     * Gets the value of the amount property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getAmount() {
        return Amount;
    }

    /**
     * Sets the value of the amount property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setAmount(Integer value) {
        this.Amount = value;
    }

    /**
     * Gets the value of the depositAmount property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getDepositAmount() {
        return DepositAmount;
    }

    /**
     * Sets the value of the depositAmount property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setDepositAmount(Integer value) {
        this.DepositAmount = value;
    }

    /**
     * Gets the value of the reversalAmount property.
     *
     * @return possible object is {@link Integer }
     */
    public Integer getReversalAmount() {
        return ReversalAmount;
    }

    /**
     * Sets the value of the reversalAmount property.
     *
     * @param value allowed object is {@link Integer }
     */
    public void setReversalAmount(Integer value) {
        this.ReversalAmount = value;
    }

    /**
     * Gets the value of the currency property.
     *
     * @return possible object is {@link String }
     */
    public String getCurrency() {
        return Currency;
    }

    /**
     * Sets the value of the currency property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCurrency(String value) {
        this.Currency = value;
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
