/*
 * Holds one case's fields as strings, set through the constructor or the setters and read through
 * the getters. PendListAdapter reads the place type, date, address, sub type, number and status to
 * fill a row. No value is parsed or checked, so any field can be null or hold any text. The read
 * flag is not a constructor argument and stays null until setIsRead is called.
 */
package com.example.use.ntaichung.adapter;

public class CaseListItem {
     private String date;
     private String address;
     private String placeType;
     private String autoSubType;
     private String caseStatus;
     private String pcGuid;
     private String petitionName;
     private String expContractorName;
     private String allContractorGuid;
     private String no;
     private String ExpEndDate;
     private String IsRead;

     /**
      * All eleven arguments are strings, so passing them out of order still compiles and stores
      * values in the wrong fields. The ninth argument becomes allContractorGuid, and the last two
      * become no and ExpEndDate.
      */
     public CaseListItem(String date, String address, String placeType, String autoSubType, String caseStatus,
                         String pcGuid, String petitionName, String expContractorName, String allcontractorGuid,String no,String ExpEndDate) {
        this.date = date;
        this.address = address;
        this.placeType = placeType;
        this.autoSubType = autoSubType;
        this.caseStatus = caseStatus;
        this.pcGuid = pcGuid;
        this.petitionName = petitionName;
        this.expContractorName = expContractorName;
        this.allContractorGuid = allcontractorGuid;
        this.no = no;
        // The parameter has the same name as the field, so the this prefix is what makes this line
        // set the field.
        this.ExpEndDate =ExpEndDate;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        // The parameter differs from the field only in case, so the field is assigned without
        // this.
        IsRead = isRead;
    }

    public String getExpEndDate() {
        return ExpEndDate;
    }

    public void setExpEndDate(String expEndDate) {
        ExpEndDate = expEndDate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public String getAutoSubType() {
        return autoSubType;
    }

    public void setAutoSubType(String autoSubType) {
        this.autoSubType = autoSubType;
    }

    public String getCaseStatus() {
        return caseStatus;
    }

    public void setCaseStatus(String caseStatus) {
        this.caseStatus = caseStatus;
    }

    public String getPcGuid() {
        return pcGuid;
    }

    public void setPcGuid(String pcGuid) {
        this.pcGuid = pcGuid;
    }

    public String getPetitionName() {
        return petitionName;
    }

    public void setPetitionName(String petitionName) {
        this.petitionName = petitionName;
    }

    public String getExpContractorName() {
        return expContractorName;
    }

    public void setExpContractorName(String expContractorName) {
        this.expContractorName = expContractorName;
    }

    public String getAllContractorGuid() {
        return allContractorGuid;
    }

    public void setAllContractorGuid(String allcontractorGuid) {
        this.allContractorGuid = allcontractorGuid;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }
}
