/*
 * Serializable holder of a String key and three Long time fields for one contest, with no
 * behaviour beyond getters and setters.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * Local timing of a contest (request, start and completion times), keyed by the contest id.
 */
public class ContestRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Boxed Long, so a time that was never set is null and stays distinct from 0.
     */
    private Long requestTime;
    private Long startTime;
    private Long completeTime;

    public ContestRecord() {
    }

    /**
     * Only the key is set; the three time fields stay null.
     */
    public ContestRecord(String id) {
        this.id = id;
    }

    /**
     * The parameters come in the order id, request, start, complete; all three times are Long, so
     * swapping them would compile without complaint.
     */
    public ContestRecord(String id, Long requestTime, Long startTime, Long completeTime) {
        this.id = id;
        this.requestTime = requestTime;
        this.startTime = startTime;
        this.completeTime = completeTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(Long completeTime) {
        this.completeTime = completeTime;
    }

}
