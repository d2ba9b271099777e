/*
 * Has the same role as BookTaskQuota, but fields and JSON keys use long snake_case names such as
 * reading_available_time and start_paragraph. The field names and the keys written by
 * fromTaskRecordNative must match. The static method again reads BookTextPositionQuota objects
 * directly and never creates instances of this class.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookTaskQuotaVersion1 implements Serializable {
    public long reading_available_time;// 阅读时长
    /**
     * The fields follow the constructor parameters one for one: start text position, start
     * paragraph, element and char, then the same four for the end.
     */
    public int text_position_start;
    public int start_paragraph;
    public int start_element;
    public int start_char;
    public int text_position_end;
    public int end_paragraph;
    public int end_element;
    public int end_char;


    public BookTaskQuotaVersion1(long readingAvailableTime, int textPositionStart,
                                 int startParagraph, int startElement, int startChar,
                                 int textPositionEnd, int endParagraph, int endElement,
                                 int endChar) {
        super();
        this.reading_available_time = readingAvailableTime;
        this.text_position_start = textPositionStart;
        this.start_paragraph = startParagraph;
        this.start_element = startElement;
        this.start_char = startChar;
        this.text_position_end = textPositionEnd;
        this.end_paragraph = endParagraph;
        this.end_element = endElement;
        this.end_char = endChar;
    }

    /**
     * Returns "" for a null or empty list. An element whose positions throw during the puts is
     * caught and skipped, because arr.put runs only after every key succeeds, so the array can be
     * shorter than the list.
     */
    public static String fromTaskRecordNative(List<BookTextPositionQuota> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (BookTextPositionQuota e : list) {
            // Declared outside the try but used only inside it, so a failed element never reaches
            // the array.
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("reading_available_time", e.seconds);
                obj.put("text_position_start", e.startTextPositionInBook);
                obj.put("start_paragraph", e.startZLTextPosition.getParagraphIndex());
                obj.put("start_element", e.startZLTextPosition.getElementIndex());
                obj.put("start_char", e.startZLTextPosition.getCharIndex());
                obj.put("text_position_end", e.endTextPositionInBook);
                obj.put("end_paragraph", e.endZLTextPosition.getParagraphIndex());
                obj.put("end_element", e.endZLTextPosition.getElementIndex());
                obj.put("end_char", e.endZLTextPosition.getCharIndex());
                arr.put(obj);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return arr.toString();
    }
}
