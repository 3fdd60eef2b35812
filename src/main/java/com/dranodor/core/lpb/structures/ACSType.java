package com.dranodor.core.lpb.structures;

/**
 * Plain holder for the URL, PaReq and PaRes strings of a D3DType. Nothing is checked: every field
 * starts null and each setter stores its value as given, null included.
 */
public class ACSType {
    protected String URL;
    protected String PaReq;
    protected String PaRes;

    /**
     * Gets the value of the uRL property.
     * @return possible object is {@link String }
     */
    public String getURL() {
        return URL;
    }

    /**
     * Sets the value of the uRL property.
     * @param value allowed object is {@link String }
     */
    public void setURL(String value) {
        this.URL = value;
    }

    /**
     * Gets the value of the paReq property.
     * @return possible object is {@link String }
     */
    public String getPaReq() {
        return PaReq;
    }

    /**
     * Sets the value of the paReq property.
     * @param value allowed object is {@link String }
     */
    public void setPaReq(String value) {
        this.PaReq = value;
    }

    /**
     * Gets the value of the paRes property.
     * @return possible object is {@link String }
     */
    public String getPaRes() {
        return PaRes;
    }

    /**
     * Sets the value of the paRes property.
     * @param value allowed object is {@link String }
     */
    public void setPaRes(String value) {
        this.PaRes = value;
    }
}
