/*
 * Maps a news list response three levels deep: a list of DataBean, each holding a DetailBean whose
 * carousels and characters lists both hold CarouselsBean items. Reaching an item means calling
 * getData, then getDetail, then one of the two lists. Nothing here fills in defaults, so any level
 * may be null.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

public class NewDynamicStyle1ListJsonBean implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static nested, so it can be created and deserialized without an enclosing instance; the same
     * holds for DetailBean and CarouselsBean.
     */
    public static class DataBean implements Serializable {
        private DetailBean detail;

        public DetailBean getDetail() {
            return detail;
        }

        public static class DetailBean implements Serializable {
            private List<CarouselsBean> carousels;
            /**
             * Reuses CarouselsBean, so both lists share one item shape and code written for
             * carousel items works on these too.
             */
            private List<CarouselsBean> characters;

            public List<CarouselsBean> getCarousels() {
                return carousels;
            }

            public List<CarouselsBean> getCharacters() {
                return characters;
            }

            /**
             * A news item. staticUrl is the page to open; isPermit is the sign-in state the banner shows.
             */
            public static class CarouselsBean implements Serializable {
                private String id;
                private String title;
                private String runningTitle;
                private String author;
                private String publisher;
                private String publishTime;
                private String coverImage;
                private String source;
                /**
                 * Has a setter, so a caller can replace the page address stored on an item it
                 * already holds.
                 */
                private String staticUrl;
                private String updateTime;
                /**
                 * isPermit is an int and isSignin a boolean; they are separate fields and nothing
                 * here keeps them consistent.
                 */
                private int isPermit;
                /**
                 * Its getter is isIsSignin, because JavaBean naming prefixes "is" to the field
                 * name; bean introspection turns that getter back into the property name isSignin.
                 */
                private boolean isSignin;
                private boolean read;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getTitle() {
                    return title;
                }

                public String getRunningTitle() {
                    return runningTitle;
                }

                public String getAuthor() {
                    return author;
                }

                public String getPublisher() {
                    return publisher;
                }

                public String getPublishTime() {
                    return publishTime;
                }

                public String getCoverImage() {
                    return coverImage;
                }

                public String getSource() {
                    return source;
                }

                public String getStaticUrl() {
                    return staticUrl;
                }

                public void setStaticUrl(String staticUrl) {
                    this.staticUrl = staticUrl;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }

                public int getIsPermit() {
                    return isPermit;
                }

                public void setIsPermit(int isPermit) {
                    this.isPermit = isPermit;
                }

                public boolean isIsSignin() {
                    return isSignin;
                }

                public void setRead(boolean read) {
                    this.read = read;
                }
            }
        }
    }
}
