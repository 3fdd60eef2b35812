package com.dranodor.core.lpb.structures;

/**
 * One address as plain strings. DataType uses this type for both BillingAddress and
 * DeliveryAddress. Setters store whatever they get, null included, with no trimming or format
 * check.
 */
public class AddressType {
    /**
     * Fields keep capitalised names while the accessors use camel case. Anything that maps these
     * fields by name sees the capitalised spelling, so renaming a field changes that mapping.
     */
    protected String Name;
    protected String Address;
    protected String City;
    protected String Country;
    /**
     * PostIndex and Phone are Strings, so leading zeros, spaces and letters are kept exactly as
     * given.
     */
    protected String PostIndex;
    protected String Phone;
    protected String Email;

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
     * Gets the value of the address property.
     *
     * @return possible object is {@link String }
     */
    public String getAddress() {
        return Address;
    }

    /**
     * Sets the value of the address property.
     *
     * @param value allowed object is {@link String }
     */
    public void setAddress(String value) {
        this.Address = value;
    }

    /**
     * Gets the value of the city property.
     *
     * @return possible object is {@link String }
     */
    public String getCity() {
        return City;
    }

    /**
     * Sets the value of the city property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCity(String value) {
        this.City = value;
    }

    /**
     * Gets the value of the country property.
     *
     * @return possible object is {@link String }
     */
    public String getCountry() {
        return Country;
    }

    /**
     * Sets the value of the country property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCountry(String value) {
        this.Country = value;
    }

    /**
     * Gets the value of the postIndex property.
     *
     * @return possible object is {@link String }
     */
    public String getPostIndex() {
        return PostIndex;
    }

    /**
     * Sets the value of the postIndex property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPostIndex(String value) {
        this.PostIndex = value;
    }

    /**
     * Gets the value of the phone property.
     *
     * @return possible object is {@link String }
     */
    public String getPhone() {
        return Phone;
    }

    /**
     * Sets the value of the phone property.
     *
     * @param value allowed object is {@link String }
     */
    public void setPhone(String value) {
        this.Phone = value;
    }

    /**
     * Gets the value of the email property.
     *
     * @return possible object is {@link String }
     */
    public String getEmail() {
        return Email;
    }

    /**
     * Sets the value of the email property.
     *
     * @param value allowed object is {@link String }
     */
    public void setEmail(String value) {
        this.Email = value;
    }
}
