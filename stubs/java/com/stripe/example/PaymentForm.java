// Stand-in for Stripe's example-app PaymentForm (com.stripe.example): the card details a payment form holds.
package com.stripe.example;

public interface PaymentForm {
    String getCardNumber();

    String getCvc();

    Integer getExpMonth();

    Integer getExpYear();
}
