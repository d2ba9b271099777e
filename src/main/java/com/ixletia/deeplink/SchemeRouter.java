/*
 * Turns a deep-link Intent into an activity launch. routeIntent accepts only URIs whose authority
 * is "action" and passes their target and data query parameters to routeTarget. routeTarget maps
 * each known target name to one open method. That method parses the JSON payload, with org.json or
 * the shared Gson instance, into extras on one prepared Intent and starts the matching screen. A
 * true result only means the target was recognised, not that the launch succeeded.
 */
package com.ixletia.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.LimitedPoint;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.Questionnaire;
import com.ixletia.bean.TipsBookRecommend;
import com.ixletia.bean.TipsExperience;
import com.ixletia.bean.TipsPointExchange;
import com.ixletia.bean.Vote;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.view.main.PartyDuesTipActivity;
import com.ixletia.ui.view.main.PushNewsWebActivity;
import com.ixletia.ui.view.tipsBox.TipsBookRecommendActivity;
import com.ixletia.ui.view.tipsBox.TipsContestActivity;
import com.ixletia.ui.view.tipsBox.TipsExamActivity;
import com.ixletia.ui.view.tipsBox.TipsExperienceActivity;
import com.ixletia.ui.view.tipsBox.TipsLimitedPointActivity;
import com.ixletia.ui.view.tipsBox.TipsMissionActivity;
import com.ixletia.ui.view.tipsBox.TipsPointExchangeActivity;
import com.ixletia.ui.view.tipsBox.TipsQuestionnaireActivity;
import com.ixletia.ui.view.tipsBox.TipsVoteActivity;
import com.ixletia.ui.view.unionPay.PartyMoneyTipActivity;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import utils.CommonUtil;

/**
 * 根据Uri中的target字段参数做路由
 */
public class SchemeRouter {

    public static boolean routeIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String action = uri.getAuthority();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "action":
                return routeTarget(context, uri.getQueryParameter("target"),
                        uri.getQueryParameter("data"));

            default:
                return false;
        }
    }

    /**
     * Can also be called directly with a target and data that did not come from a URI. Returns
     * false only for an empty or unknown target. Every recognised target returns true even if
     * parsing fails or the open method swallows an error, so callers cannot tell a failed launch
     * from a successful one.
     */
    public static boolean routeTarget(Context context, String target, String data) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            // getQueryParameter has already decoded the value once when the call comes from
            // routeIntent. Decoding again here also accepts percent-encoded data passed straight
            // to routeTarget.
            data = Uri.decode(data);
        }
        Intent intent = new Intent();
        // Needed because the context may be an application or service context, and starting an
        // activity from those requires a new task. The same intent is then filled in by whichever
        // open method runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (target) {
            case "article":
                openArticle(context, data, intent);
                return true;
            case "exams":
                // The target is passed on as the action_target extra, which is the only thing that
                // distinguishes "exams" from "prectices"; both land here.
                openPaper(context, data, intent, target);
                return true;
            case "contest":
                openContest(context, data, intent);
                return true;
            case "task":
                // "task", "period_task" and "audio_task" all open the mission screen and differ
                // only in the action_mission_target extra.
                openMission(context, data, intent, target);
                return true;
            case "news":
            case "latestnews":
                // "news" and "latestnews" are handled identically. isNews selects action type 2,
                // the news title and the "news" red-dot category, while "notice" gets type 3 and
                // "notices".
                openNews(context, data, intent, true);
                return true;
            case "notice":
                openNews(context, data, intent, false);
                return true;
            case "party_fee":
                openPartyFee(context, data, intent);
                return true;
            case "partyMoney":
                openPartyMoney(context,data,intent);
                return true;
            case "limit_point":
                openLimitedPoint(context,data,intent);
                return true;
            case "experience":
                openExperience(context,data,intent);
                return true;
            case "exchange":
                openPointExchange(context,data,intent);
                return true;
            case "vote":
                openVote(context,data,intent);
                return true;
            case "questionaire":
                openQuestionnaire(context,data,intent);
                return true;
            case "book_recommend":
                openBookRecommend(context,data,intent);
                return true;
            case "prectices":
                openPaper(context,data,intent,target);
                return true;
            case "period_task":
                openMission(context,data,intent,target);
                return true;
            case "audio_task":
                openMission(context,data,intent,target);
                return true;
            default:
                return false;
        }
    }

    private static void openPartyFee(Context context, String data, Intent intent) {
        try {
            // A malformed or null payload throws here and the catch-all below swallows it, so no
            // screen opens. A missing note key yields an empty string.
            JSONObject obj = new JSONObject(data);
            String feeNote = obj.optString("note", "");
            intent.setClass(context, PartyDuesTipActivity.class);
            intent.putExtra("tag_party_fee", feeNote);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void openPartyMoney(Context context, String data, Intent intent) {
        try {
            JSONObject obj = new JSONObject(data);
            String partyMoneyNote = obj.optString("note", "");
            // Unlike the party-fee screen, both note and title are passed, each defaulting to an
            // empty string.
            String partyMoneyTitle = obj.optString("title","");
            intent.setClass(context, PartyMoneyTipActivity.class);
            intent.putExtra("tag_party_money_note", partyMoneyNote);
            intent.putExtra("tag_party_money_title", partyMoneyTitle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void openNews(Context context, String data, Intent intent, boolean isNews) {
        try {
            JSONObject obj = new JSONObject(data);
            NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean news = new NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean();
            news.setId(obj.optString("id", ""));
            news.setStaticUrl(obj.optString("file", ""));
            news.setUpdateTime(obj.optString("updateTime", ""));
            intent.setClass(context, PushNewsWebActivity.class);
            intent.putExtra("action_type", isNews ? 2 : 3);
            intent.putExtra("action_share", false);
            intent.putExtra("action_url", news.getStaticUrl());
            // The payload's title wins. Without one, the title is the localized news or notice
            // label, chosen by isNews.
            intent.putExtra("action_title", obj.optString("title", isNews ?
                    context.getString(R.string.main_dynamic_news) : context.getString(R.string.main_dynamic_notice)));
            intent.putExtra("data_dynamic", news);
            intent.putExtra("is_push_source", true);
            context.startActivity(intent);
            // Runs only after startActivity returns, so the item is marked read by its update
            // time, id and category only when the launch did not throw.
            RedDotOpenHelper helper = new RedDotOpenHelper();
            helper.readRedDot(news.getUpdateTime(), news.getId(), isNews ? "news" : "notices");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openArticle(Context context, String data, Intent intent) {
        try {
            JSONObject obj = new JSONObject(data);
            ArticleObj article = new ArticleObj();
            article.setId(obj.optString("id", ""));
            article.setFile(obj.optString("file", ""));
            String rootName = obj.optString("categoryName", "");
            String groupName = obj.optString("categoryGroupName", "");
            StringBuilder name = new StringBuilder();
            // The display name joins group and category. Both present gives "Group>Root", only a
            // group gives "Group>" with the separator kept, and only a category gives "Root".
            // Neither present falls back to the generic article label.
            if (TextUtils.isEmpty(groupName) && TextUtils.isEmpty(rootName)) {
                name.append(CommonUtil.getAppString(R.string.main_page_read_record_type_article));
            } else {
                if (!TextUtils.isEmpty(groupName)) {
                    name.append(groupName).append(">");
                }
                if (!TextUtils.isEmpty(rootName)) {
                    name.append(rootName);
                }
            }
            article.setName(name.toString());
            intent.setClass(context, PushNewsWebActivity.class);
            intent.putExtra("action_type", 1);
            intent.putExtra("action_share", false);
            intent.putExtra("action_url", article.getFile());
            // runningTitle is never set in this method, so unless ArticleObj fills it itself, the
            // title shown is the name built above.
            intent.putExtra("action_title", TextUtils.isEmpty(article.getRunningTitle()) ?
                    article.getName() : article.getRunningTitle());
            intent.putExtra("action_article", article);
            intent.putExtra("is_push_source", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openPaper(Context context, String data, Intent intent, String target) {
        try {
            // Only JsonSyntaxException is caught, so any other failure, including one from
            // startActivity, propagates out of routeTarget. A null or empty payload makes Gson
            // return null, and that null paper is still put as the extra.
            PaperObj paper = VolleyManager.sGson.fromJson(data, PaperObj.class);
            intent.setClass(context, TipsExamActivity.class);
            intent.putExtra("action_paper", paper);
            intent.putExtra("action_target", target);
            context.startActivity(intent);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private static void openContest(Context context, String data, Intent intent) {
        try {
            // Parsed the same way as papers, with the same narrow catch, but no target extra is
            // added.
            ExamContest paper = VolleyManager.sGson.fromJson(data, ExamContest.class);
            intent.setClass(context, TipsContestActivity.class);
            intent.putExtra("action_contest", paper);
            context.startActivity(intent);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private static void openMission(Context context, String data, Intent intent, String target) {
        try {
            MissionInfo mission = VolleyManager.sGson.fromJson(data, MissionInfo.class);
            intent.setClass(context, TipsMissionActivity.class);
            intent.putExtra("action_mission_info", mission);
            intent.putExtra("action_mission_target", target);
            context.startActivity(intent);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private static void openLimitedPoint(Context context, String data, Intent intent) {
        try {
            // This method and the three Gson-based ones after it catch any Exception, so a failed
            // launch never propagates out of them. openPaper, openContest, openMission and
            // openBookRecommend catch only JsonSyntaxException.
            LimitedPoint limitedPoint = VolleyManager.sGson.fromJson(data,LimitedPoint.class);
            intent.setClass(context,TipsLimitedPointActivity.class);
            intent.putExtra("extra_tips_limited_point",limitedPoint);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void openExperience(Context context, String data, Intent intent) {
        try {
            TipsExperience experience = VolleyManager.sGson.fromJson(data,TipsExperience.class);
            intent.setClass(context,TipsExperienceActivity.class);
            intent.putExtra("extra_tips_experience",experience);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void openPointExchange(Context context, String data, Intent intent) {
        try {
            TipsPointExchange pointExchange = VolleyManager.sGson.fromJson(data,TipsPointExchange.class);
            intent.setClass(context,TipsPointExchangeActivity.class);
            intent.putExtra("extra_tips_point_exchange",pointExchange);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void openVote(Context context, String data, Intent intent) {
        try {
            Vote vote = VolleyManager.sGson.fromJson(data,Vote.class);
            intent.setClass(context,TipsVoteActivity.class);
            intent.putExtra("extra_vote_push",vote);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void openQuestionnaire(Context context, String data, Intent intent) {
        try {
            Questionnaire questionnaire = VolleyManager.sGson.fromJson(data,Questionnaire.class);
            intent.setClass(context,TipsQuestionnaireActivity.class);
            intent.putExtra("extra_tips_questionnaire",questionnaire);
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void openBookRecommend(Context context, String data, Intent intent) {
        try {
            TipsBookRecommend bookRecommend = VolleyManager.sGson.fromJson(data,TipsBookRecommend.class);
            intent.setClass(context, TipsBookRecommendActivity.class);
            // This extra reuses the action_mission_info key that openMission uses for a
            // MissionInfo, so the receiving screen reads the recommendation under that name. Only
            // JsonSyntaxException is caught.
            intent.putExtra("action_mission_info", bookRecommend);
            context.startActivity(intent);
        }catch (JsonSyntaxException e) {
            e.printStackTrace();
        }



    }


}
