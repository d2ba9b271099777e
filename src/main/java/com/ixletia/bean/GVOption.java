/*
 * Describes one vote option: id, title, mark, selection and input state, a can-delete flag and a
 * count. Two static builders turn an option into JSON. setJsonObject writes the option's
 * definition (title and needInput). setSubmitJsonObject writes an answer, carrying the id and the
 * typed text only when the option is selected and needs input. Both return null for a null option
 * or when building fails.
 */
package com.ixletia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class GVOption implements Serializable {
    private String optID;
    private String optTitle;
    /**
     * 标识
     */
    private String mark;
    private boolean selected;
    private boolean needInput;// 是否需要补充说明
    /**
     * The setter is setCanDel, so the property is seen as canDel.
     */
    private boolean isCanDel;// 是否是增加自定义选项类型
    private String inputContent;
    private int count;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isCanDel() {
        return isCanDel;
    }

    public void setCanDel(boolean isCanDel) {
        this.isCanDel = isCanDel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }

    public String getOptID() {
        return optID;
    }

    public void setOptID(String optID) {
        this.optID = optID;
    }

    public String getOptTitle() {
        return optTitle;
    }

    public void setOptTitle(String optTitle) {
        this.optTitle = optTitle;
    }

    public boolean isNeedInput() {
        return needInput;
    }

    public void setNeedInput(boolean needInput) {
        this.needInput = needInput;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Only the title and the needInput flag go out; the id, mark, selection and count are not
     * included.
     */
    public static JSONObject setJsonObject(GVOption data) {
        if (data == null) {
            return null;
        }

        try {
            JSONObject j = new JSONObject();
            j.put("optTitle", data.getOptTitle());
            j.put("needInput", data.isNeedInput());

            return j;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With needInput true but selected false, the result holds only optionID. The input key is
     * added only when both are true, even if inputContent is empty.
     */
    public static JSONObject setSubmitJsonObject(GVOption data) {
        if (data == null) {
            return null;
        }

        try {
            JSONObject j = new JSONObject();
            j.put("optionID", data.getOptID());
            if (data.isNeedInput() && data.isSelected()) {
                j.put("input", data.getInputContent());
            }

            return j;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
