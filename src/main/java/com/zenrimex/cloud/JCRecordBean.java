/*
 * Holds a call recording's download parameters, with one getter and one setter per field and no
 * validation or conversion in either.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

public class JCRecordBean {
    /***通话存储本地下载参数 START****/
    private long id;//录制标识

    private String roomId;

    private String fileUrl;//录制文件URL

    /**
     * fileState accepts any int the caller supplies; no range is checked here.
     */
    private int fileState; //录制文件下载状态

    private int recordNo;

    private String reason;    // 录制结束原因

    /**
     * startTime, endTime and spanTime are kept as strings exactly as set; nothing here parses them
     * or derives spanTime from the other two.
     */
    private String startTime;//跟记录时间相关

    private int channelID;

    private String communicationID;

    private String endTime;//跟记录时间相关

    private String spanTime;



    private int recordType;

    /***通话存储本地下载参数 END****/

    public JCRecordBean() {
        InstallDex.stub();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getRecordNo() {
        return recordNo;
    }

    public void setRecordNo(int recordNo) {
        this.recordNo = recordNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getSpanTime() {
        return spanTime;
    }

    public void setSpanTime(String spanTime) {
        this.spanTime = spanTime;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public String getCommunicationID() {
        return communicationID;
    }

    public void setCommunicationID(String communicationID) {
        this.communicationID = communicationID;
    }
}
