/*
 * Serializable holder for a splash row with a caller-chosen String key and a nullable image and
 * time bounds. SplashInfoDao binds and reads its four fields in constructor order.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A splash image and the time span (seconds) in which it is shown.
 */
public class SplashInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String image;
    /**
     * Both bounds are boxed, so either is null when its column is NULL; callers comparing them
     * must check for null first.
     */
    private Long startTime;
    private Long endTime;

    public SplashInfo() {
    }

    public SplashInfo(String id, String image, Long startTime, Long endTime) {
        this.id = id;
        this.image = image;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

}
