/*
 * Pages through a paper's questions, with one PaperQuestionFragment per question, each built with
 * the shared fragmentMode. notifyDataSetChanged, destroyItem and getItemPosition work together so
 * that a data refresh rebuilds every page. The count is cached, existing pages answer
 * POSITION_NONE, and pages dropped during the refresh are removed from the FragmentManager instead
 * of being kept for reuse. setPrimaryItem keeps currentFragment pointing at the visible page.
 */
package com.ixletia.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ixletia.bean.PaperObj;
import com.ixletia.ui.view.main.PaperQuestionFragment;

import greendao.robot.PaperQuestion;

public class PaperPagerAdapter extends FragmentPagerAdapter {

    PaperObj paper;
    int fragmentMode;
    public PaperQuestionFragment currentFragment;

    private FragmentManager fragmentManager;

    public PaperPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public void setPaper(PaperObj paper) {
        this.paper = paper;
    }

    public void setFragmentMode(int fragmentMode) {
        this.fragmentMode = fragmentMode;
    }

    public PaperObj getPaper() {
        return paper;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a fragment with a null question when the paper or its question list is missing
        // or empty. Positions past the end use the last question, e.g. position 5 with 3 questions
        // shows question index 2.
        return PaperQuestionFragment.newInstance(paper == null || paper.getQuestions() == null ||
                        paper.getQuestions().size() == 0 ?
                        null : position >= paper.getQuestions().size() ?
                        paper.getQuestions().get(paper.getQuestions().size() -1) :
                        paper.getQuestions().get(position), fragmentMode);
    }

    /**
     * Uses the same clamping as getItem, so the question returned matches the page built for that
     * position.
     */
    public PaperQuestion getQuestion(int position) {
        return paper == null || paper.getQuestions() == null ||
                paper.getQuestions().size() == 0 ?
                null : position >= paper.getQuestions().size() ?
                paper.getQuestions().get(paper.getQuestions().size() -1) :
                paper.getQuestions().get(position);
    }

    @Override
    public int getCount() {
        if (paper != null && paper.getQuestions() != null)
            return paper.getQuestions().size();
        return 0;
    }

    private int cachedCount = 0;
    /**
     * True during notifyDataSetChanged, so the pages it drops are removed rather than detached
     * and are not reattached by tag.
     */
    private boolean dataChanging;

    @Override
    public void notifyDataSetChanged() {
        // The count is taken before the ViewPager re-queries its pages, e.g. with 4 questions the
        // next 4 getItemPosition calls return POSITION_NONE.
        cachedCount = getCount();
        dataChanging = true;
        super.notifyDataSetChanged();
        dataChanging = false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (dataChanging) {
            // Committed immediately so the fragment is gone before the ViewPager instantiates the
            // replacement page under the same tag.
            fragmentManager.beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
            return;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        //数据刷新后，让已有的页面全部重新创建
        if (cachedCount > 0) {
            cachedCount--;
            return POSITION_NONE;
        }
        // Once the cached count is used up, the default answer keeps pages in place.
        return super.getItemPosition(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (PaperQuestionFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
