/*
 * Adds a subscription string to every field inherited from CartResult.
 */
package com.example.csmall.model.cart;

public class CartResultCrowdFund extends CartResult {
    public String subscription;
}
