/*
 * Holds one downloadable file's upload name, extension, URL and RealNameGuid as plain strings, set
 * by the four-argument constructor or the setters. The no-argument constructor leaves all four
 * null. FileDownloadListAdapter shows only the upload name.
 */
package com.example.use.ntaichung.adapter;

public class FileDownloadListItem {
    private String UploadName;
    private String Extension;
    private String FileURL;
    private String RealNameGuid;
    public FileDownloadListItem(){

    }
    /**
     * All four arguments are strings, so the compiler does not check their order: name, extension,
     * URL, then guid.
     */
    public FileDownloadListItem(String UploadName,String Extension,String FileURL,String RealNameGuid ){
        this.UploadName = UploadName;
        this.Extension = Extension;
        this.FileURL = FileURL;
        this.RealNameGuid = RealNameGuid;
    }

    public String getUploadName() {
        return UploadName;
    }

    public void setUploadName(String uploadName) {
        UploadName = uploadName;
    }

    public String getExtension() {
        return Extension;
    }

    public void setExtension(String extension) {
        Extension = extension;
    }

    public String getFileURL() {
        return FileURL;
    }

    public void setFileURL(String fileURL) {
        FileURL = fileURL;
    }

    public String getRealNameGuid() {
        return RealNameGuid;
    }

    public void setRealNameGuid(String realNameGuid) {
        RealNameGuid = realNameGuid;
    }
}
