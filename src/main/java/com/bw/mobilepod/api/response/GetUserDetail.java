/*
 * Reply holding one user's stored details as strings, six image part strings, and the choice lists
 * for branch, position, province and contract type.
 */
package com.bw.mobilepod.api.response;

import com.bw.mobilepod.model.BrCode;
import com.bw.mobilepod.model.EmPosition;

import java.util.ArrayList;
import java.util.List;

public class GetUserDetail {
    public String status;
    public String error;
    public String firstName;
    public String lastName;
    public String cardNo;
    public String telNo;
    public String birthDate;
    public String brId;
    public String positionId;
    public String plate;
    public String alpPlate;
    public String province;
    public String contractType;
    public String ownerFirstName;
    public String ownerLastName;
    /**
     * The six ImagePart fields are plain strings, one for each image, and this reply has no upload
     * flags to go with them.
     */
    public String cardImagePart;
    public String licenseImagePart;
    public String frontCarImagePart;
    public String rearCarImagePart;
    public String leftCarImagePart;
    public String rightCarImagePart;

    /**
     * The four lists start empty, not null, so code that iterates them needs no null check unless
     * a field is later set to null.
     */
    public List<BrCode> listBranch = new ArrayList<>();
    public List<EmPosition> listPosition = new ArrayList<>();
    public List<String> listProvince = new ArrayList<>();
    public List<String> listContractType = new ArrayList<>();
}
