/*
 * Keeps the display state of one tagged bubble. The hide factory sets only the tag, which leaves
 * text null and showRedPoint false. The show factory fills all three fields. Both constructors are
 * private, so callers start from these factories and can change fields through the setters
 * afterwards.
 */
package com.zendemex.module.model.bridge;

public class BridgeHomeBubbleBean {
    private String tag;
    private String text;
    private boolean showRedPoint;

    /**
     * Returns a bean that carries only the tag, so getText gives null and isShowRedPoint gives
     * false.
     */
    public static BridgeHomeBubbleBean hide(String tag) {
        return new BridgeHomeBubbleBean(tag);
    }

    public static BridgeHomeBubbleBean show(String tag, String text, boolean showRedPoint) {
        return new BridgeHomeBubbleBean(tag, text, showRedPoint);
    }

    private BridgeHomeBubbleBean(String tag) {
        this.tag = tag;
    }

    private BridgeHomeBubbleBean(String tag, String text, boolean showRedPoint) {
        this.tag = tag;
        this.text = text;
        this.showRedPoint = showRedPoint;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }
}
