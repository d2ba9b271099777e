/*
 * Serializable data holder for one chat message row: eleven boxed fields with getters and setters
 * and no logic of their own. ChatMessageDao builds instances through the full constructor when it
 * reads a cursor. It reads the getters when it binds insert and update statements, so a null field
 * becomes a NULL column and a NULL column comes back as null.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A chat message of a room, stored with a local row id.
 */
public class ChatMessage implements Serializable {

    /**
     * A fixed stream version means a recompile does not derive a new one from the class shape, so
     * serialized messages stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; it stays null until the row is inserted, and then ChatMessageDao writes the row
     * id that SQLite assigned back into it.
     */
    private Long id;
    private String messageID;
    private String roomID;
    private String uid;
    private String name;
    private String avatar;
    private String content;
    private String datUrl;
    private Integer protocol;
    private Integer status;
    private Long timestamp;

    public ChatMessage() {
    }

    /**
     * The parameter order mirrors the column order of CHAT_MESSAGE, and ChatMessageDao.readEntity
     * passes cursor values by position; seven of the arguments are Strings, so reordering them
     * would still compile but would fill the wrong fields.
     */
    public ChatMessage(Long id, String messageID, String roomID, String uid, String name, String avatar, String content, String datUrl, Integer protocol, Integer status, Long timestamp) {
        this.id = id;
        this.messageID = messageID;
        this.roomID = roomID;
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
        this.content = content;
        this.datUrl = datUrl;
        this.protocol = protocol;
        this.status = status;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatUrl() {
        return datUrl;
    }

    public void setDatUrl(String datUrl) {
        this.datUrl = datUrl;
    }

    public Integer getProtocol() {
        return protocol;
    }

    public void setProtocol(Integer protocol) {
        this.protocol = protocol;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
