/*
 * Holds the values a registration sends, mostly strings, plus six isUpload flags. It can be built
 * empty and filled field by field, or built with the fourteen-argument constructor.
 */
package com.bw.mobilepod.api.request;

public class ReqInsertRegisterData {
    public String username;
    public String password;
    public String firstName;
    public String lastName;
    public String cardNo;
    public String telNo;
    public String birthDate;
    public String positionId;
    public String ownerFirstName;
    public String ownerLastName;
    public String alpPlate;
    public String plate;
    /**
     * province is not a constructor parameter, so it stays null unless it is assigned directly.
     */
    public String province;
    public String contractType;
    public String br_id;

    /**
     * em_code starts as an empty string and every isUpload flag starts false under either
     * constructor, because these initializers run before the constructor body.
     */
    public String em_code = "";
    public boolean isUploadCard = false;
    public boolean isUploadLicense = false;
    public boolean isUploadFrontCar = false;
    public boolean isUploadRearCar = false;
    public boolean isUploadLeftCar = false;
    public boolean isUploadRightCar = false;

    /**
     * Leaves every String field except em_code null, so callers can assign fields one at a time.
     */
    public ReqInsertRegisterData() {

    }

    /**
     * Sets fourteen fields; province stays null, and em_code and the isUpload flags keep their
     * starting values.
     */
    public ReqInsertRegisterData(String username, String password, String firstName, String lastName, String cardNo, String telNo, String birthDate, String positionId, String ownerFirstName, String ownerLastName, String alpPlate, String plate, String contractType, String br_id) {
        this.username = username;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.cardNo = cardNo;
        this.telNo = telNo;
        this.birthDate = birthDate;
        this.positionId = positionId;
        this.ownerFirstName = ownerFirstName;
        this.ownerLastName = ownerLastName;
        this.alpPlate = alpPlate;
        this.plate = plate;
        this.contractType = contractType;
        this.br_id = br_id;
    }
}
