/*
 * Holds one delivery-condition row as public Strings set once by the constructor. The important
 * and currency markers are Strings, not booleans, so callers must compare them as text.
 */
package com.bw.mobilepod.model;

public class DeliveryDetail {

    public String DT_TOPIC_NO;//หัวข้อเงื่อนไข;

    public String DT_ORDER_ROW;

    public String DD_VALUE;

    public String DT_UNIT;

    public String DT_TOPIC;

    public String DT_DATA_TYPE;

    public String DT_IS_IMPORTANT;

    public String DT_IS_CURRENCY;

    /**
     * Stores every argument, null included, exactly as passed.
     */
    public DeliveryDetail(String DT_TOPIC_NO, String DT_ORDER_ROW, String DD_VALUE, String DT_UNIT, String DT_TOPIC, String DT_DATA_TYPE, String DT_IS_IMPORTANT, String DT_IS_CURRENCY) {
        this.DT_TOPIC_NO = DT_TOPIC_NO;
        this.DT_ORDER_ROW = DT_ORDER_ROW;
        this.DD_VALUE = DD_VALUE;
        this.DT_UNIT = DT_UNIT;
        this.DT_TOPIC = DT_TOPIC;
        this.DT_DATA_TYPE = DT_DATA_TYPE;
        this.DT_IS_IMPORTANT = DT_IS_IMPORTANT;
        this.DT_IS_CURRENCY = DT_IS_CURRENCY;
    }
}
