/*
 * Plain holder that pairs a value with a position, a selection flag, an offset and a scale.
 */
package cn.at.ma.atclass;

final class ItemInfo {
    Object value;
    int position;
    boolean selected;
    float offset;
    float scale;
}
