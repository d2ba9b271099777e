/*
 * Stores a reading position as a text id plus three int indexes and a long timestamp, which
 * ReadPositionDao maps to NOT NULL columns of READ_POSITION.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * Last reading position in a book.
 */
public class ReadPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key chosen by the caller, not generated; it must be set before insert, as the ID
     * column is NOT NULL.
     */
    private String id;
    /**
     * Public as well as behind accessors; the primitives start at 0 with the no-argument
     * constructor, and the DAO writes them unconditionally, so a never-set position stores zeros.
     */
    public int ParagraphIndex;
    public int ElementIndex;
    public int charIndex;
    public long Timestamp;

    public ReadPosition() {
    }

    public ReadPosition(String id, int ParagraphIndex, int ElementIndex, int charIndex, long Timestamp) {
        this.id = id;
        this.ParagraphIndex = ParagraphIndex;
        this.ElementIndex = ElementIndex;
        this.charIndex = charIndex;
        this.Timestamp = Timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    public void setParagraphIndex(int ParagraphIndex) {
        this.ParagraphIndex = ParagraphIndex;
    }

    public int getElementIndex() {
        return ElementIndex;
    }

    public void setElementIndex(int ElementIndex) {
        this.ElementIndex = ElementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public void setCharIndex(int charIndex) {
        this.charIndex = charIndex;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long Timestamp) {
        this.Timestamp = Timestamp;
    }

}
