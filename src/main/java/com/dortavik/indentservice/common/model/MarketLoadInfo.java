/*
 * Stores one market-load record for an indent trip as a JPA entity mapped to market_load_info,
 * holding broker, consignee and unloading details plus the trip's money fields. Besides plain
 * accessors it derives settlement figures: getNetOtherCharges sums the amounts in the JSON text
 * held in otherCharges, netTripAdvance subtracts every deduction from the advance, and
 * netAmountTobeCollected subtracts that net advance from the trip amount. The derived figures are
 * computed on each call from the current field values and are never stored.
 */
package com.dortavik.indentservice.common.model;

import com.dortavik.indentservice.common.enums.PaymentMode;
import com.dortavik.indentservice.common.enums.PaymentType;

import java.math.BigInteger;
import java.util.Iterator;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "market_load_info")
public class MarketLoadInfo {

    /**
     * Used only to log JSON parse failures in getNetOtherCharges.
     */
    private static final Logger log = LoggerFactory.getLogger(MarketLoadInfo.class);

    /**
     * Assigned by the database identity column on insert, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "indent_trip_id", nullable = false)
    private BigInteger indentTripId;

    @Column(name = "planning_id", nullable = false)
    private BigInteger planningId;

    /**
     * Stored by constant name rather than ordinal, so renaming a PaymentType constant leaves
     * existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "payment_type", nullable = false)
    private PaymentType paymentType;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_mode", nullable = false)
    private PaymentMode paymentMode;

    @Column(name = "broker_name", nullable = false)
    private String brokerName;

    @Column(name = "broker_address", nullable = false)
    private String brokerAddress;

    @Column(name = "broker_number", nullable = false)
    private String brokerNumber;

    @Column(name = "consignee_name", nullable = false)
    private String consigneeName;

    @Column(name = "consignee_number", nullable = false)
    private String consigneeNumber;

    @Column(name = "unloading_address", nullable = false)
    private String unloadingAddress;

    @Column(name = "unloading_point_number", nullable = false)
    private String unloadingPointNumber;

    /**
     * Must be set before netAmountTobeCollected is called, since unboxing a null here throws
     * NullPointerException.
     */
    @Column(name = "trip_amount", nullable = false)
    private Double tripAmount;

    /**
     * Must be set before netTripAdvance is called, since unboxing a null here throws
     * NullPointerException.
     */
    @Column(name = "trip_advance", nullable = false)
    private Double tripAdvance;

    @Column(name = "discount")
    private Double discount;

    @Column(name = "tds")
    private Double tds;

    @Column(name = "brokerage")
    private Double brokerage;

    /**
     * Holds JSON object text mapping charge names to numeric amounts, read only through
     * getNetOtherCharges.
     */
    @Column(name = "other_charges")
    private String otherCharges;

    @Column(name = "advance_collection_hub")
    private String advanceCollectionHub;

    @Column(name = "remaining_amount_collection_hub")
    private String remainingAmountCollectionHub;

    @Column(name = "is_active")
    private Boolean isActive;

    /**
     * Returns 0 when otherCharges is null, an empty object, or text that cannot be parsed.
     */
    public Double getNetOtherCharges() {
        try {
            Double extraCharges = 0D;
            // A null column is parsed as an empty object, so the loop never runs and the result is
            // 0 with no exception.
            JSONObject otherChargesJson = new JSONObject(null != this.otherCharges ? this.otherCharges : "{}");
            Iterator<String> keys = otherChargesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (otherChargesJson.has(key)) {
                    // Any value that getDouble cannot read as a number throws JSONException and
                    // ends the loop.
                    extraCharges = extraCharges + otherChargesJson.getDouble(key);
                }
            }
            return extraCharges;
        } catch (JSONException ex) {
            log.info(ex.getMessage());
            return 0D;
        }
    }

    /**
     * Nullable deductions count as 0. For example, tripAdvance 6000, discount 200, tds null,
     * brokerage 300 and otherCharges {"toll":100,"loading":50} give 6000 - 200 - 0 - 300 - 150 =
     * 5350. The result can be negative when deductions exceed the advance.
     */
    public Double netTripAdvance() {
        return tripAdvance
                - (null != discount ? discount : 0D)
                - (null != tds ? tds : 0D)
                - (null != brokerage ? brokerage : 0D)
                - getNetOtherCharges();
    }

    /**
     * Depends on netTripAdvance, so deductions raise the amount left to collect. With tripAmount
     * 10000 and the net advance of 5350 from the netTripAdvance example, the result is 4650.
     */
    public Double netAmountTobeCollected() {
        return tripAmount - netTripAdvance();
    }

    public Long getId() {
        return id;
    }

    public BigInteger getIndentTripId() {
        return indentTripId;
    }

    public BigInteger getPlanningId() {
        return planningId;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public String getBrokerAddress() {
        return brokerAddress;
    }

    public String getBrokerNumber() {
        return brokerNumber;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeNumber() {
        return consigneeNumber;
    }

    public String getUnloadingAddress() {
        return unloadingAddress;
    }

    public String getUnloadingPointNumber() {
        return unloadingPointNumber;
    }

    public Double getTripAmount() {
        return tripAmount;
    }

    public Double getTripAdvance() {
        return tripAdvance;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTds() {
        return tds;
    }

    public Double getBrokerage() {
        return brokerage;
    }

    public String getOtherCharges() {
        return otherCharges;
    }

    public String getAdvanceCollectionHub() {
        return advanceCollectionHub;
    }

    public String getRemainingAmountCollectionHub() {
        return remainingAmountCollectionHub;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndentTripId(BigInteger indentTripId) {
        this.indentTripId = indentTripId;
    }

    public void setPlanningId(BigInteger planningId) {
        this.planningId = planningId;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public void setBrokerAddress(String brokerAddress) {
        this.brokerAddress = brokerAddress;
    }

    public void setBrokerNumber(String brokerNumber) {
        this.brokerNumber = brokerNumber;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public void setConsigneeNumber(String consigneeNumber) {
        this.consigneeNumber = consigneeNumber;
    }

    public void setUnloadingAddress(String unloadingAddress) {
        this.unloadingAddress = unloadingAddress;
    }

    public void setUnloadingPointNumber(String unloadingPointNumber) {
        this.unloadingPointNumber = unloadingPointNumber;
    }

    public void setTripAmount(Double tripAmount) {
        this.tripAmount = tripAmount;
    }

    public void setTripAdvance(Double tripAdvance) {
        this.tripAdvance = tripAdvance;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setTds(Double tds) {
        this.tds = tds;
    }

    public void setBrokerage(Double brokerage) {
        this.brokerage = brokerage;
    }

    /**
     * The text is stored unchecked, so malformed JSON only shows up later as zero other charges.
     */
    public void setOtherCharges(String otherCharges) {
        this.otherCharges = otherCharges;
    }

    public void setAdvanceCollectionHub(String advanceCollectionHub) {
        this.advanceCollectionHub = advanceCollectionHub;
    }

    public void setRemainingAmountCollectionHub(String remainingAmountCollectionHub) {
        this.remainingAmountCollectionHub = remainingAmountCollectionHub;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
}
