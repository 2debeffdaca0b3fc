/*
 * Serializable holder for the recipient's signature image path, name, phone and delivery score.
 */
package com.bw.mobilepod.data;

import java.io.Serializable;

public class SignData implements Serializable {

    public String signImgPart = "";
    public String recvName = "";
    public String telNo = "";
    public String deliveryScore = "";

    public boolean isHaveSignName = false;

}
