package com.dranodor.core.lpb.structures;

import java.io.Serializable;

/**
 * Card data with public fields, so callers can read and write them directly without going through
 * the setters.
 */
public class CardType implements Serializable{

    /**
     * Fixed so serialised forms stay compatible across compatible edits. Changing it makes earlier
     * serialised CardType data fail to deserialise.
     */
    private static final long serialVersionUID = 4750626670817750941L;
	public String Expiry;
    public String CSC;
    public String Token;
    public String Number;
    public String Name;
	
    /**
     * Gets the value of the token property.
     *
     * @return possible object is {@link String }
     */
    public String getToken() {
        return Token;
    }

    /**
     * Sets the value of the token property.
     *
     * @param value allowed object is {@link String }
     */
    public void setToken(String value) {
        this.Token = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return Name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.Name = value;
    }
    
    /**
     * Gets the value of the number property.
     *
     * @return possible object is {@link String }
     */
    public String getNumber() {
        return Number;
    }

    /**
     * Sets the value of the number property.
     *
     * @param value allowed object is {@link String }
     */
    public void setNumber(String value) {
        this.Number = value;
    }

    /**
     * Gets the value of the expiry property.
     *
     * @return possible object is {@link String }
     */
    public String getExpiry() {
        return Expiry;
    }

    /**
     * Sets the value of the expiry property.
     *
     * @param value allowed object is {@link String }
     */
    public void setExpiry(String value) {
        this.Expiry = value;
    }

    /**
     * Gets the value of the cSC property.
     *
     * @return possible object is {@link String }
     */
    public String getCSC() {
        return CSC;
    }

    /**
     * Sets the value of the cSC property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCSC(String value) {
        this.CSC = value;
    }
	/**
	 * The output holds the card number.
	 */
	@Override
    public String toString()
    {
        // Joins Number and Token with a newline. An unset field prints as "null", e.g.
        // "null\nnull" for a fresh CardType.
        return this.Number + "\n" + this.Token;
    }
}
