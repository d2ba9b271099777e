/*
 * Describes the member's audio tasks. Each DataBean holds a task's overall progress and times, its
 * TaskBean with the audio columns, and a DetailBean per audio with its own progress and per-part
 * records. Progress and times are kept at three levels (DataBean, DetailBean and the task's
 * AudiosBean), each with setters, and nothing here keeps them in step, so a caller that changes
 * one level must update the others itself. AudiosBean.isAllParts decides from the parts JSON text
 * and the count text whether a task covers a whole column.
 */
package com.ixletia.bean;

import android.text.TextUtils;
import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The member's audio tasks with their progress. Times are in seconds, process in percent.
 */
public class StudyEventAudioMissionJsonBean extends BaseResponse implements Serializable {
    /**
     * Null until filled, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String source;
        private String expirationPrompt;
        /**
         * Task-wide progress; the setters let a caller write new values after loading without
         * touching the detail rows.
         */
        private int process;
        /**
         * Both times start at 0 when absent.
         */
        private int actualTime;
        private int effectiveTime;
        /**
         * May be null; getTask does not guard against that.
         */
        private TaskBean task;
        /**
         * May be null or empty, and nothing here requires it to hold one entry per audio in
         * task.audios.
         */
        private List<DetailBean> detail;

        public String getId() {
            return id;
        }

        public String getSource() {
            return source;
        }

        public String getExpirationPrompt() {
            return expirationPrompt;
        }

        public int getProcess() {
            return process;
        }

        public void setProcess(int process) {
            this.process = process;
        }

        public int getActualTime() {
            return actualTime;
        }

        public void setActualTime(int actualTime) {
            this.actualTime = actualTime;
        }

        public int getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(int effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public TaskBean getTask() {
            return task;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /**
         * The progress on one audio; audioRecord is the per-part records as JSON text.
         */
        public static class DetailBean implements Serializable {
            private String audio;
            /**
             * Replacing this text through the setter does not recompute total, the times or
             * process; a caller has to set those too.
             */
            private String audioRecord;
            /**
             * An int that starts at 0 when absent.
             */
            private int total;
            private int actualTime;
            private int effectiveTime;
            /**
             * Per-audio progress, held apart from the DataBean's process.
             */
            private int process;
            /**
             * Has a setter but no getter here.
             */
            private String version;

            public String getAudio() {
                return audio;
            }

            public String getAudioRecord() {
                return audioRecord;
            }

            public void setAudioRecord(String audioRecord) {
                this.audioRecord = audioRecord;
            }

            public int getTotal() {
                return total;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getActualTime() {
                return actualTime;
            }

            public void setActualTime(int actualTime) {
                this.actualTime = actualTime;
            }

            public int getEffectiveTime() {
                return effectiveTime;
            }

            public void setEffectiveTime(int effectiveTime) {
                this.effectiveTime = effectiveTime;
            }

            public int getProcess() {
                return process;
            }

            public void setProcess(int process) {
                this.process = process;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }

        /**
         * The task itself, with red-dot and read state from RedDotBean.
         */
        public static class TaskBean extends RedDotBean implements Serializable {
            private String name;
            private String description;
            /**
             * Unlike the text start and end times in PointExchange, these are longs, and they sit
             * beside separate creation and end stamps.
             */
            private long startTime;
            private long endTime;
            private long createStamp;
            private long endStamp;
            /**
             * An int whose values are not checked here.
             */
            private int taskType;
            private int userCount;
            /**
             * The accessor is isIsRecommend, which keeps the field name after the is prefix.
             */
            private boolean isRecommend;
            /**
             * May be null or empty.
             */
            private List<AudiosBean> audios;

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public long getCreateStamp() {
                return createStamp;
            }

            public long getEndStamp() {
                return endStamp;
            }

            public int getTaskType() {
                return taskType;
            }

            public int getUserCount() {
                return userCount;
            }

            public boolean isIsRecommend() {
                return isRecommend;
            }

            public List<AudiosBean> getAudios() {
                return audios;
            }

            /**
             * An audio column of the task. parts is the JSON array of the chosen part ranks, count the
             * number of parts the column has.
             */
            public static class AudiosBean extends MaterialObj implements Serializable {
                /**
                 * Text; isAllParts trims it and parses it as an int, so " 5 " works but "5.0" or
                 * letters make isAllParts return false.
                 */
                private String count;
                /**
                 * Text that isAllParts reads with JSONArray; only the length of the array is used,
                 * not its values.
                 */
                private String parts;
                private String createTime;
                private String instruction;
                /**
                 * Per-column progress and times with their own setters, held apart from the
                 * DetailBean values.
                 */
                private int process;
                private int actualTime;
                private int effectiveTime;

                public String getCount() {
                    return count;
                }

                public void setCount(String count) {
                    this.count = count;
                }

                public String getParts() {
                    return parts;
                }

                public void setParts(String parts) {
                    this.parts = parts;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public String getInstruction() {
                    return instruction;
                }

                public void setInstruction(String instruction) {
                    this.instruction = instruction;
                }

                public int getProcess() {
                    return process;
                }

                public void setProcess(int process) {
                    this.process = process;
                }

                public int getActualTime() {
                    return actualTime;
                }

                public void setActualTime(int actualTime) {
                    this.actualTime = actualTime;
                }

                public int getEffectiveTime() {
                    return effectiveTime;
                }

                public void setEffectiveTime(int effectiveTime) {
                    this.effectiveTime = effectiveTime;
                }

                /**
                 * True when the task covers the whole column: no parts are listed, or at least as many as
                 * the column has. Unreadable parts or a missing count give false.
                 */
                public boolean isAllParts() {
                    // TextUtils.isEmpty also covers null, so a column with no parts text counts as
                    // whole.
                    if (TextUtils.isEmpty(parts)) {
                        return true;
                    }
                    try {
                        // Throws JSONException when the text is not a JSON array, for example an
                        // object or a bare number.
                        int chosen = new JSONArray(parts).length();
                        // chosen == 0 is tested first, so "[]" gives true without reading count.
                        // With parts "[1,2,3]": count "3" gives 3 >= 3, true; count "5" gives
                        // false; a null or empty count gives false.
                        return chosen == 0 || (!TextUtils.isEmpty(count) && chosen >= Integer.parseInt(count.trim()));
                    } catch (JSONException | NumberFormatException e) {
                        // A parse failure of either value is treated as a partial column.
                        return false;
                    }
                }
            }
        }
    }
}
