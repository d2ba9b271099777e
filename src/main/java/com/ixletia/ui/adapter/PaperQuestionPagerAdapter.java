/*
 * Pages through a list of PaperQuestion entries, one PaperQuestionFragment per page. getItem and
 * getQuestion map a position to a question, clamping to the last one. notifyDataSetChanged and
 * getItemPosition work together with getItemId so that existing pages are dropped and rebuilt
 * under new ids after a data change, rather than the cached fragments being reused.
 */
package com.ixletia.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.ixletia.ui.view.main.PaperQuestionFragment;

import greendao.robot.PaperQuestion;

import java.util.List;

@SuppressWarnings("ALL")
public class PaperQuestionPagerAdapter extends FragmentPagerAdapter {

  List<PaperQuestion> questions;

  public void setQuestions(List<PaperQuestion> questions) {
    this.questions = questions;
  }

  /**
   * Set to the page count by notifyDataSetChanged and counted down once for each existing page the
   * pager asks about.
   */
  private int pendingRefreshCount = 0;

  /**
   * Bumped when a data change finds pages already built, so that their replacements get new ids
   * and fragment tags.
   */
  private long generation = 0;

  public PaperQuestionPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    // A null or empty list gives a fragment with no question, and a position at or past the end
    // gets the last question: with 3 questions, position 5 gets questions.get(2).
    return PaperQuestionFragment.newInstance((questions == null || questions.size() == 0) ? null :
            position >= questions.size() ? questions.get(questions.size() - 1) : questions.get(position), 0);
  }

  /**
   * Uses the same selection rule as getItem, so it returns the question that a page at this
   * position would show.
   */
  public PaperQuestion getQuestion(int position) {
    PaperQuestion question = (questions == null || questions.size() == 0) ? null :
            position >= questions.size() ? questions.get(questions.size() - 1) : questions.get(position);
    return question;
  }

  @Override
  public int getCount() {
    return questions == null ? 0 : questions.size();
  }


  @Override
  public void notifyDataSetChanged() {
    // Must be set before the super call, because the super call makes the pager query
    // getItemPosition for each existing page.
    pendingRefreshCount = getCount();
    super.notifyDataSetChanged();
  }

  @Override
  public long getItemId(int position) {
    // The generation goes in the high 32 bits and the position in the low ones: generation 1 at
    // position 3 gives 4294967299. The superclass names cached fragments by this id, so a new
    // generation stops old fragments from being reused.
    return (generation << 32) + position;
  }

  // Forces the current pages to be recreated after a data change
  @Override
  public int getItemPosition(Object object) {
    // With 4 questions the first query sees 4 == getCount, bumps the generation, and drops to 3.
    // Later queries only count down, each returning POSITION_NONE, until the counter reaches 0 and
    // the default applies again.
    if (pendingRefreshCount > 0) {
      if (pendingRefreshCount == getCount()) {
        generation++;
      }
      pendingRefreshCount--;
      return PagerAdapter.POSITION_NONE;
    }
    return super.getItemPosition(object);
  }


}
