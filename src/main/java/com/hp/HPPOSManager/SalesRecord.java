package com.hp.HPPOSManager;

/**
 * Plain holder for one publisher post. Each setter stores its value unchanged, so any field never
 * set stays 0 or null.
 */
public class SalesRecord
{
    int     postId;
    int     userId;
    int     userReactionType;
    int     reactionCount;
    String  postDate;
    String  userName;
    /**
     * The image URL stays as the stored string; nothing here parses or checks its format.
     */
    String  imageUrl;
    /**
     * Kept as the JSON text the server sends; whatever value is stored passes through unchanged.
     */
    String  reactionDetails;
    String  text;
    String  postContent;
    String  videoUrl;
    String  url;

    public void setPostId(int postId)
    {
        this.postId = postId;
    }

    public int getPostId()
    {
        return postId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    public int getReactionCount() {
        return reactionCount;
    }

    public void setUserReactionType(int userReactionType) {
        this.userReactionType = userReactionType;
    }

    public int getUserReactionType() {
        return userReactionType;
    }

    public void setReactionDetails(String reactionDetails) {
        this.reactionDetails = reactionDetails;
    }

    public String getReactionDetails() {
        return reactionDetails;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPostContent() {
        return postContent;
    }
}
