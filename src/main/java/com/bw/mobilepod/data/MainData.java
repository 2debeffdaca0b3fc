/*
 * Serializable bundle of the state for one delivery confirmation: who is logged in, vehicle and
 * document codes, invoices, chosen reason and confirm type, evidence image paths, signature and
 * leave details. It is one object that can be passed whole between screens; the nested SignData
 * and LeaveData objects are serializable too.
 */
package com.bw.mobilepod.data;

import com.bw.mobilepod.model.Invoice;
import com.bw.mobilepod.model.ManifestData;

import java.io.Serializable;
import java.util.ArrayList;

public class MainData implements Serializable {
    /**
     * Fixed version id, so serialized copies keep matching this class as long as the id stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    public String username = "";
    public String password = "";

    public String employeeCode = "";
    public String employeeName = "";
    public String employeeBrCode = "";
    public String employeeBrID = "";
    public String employeePositionName = "";
    public String vhcCode = "";

    public String vhcPlate = "";
    public String vhcPlateProvince = "";
    public String c1Doccode = "";
    public String c1DeliverType = "";
    public String brCode = "";

    /**
     * Created by the constructor, so it is never null on a new instance.
     */
    public RecDataFromBill recDataFromBill;
    /**
     * Not initialised here, so it stays null until a caller assigns it.
     */
    public ManifestData delivery_detail_manifest;

    public String cfLatitude = "";
    public String cfLongitude = "";

    /**
     * Both invoice lists start empty instead of null, so callers can add to them right away.
     */
    public ArrayList<Invoice> listInvoice = new ArrayList<>();
    public ArrayList<Invoice> listInvoiceReturn = new ArrayList<>();

    // for reason code
    public String reasonName = "";
    public String reasonCode = "";

    // for confirm type code
    public String confirmTypeName = "";
    public String confirmTypeCode = "";

    // for image evidences
    public ArrayList<String> listConfirmImagePart = new ArrayList<>();
    public ArrayList<String> listConfirmScanDoc = new ArrayList<>();
    public String scanDocPdfPart = "";

    // for sign recipient
    public SignData signData = new SignData();

    // for leaving
    public LeaveData leaveData = new LeaveData();

    /**
     * Only the bill data needs creating here because every other object field already has an
     * initialiser.
     */
    public MainData() {
        recDataFromBill = new RecDataFromBill();
    }
}
