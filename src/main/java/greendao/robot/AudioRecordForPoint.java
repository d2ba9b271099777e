/*
 * Holds one AUDIO_RECORD_FOR_POINT row as a Serializable bean, with mainId as the key its DAO uses
 * and audioId, rank and the long t as plain fields behind getters and setters.
 */
package greendao.robot;

import java.io.Serializable;

public class AudioRecordForPoint implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 1342535678775271156L;

    private String mainId;
    private String audioId;
    private String rank;
    private long t;

    public AudioRecordForPoint(String mainId, String audioId, String rank, long t) {
        this.mainId = mainId;
        this.audioId = audioId;
        this.rank = rank;
        this.t = t;
    }


    /**
     * Leaves the strings null and t at 0.
     */
    public AudioRecordForPoint() {
    }


    public String getMainId() {
        return this.mainId;
    }


    public void setMainId(String mainId) {
        this.mainId = mainId;
    }


    public String getAudioId() {
        return this.audioId;
    }


    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }


    public String getRank() {
        return this.rank;
    }


    public void setRank(String rank) {
        this.rank = rank;
    }


    public long getT() {
        return this.t;
    }


    public void setT(long t) {
        this.t = t;
    }
}
