// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The indicator view of CommonNavigator, drawn over the titles.
 */
public interface IPagerIndicator {
    void onPageSelected(int position);

    // 每个标题的位置, 标题布局后给出
    void onPositionDataProvide(List<PositionData> dataList);
}
