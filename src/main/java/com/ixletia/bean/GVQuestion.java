/*
 * Describes one vote question with its options and the least and most number of choices. The two
 * static builders combine GVOption's builders. setGVQuestionJObject writes the question definition
 * with every option. setSubmitGVQuestionJObject writes an answer with the question id and only the
 * selected options. Any failure while building is logged and yields null.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GVQuestion implements Serializable {
    private String id;
    private String title;
    private ArrayList<GVOption> options;
    /*最少选择个数*/
    private int least;
    /*最多选择*/
    private int most;

    /**
     * Stored as given; nothing here derives it from the options' selected flags.
     */
    private int selectedCount;

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<GVOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<GVOption> options) {
        this.options = options;
    }

    public int getLeast() {
        return least;
    }

    public void setLeast(int least) {
        this.least = least;
    }

    public int getMost() {
        return most;
    }

    public void setMost(int most) {
        this.most = most;
    }

    /**
     * Writes the title, least, most and every option through GVOption.setJsonObject. If options is
     * null, the loop throws, the exception is caught and null is returned.
     */
    public static JSONObject setGVQuestionJObject(GVQuestion data) {
        if (data == null) {
            return null;
        }

        try {
            JSONObject j = new JSONObject();
            j.put("title", data.getTitle());
            j.put("least", data.getLeast());// 最少选择个数
            j.put("most", data.getMost());// 最多选择个数

            JSONArray jOptions = new JSONArray();

            ArrayList<GVOption> tmpOptions = data.getOptions();
            for (GVOption tmo : tmpOptions) {
                jOptions.put(GVOption.setJsonObject(tmo));
            }

            j.put("options", jOptions);

            return j;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the selected options. With four options of which two are selected, the array has
     * two entries. least and most are not checked against that count here.
     */
    public static JSONObject setSubmitGVQuestionJObject(GVQuestion data) {
        if (data == null) {
            return null;
        }

        try {
            JSONObject j = new JSONObject();
            j.put("questionID", data.getId());

            JSONArray jOptions = new JSONArray();
            ArrayList<GVOption> tmpOptions = data.getOptions();
            for (GVOption tmo : tmpOptions) {
                if (tmo.isSelected()) {
                    jOptions.put(GVOption.setSubmitJsonObject(tmo));
                }
            }

            j.put("options", jOptions);

            return j;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
