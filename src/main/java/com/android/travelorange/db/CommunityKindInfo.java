/*
 * Holds one kind of community: an id, a type code, content and comment strings, and an isDisplay
 * number. All fields are boxed so each can be null, which matches the nullable columns
 * CommunityKindInfoDao writes. It has no logic; the DAO fills it through the setters and stores it
 * through the getters.
 */
package com.android.travelorange.db;

/** A kind of communities on the community tab, kept in the public database. */
public class CommunityKindInfo {
    private Long id;
    private Integer type;
    private String content;
    private String comment;
    private Integer isDisplay;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public Integer getIsDisplay() { return isDisplay; }
    public void setIsDisplay(Integer isDisplay) { this.isDisplay = isDisplay; }
}
