// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, support-library ViewPager),
// which Maven Central does not serve: the mark drawn under the selected title, moved with the
// pages.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPositionDataProvide(List<PositionData> dataList);
}
