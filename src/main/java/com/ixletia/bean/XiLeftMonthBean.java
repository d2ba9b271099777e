/*
 * Holds one row of a month/year picker list, where itemType is MONTH_ITEM or YEAR_ITEM and the
 * text and flag fields describe the row's state.
 */
package com.ixletia.bean;

public class XiLeftMonthBean {
    public static final int MONTH_ITEM = 0;
    public static final int YEAR_ITEM = 1;

    /**
     * Unlike the other row beans, this one has a setter, so a row can change between month and
     * year after it is built.
     */
    private int itemType;
    /**
     * itemMonthContent and itemYearContent are separate fields; nothing here clears one when the
     * other is set or ties either to itemType.
     */
    private String itemMonthContent;
    private String itemYearContent;
    /**
     * selected and showRightIcon both start false and are changed only through their setters.
     */
    private boolean selected;
    private boolean showRightIcon;

    public XiLeftMonthBean(int itemType) {
        this.itemType = itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowRightIcon() {
        return showRightIcon;
    }

    public void setShowRightIcon(boolean showRightIcon) {
        this.showRightIcon = showRightIcon;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemMonthContent() {
        return itemMonthContent;
    }

    public void setItemMonthContent(String itemMonthContent) {
        this.itemMonthContent = itemMonthContent;
    }

    public String getItemYearContent() {
        return itemYearContent;
    }

    public void setItemYearContent(String itemYearContent) {
        this.itemYearContent = itemYearContent;
    }
}
