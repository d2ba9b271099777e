/*
 * Stores one reading-time segment and its start and end text positions under one- or two-letter
 * field names. The static fromTaskRecordNative does not build instances. It writes a list of
 * BookTextPositionQuota straight to a JSON array string, using the same short names as keys, so
 * the field names and the JSON keys must stay in step.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookTaskQuota implements Serializable {
    public long t;// 阅读时长
    /**
     * In order, ts through ec hold the start text position, start paragraph, element and char,
     * then the end text position and end paragraph, element and char, matching the constructor's
     * parameters.
     */
    public int ts;
    public int sp;
    public int se;
    public int sc;
    public int te;
    public int ep;
    public int ee;
    public int ec;


    public BookTaskQuota(long readingAvailableTime, int textPositionStart,
                         int startParagraph, int startElement, int startChar,
                         int textPositionEnd, int endParagraph, int endElement,
                         int endChar) {
        super();
        this.t = readingAvailableTime;
        this.ts = textPositionStart;
        this.sp = startParagraph;
        this.se = startElement;
        this.sc = startChar;
        this.te = textPositionEnd;
        this.ep = endParagraph;
        this.ee = endElement;
        this.ec = endChar;
    }

    /**
     * Returns "" rather than "[]" for a null or empty list. Each object is appended only after all
     * nine keys are put, so an element that throws, for example one with a null start position, is
     * logged and left out. With three inputs where the second throws, the result holds two
     * objects.
     */
    public static String fromTaskRecordNative(List<BookTextPositionQuota> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (BookTextPositionQuota e : list) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("t", e.seconds);
                obj.put("ts", e.startTextPositionInBook);
                obj.put("sp", e.startZLTextPosition.getParagraphIndex());
                obj.put("se", e.startZLTextPosition.getElementIndex());
                obj.put("sc", e.startZLTextPosition.getCharIndex());
                obj.put("te", e.endTextPositionInBook);
                obj.put("ep", e.endZLTextPosition.getParagraphIndex());
                obj.put("ee", e.endZLTextPosition.getElementIndex());
                obj.put("ec", e.endZLTextPosition.getCharIndex());

                arr.put(obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arr.toString();
    }

    /**
     * Lists every field in declaration order for logging.
     */
    @Override
    public String toString() {
        return "BookTaskQuota{" +
                "t=" + t +
                ", ts=" + ts +
                ", sp=" + sp +
                ", se=" + se +
                ", sc=" + sc +
                ", te=" + te +
                ", ep=" + ep +
                ", ee=" + ee +
                ", ec=" + ec +
                '}';
    }
}
