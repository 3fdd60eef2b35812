package com.dranodor.core.lpb.structures;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so Java derives one from the class shape. Adding, removing or
 * retyping a field makes earlier serialised DataType data fail to deserialise.
 */
@SuppressWarnings("serial")
public class DataType implements Serializable {
    /**
     * Boxed Boolean behind an is-prefixed getter. JavaBeans introspection treats isX as a getter
     * only for primitive boolean, so this property appears write-only there. An unset value
     * unboxed in a condition throws NullPointerException.
     */
    protected Boolean AutoDeposit;
    protected PaymentType Payment;
    protected RecurringType Recurring;
    protected OrderType Order;
    protected CardType Card;
    /**
     * Both address setters store references. Passing the same AddressType to both makes the
     * billing and delivery address share one object.
     */
    protected AddressType BillingAddress;
    protected AddressType DeliveryAddress;
    protected D3DType D3D;
    protected AuthType Auth;
    /**
     * Free Strings, stored without any check.
     */
    protected String Notification;
    protected String RemoteAddress;

    /**
     * Gets the value of the autoDeposit property.
     *
     * @return possible object is {@link Boolean }
     */
    public Boolean isAutoDeposit() {
        return AutoDeposit;
    }

    /**
     * Sets the value of the autoDeposit property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setAutoDeposit(Boolean value) {
        this.AutoDeposit = value;
    }

    /**
     * Gets the value of the payment property.
     *
     * @return possible object is {@link PaymentType }
     */
    public PaymentType getPayment() {
        return Payment;
    }

    /**
     * Sets the value of the payment property.
     *
     * @param value allowed object is {@link PaymentType }
     */
    public void setPayment(PaymentType value) {
        this.Payment = value;
    }

    /**
     * Gets the value of the recurring property.
     *
     * @return possible object is {@link RecurringType }
     */
    public RecurringType getRecurring() {
        return Recurring;
    }

    /**
     * Sets the value of the recurring property.
     *
     * @param value allowed object is {@link RecurringType }
     */
    public void setRecurring(RecurringType value) {
        this.Recurring = value;
    }

    /**
     * Gets the value of the order property.
     *
     * @return possible object is {@link OrderType }
     */
    public OrderType getOrder() {
        return Order;
    }

    /**
     * Sets the value of the order property.
     *
     * @param value allowed object is {@link OrderType }
     */
    public void setOrder(OrderType value) {
        this.Order = value;
    }

    /**
     * Gets the value of the card property.
     *
     * @return possible object is {@link CardType }
     */
    public CardType getCard() {
        return Card;
    }

    /**
     * Sets the value of the card property.
     *
     * @param value allowed object is {@link CardType }
     */
    public void setCard(CardType value) {
        this.Card = value;
    }

    /**
     * Gets the value of the billingAddress property.
     *
     * @return possible object is {@link AddressType }
     */
    public AddressType getBillingAddress() {
        return BillingAddress;
    }

    /**
     * Sets the value of the billingAddress property.
     *
     * @param value allowed object is {@link AddressType }
     */
    public void setBillingAddress(AddressType value) {
        this.BillingAddress = value;
    }

    /**
     * Gets the value of the deliveryAddress property.
     *
     * @return possible object is {@link AddressType }
     */
    public AddressType getDeliveryAddress() {
        return DeliveryAddress;
    }

    /**
     * Sets the value of the deliveryAddress property.
     *
     * @param value allowed object is {@link AddressType }
     */
    public void setDeliveryAddress(AddressType value) {
        this.DeliveryAddress = value;
    }

    /**
     * Gets the value of the d3D property.
     *
     * @return possible object is {@link D3DType }
     */
    public D3DType getD3D() {
        return D3D;
    }

    /**
     * Sets the value of the d3D property.
     *
     * @param value allowed object is {@link D3DType }
     */
    public void setD3D(D3DType value) {
        this.D3D = value;
    }

    /**
     * Gets the value of the auth property.
     *
     * @return possible object is {@link AuthType }
     */
    public AuthType getAuth() {
        return Auth;
    }

    /**
     * Sets the value of the auth property.
     *
     * @param value allowed object is {@link AuthType }
     */
    public void setAuth(AuthType value) {
        this.Auth = value;
    }

    /**
     * Gets the value of the notification property.
     *
     * @return possible object is {@link String }
     */
    public String getNotification() {
        return Notification;
    }

    /**
     * Sets the value of the notification property.
     *
     * @param value allowed object is {@link String }
     */
    public void setNotification(String value) {
        this.Notification = value;
    }

    /**
     * Gets the value of the remoteAddress property.
     *
     * @return possible object is {@link String }
     */
    public String getRemoteAddress() {
        return RemoteAddress;
    }

    /**
     * Sets the value of the remoteAddress property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRemoteAddress(String value) {
        this.RemoteAddress = value;
    }
}
