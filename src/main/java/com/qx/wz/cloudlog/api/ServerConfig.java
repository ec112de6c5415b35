/*
 * Mutable bean of upload settings for location tracks and cloud logs, with no logic beyond plain
 * getters, setters and toString. The no-argument constructor leaves every field at its Java
 * default except three: uploadLogSecond 60, userSetGGATime 5000 and cloudLogUploadLevel 2. So
 * needUploadLocation and needUploadLog start false, the interval and distance numbers start at 0,
 * and uploadLogLevel starts null. The ten-argument constructor sets all fields but
 * cloudLogUploadLevel and sendGGASendTime.
 */
package com.qx.wz.cloudlog.api;

public class ServerConfig extends SdkPlaceholder {
    private boolean needUploadLocation;
    private long quickUploadLocationSecond;
    private long slowUploadLocationSecond;
    private long uploadLocationSecond;
    private boolean needUploadLog;
    /**
     * Starts at 60, not 0. The ten-argument constructor overwrites it with whatever value is
     * passed.
     */
    private long uploadLogSecond = 60L;
    private LogLevel uploadLogLevel;
    private float quickUploadMinDistance;
    private float slowUploadMinDistance;
    /**
     * Starts at 5000. Like uploadLogSecond, it is replaced when the ten-argument constructor is
     * used.
     */
    private long userSetGGATime = 5000L;
    /**
     * A plain int, separate from uploadLogLevel. Nothing in this class links it to the LogLevel
     * constants.
     */
    private int cloudLogUploadLevel = 2;
    /**
     * The ten-argument constructor does not take this value, so it stays 0 until
     * setSendGGASendTime is called.
     */
    private long sendGGASendTime;

    public ServerConfig() {}

    /**
     * Copies each argument into its field without checks, so negative intervals, zero distances or
     * a null uploadLogLevel are stored unchanged. The two fields it skips keep their defaults:
     * cloudLogUploadLevel stays 2 and sendGGASendTime stays 0.
     */
    public ServerConfig(boolean needUploadLocation, long quickUploadLocationSecond, long slowUploadLocationSecond,
                        long uploadLocationSecond, boolean needUploadLog, long uploadLogSecond, LogLevel uploadLogLevel,
                        float quickUploadMinDistance, float slowUploadMinDistance, long userSetGGATime) {
        this.needUploadLocation = needUploadLocation;
        this.quickUploadLocationSecond = quickUploadLocationSecond;
        this.slowUploadLocationSecond = slowUploadLocationSecond;
        this.uploadLocationSecond = uploadLocationSecond;
        this.needUploadLog = needUploadLog;
        this.uploadLogSecond = uploadLogSecond;
        this.uploadLogLevel = uploadLogLevel;
        this.quickUploadMinDistance = quickUploadMinDistance;
        this.slowUploadMinDistance = slowUploadMinDistance;
        this.userSetGGATime = userSetGGATime;
    }

    public boolean isNeedUploadLocation() {
        return needUploadLocation;
    }

    /**
     * The setters store their argument as given, with no range or null checks. Callers must supply
     * valid values themselves.
     */
    public void setNeedUploadLocation(boolean needUploadLocation) {
        this.needUploadLocation = needUploadLocation;
    }

    public long getQuickUploadLocationSecond() {
        return quickUploadLocationSecond;
    }

    public void setQuickUploadLocationSecond(long quickUploadLocationSecond) {
        this.quickUploadLocationSecond = quickUploadLocationSecond;
    }

    public long getSlowUploadLocationSecond() {
        return slowUploadLocationSecond;
    }

    public void setSlowUploadLocationSecond(long slowUploadLocationSecond) {
        this.slowUploadLocationSecond = slowUploadLocationSecond;
    }

    public long getUploadLocationSecond() {
        return uploadLocationSecond;
    }

    public void setUploadLocationSecond(long uploadLocationSecond) {
        this.uploadLocationSecond = uploadLocationSecond;
    }

    public boolean isNeedUploadLog() {
        return needUploadLog;
    }

    public void setNeedUploadLog(boolean needUploadLog) {
        this.needUploadLog = needUploadLog;
    }

    public long getUploadLogSecond() {
        return uploadLogSecond;
    }

    public void setUploadLogSecond(long uploadLogSecond) {
        this.uploadLogSecond = uploadLogSecond;
    }

    public LogLevel getUploadLogLevel() {
        return uploadLogLevel;
    }

    public void setUploadLogLevel(LogLevel uploadLogLevel) {
        this.uploadLogLevel = uploadLogLevel;
    }

    public float getQuickUploadMinDistance() {
        return quickUploadMinDistance;
    }

    public void setQuickUploadMinDistance(float quickUploadMinDistance) {
        this.quickUploadMinDistance = quickUploadMinDistance;
    }

    public float getSlowUploadMinDistance() {
        return slowUploadMinDistance;
    }

    public void setSlowUploadMinDistance(float slowUploadMinDistance) {
        this.slowUploadMinDistance = slowUploadMinDistance;
    }

    public long getUserSetGGATime() {
        return userSetGGATime;
    }

    public void setUserSetGGATime(long userSetGGATime) {
        this.userSetGGATime = userSetGGATime;
    }

    public long getSendGGASendTime() {
        return sendGGASendTime;
    }

    public void setSendGGASendTime(long sendGGASendTime) {
        this.sendGGASendTime = sendGGASendTime;
    }

    public int getCloudLogUploadLevel() {
        return cloudLogUploadLevel;
    }

    public void setCloudLogUploadLevel(int cloudLogUploadLevel) {
        this.cloudLogUploadLevel = cloudLogUploadLevel;
    }

    /**
     * Prints all twelve fields. A null uploadLogLevel shows as "null", and the cloud log level
     * label has spaces around its equals sign.
     */
    @Override
    public String toString() {
        return "ServerConfig{"
                + "needUploadLocation=" + needUploadLocation
                + ", quickUploadLocationSecond=" + quickUploadLocationSecond
                + ", slowUploadLocationSecond=" + slowUploadLocationSecond
                + ", uploadLocationSecond=" + uploadLocationSecond
                + ", needUploadLog=" + needUploadLog
                + ", uploadLogSecond=" + uploadLogSecond
                + ", uploadLogLevel=" + uploadLogLevel
                + ", quickUploadMinDistance=" + quickUploadMinDistance
                + ", slowUploadMinDistance=" + slowUploadMinDistance
                + ", userSetGGATime=" + userSetGGATime
                + ", sendGGASendTime=" + sendGGASendTime
                + ", cloudLogUploadLevel = " + cloudLogUploadLevel +
                '}';
    }

    /**
     * Declared in the order ERROR, WARN, INFO, DEBUG, so ordinal() gives 0 to 3 in that order.
     */
    public enum LogLevel {
        ERROR, WARN, INFO, DEBUG
    }
}
