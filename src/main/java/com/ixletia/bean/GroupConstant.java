package com.ixletia.bean;

/**
 * Short event type codes; threeOne is "31". Interface fields are implicitly public static final,
 * so groupForum and partyTeam are constants like the rest even without those modifiers.
 */
public interface GroupConstant {
    /*
     * 小组事件静态变量
     */
    /* 小组活动 GA(系统事件)*/
    public static final String groupActivity = "GA";
    /* 组织会议(默认会议CM) */
    public static final String committeeMeeting = "CM";
    /* 讨论课(默认会议RT) */
    public static final String recommendRead = "RT";
    /* 党课(默认会议LE) */
    public static final String learningExperience = "LE";

    /* 日常活动(系统事件) */
    public static final String dailyActivity = "DA";
    /* 生活会(默认会议LM) */
    public static final String lifeMeeting = "LM";
    /* 三会一课事件 */
    public static final String threeOne = "31";
    /* 议题实地议事(默认会议GM) */
    public static final String groupMeeting = "GM";
    /* 小组统计 GS  (系统事件)*/
    public static final String groupStatistics = "GS";
    /* 党小组标签 LA (系统事件)*/
    public static final String groupLabel = "LA";
    /* 小组投票GV  （默认讨论)*/
    public static final String groupVote = "GV";
    /* 月度党费缴纳统计 PP (系统事件)*/
    public static final String partyPay = "PP";
    /* 党员投票 PV (系统事件)*/
    public static final String partyVoted = "PV";
    /* 论坛讨论GF(默认讨论) */
    public static String groupForum = "GF";
    /* 党支部工作确认PT(系统事件) */
    public static String partyTeam = "PT";

}
