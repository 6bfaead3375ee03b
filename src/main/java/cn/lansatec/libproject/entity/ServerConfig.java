/*
 * Holds four strings for a face server: its address value, `faceappid`, `faceappser` and a
 * licence. The no-argument constructor plus setters, or the four-argument constructor, fill them.
 * No value is checked, so any field may be null.
 */
package cn.lansatec.libproject.entity;

public class ServerConfig {
    private String faceserver;
    private String faceappid;
    private String faceappser;
    private String licence;

    public ServerConfig() {

    }

    /**
     * Arguments follow the field order: server, app id, `faceappser`, licence.
     */
    public ServerConfig(String faceserver, String faceappid, String faceappser, String licence) {
        this.faceserver = faceserver;
        this.faceappid = faceappid;
        this.faceappser = faceappser;
        this.licence = licence;
    }

    public String getFaceappid() {
        return faceappid;
    }

    public String getFaceappser() {
        return faceappser;
    }

    public String getFaceserver() {
        return faceserver;
    }

    public String getLicence() {
        return licence;
    }

    public void setFaceappid(String faceappid) {
        this.faceappid = faceappid;
    }

    public void setFaceappser(String faceappser) {
        this.faceappser = faceappser;
    }

    public void setFaceserver(String faceserver) {
        this.faceserver = faceserver;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }
}
