/*
 * Holds one mobile number's recharge history as a plain serializable bean that the home screen's
 * recent list reads through RechHistoryAdapter. The set of past amounts can also fill an amount
 * grid. Every field starts as null and is only filled by its setter.
 */
package com.galsalix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * One mobile number's recharge history, as stored under "rech_history" and shown in the recent
 * list: the distinct amounts, the latest amount, type, operator, circle and response, and the
 * contact name.
 */
public class RechHistoryModel implements Serializable {

    /**
     * Being a Set, an amount paid twice appears once, so an amount grid built from it has one cell
     * per distinct amount.
     */
    private Set<String> amountList;
    private String mobile;
    /**
     * The single latest amount, which the recent row shows, while amountList keeps all the
     * distinct ones.
     */
    private String amount;
    private String rech_type;
    private String operator;
    private String circle;
    private String rech_response;
    /**
     * May stay null, and RechHistoryAdapter then shows the mobile number in its place.
     */
    private String name;

    public Set<String> getAmountList() {
        return amountList;
    }

    public void setAmountList(Set<String> amountList) {
        // Keeps the caller's set itself, so later changes made through that reference show up here
        // too.
        this.amountList = amountList;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRech_type() {
        return rech_type;
    }

    public void setRech_type(String rech_type) {
        this.rech_type = rech_type;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getRech_response() {
        return rech_response;
    }

    public void setRech_response(String rech_response) {
        this.rech_response = rech_response;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
