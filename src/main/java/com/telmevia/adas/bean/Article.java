package com.telmevia.adas.bean;

import java.util.Date;

/**
 * A video article: sent to /articles after the clip is uploaded (videoUrl holds the upload id),
 * and parsed back from the server's answer, which adds the shareUrl the share popup opens.
 * Serialized and parsed with fastjson; pubtime goes out as epoch milliseconds.
 */
public class Article {
    private String videoUrl;
    private String userName;
    private String pubChannel;
    private int channelId;
    private String content;
    private Date pubtime;
    private int playDuration; // seconds
    private long fileSize; // bytes
    private int articleType;
    private String shareUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPubChannel() {
        return pubChannel;
    }

    public void setPubChannel(String pubChannel) {
        this.pubChannel = pubChannel;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getPubtime() {
        return pubtime;
    }

    public void setPubtime(Date pubtime) {
        this.pubtime = pubtime;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
