package com.telmevia.adas.net.http;

/**
 * A file part of a multipart upload (RequestPacket.uploadFile / multipleFiles): the form field
 * name, the local path and its content type.
 */
public class UploadFile {
    private String formName;
    private String filePath;
    private String contentType;

    public UploadFile(String formName, String filePath, String contentType) {
        this.formName = formName;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public String getFormName() {
        return formName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }
}
