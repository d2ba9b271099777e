/*
 * Holds a named group of news entries with a fold state. setChildList derives childInfos and
 * isFold from newsInfos, so it has to run again whenever newsInfos changes. hasRedDot scans
 * newsInfos for unread dotted entries, while isFoldDot is set separately through refreshFoldDot.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicInfo implements Serializable {

    public static final int TYPE_NEWS = 0;
    public static final int TYPE_NOTICE = 1;

    public String name;

    public boolean isFold = true;

    public boolean isFoldDot = false;//折叠图标是否显示红点

    /**
     * Defaults to TYPE_NEWS; TYPE_NOTICE is the other value defined here.
     */
    public int type = TYPE_NEWS;

    public List<NewsInfo> newsInfos;
    public List<NewsInfo> childInfos;


    /**
     * With more than three entries, childInfos gets its own list of the first three and isFold is
     * true. For five entries, that means entries 0 to 2. With three or fewer, childInfos becomes
     * the same list object as newsInfos and isFold is false. A null newsInfos clears childInfos
     * and unfolds.
     */
    public void setChildList() {
        if (null != newsInfos) {
            // childInfos may share newsInfos from a previous call; never clear the source list
            if (null == childInfos || childInfos == newsInfos) {
                childInfos = new ArrayList<>();
            }
            childInfos.clear();
            if (newsInfos.size() > 3) {
                childInfos.add(newsInfos.get(0));
                childInfos.add(newsInfos.get(1));
                childInfos.add(newsInfos.get(2));
                isFold = true;
            } else {
                childInfos = newsInfos;
                isFold = false;
            }
        } else {
            childInfos = null;
            isFold = false;
        }
    }

    public void refreshFoldDot(boolean dot) {
        isFoldDot = dot;
    }

    /**
     * Returns true at the first non-null entry that is dotted and not read. Null entries are
     * skipped, and a null or empty list gives false.
     */
    public boolean hasRedDot() {
        if (null != newsInfos && !newsInfos.isEmpty()) {
            for (NewsInfo news : newsInfos) {
                if (news != null && news.isDot() && !news.isRead()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
