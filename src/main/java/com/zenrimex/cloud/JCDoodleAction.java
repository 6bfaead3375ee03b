/*
 * Holds one doodle action, such as a stroke or a placed sticker, exposed only through getters and
 * built only through its Builder because the constructor is private. The builder starts with an
 * action type and an empty point list, setters chain by returning the builder, and build copies
 * every field into a new action. Fields a caller does not set keep defaults: 0 for page, color,
 * stroke width and sticker numbers, null for the strings.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import java.util.ArrayList;
import java.util.List;

/**
 * 单次涂鸦操作
 */

public class JCDoodleAction {
    private String userId;//该次action对应的用户id
    private int actionType; //该次action的类型
    private int pageId; //操作所在的页面
    private int paintColor; //画笔的颜色
    private float paintStrokeWidth; //画笔的宽度
    /**
     * Each inner list is one point as three strings in the order draw type, x, y.
     */
    private List<List<String>> intervalPointList; //一次action的点集合

    private String stickerUnicode;//贴纸的unicode
    private String stickerName;//贴纸的名称
    private float stickerX;//贴纸的x轴
    private float stickerY;// 贴纸的y轴
    private float stickerWidth; //贴纸在屏幕上的宽度
    private float stickerHeight;//贴纸在屏幕上的高度
    private int stickerRotate; // 贴纸被旋转的角度

    private String userDefine;//扩展字段
    /**
     * 从builder中获取值
     */
    private JCDoodleAction(Builder builder) {
        InstallDex.stub();
        // Fields are copied one by one; the point list is the builder's own object, not a copy, so
        // points added to the builder after build also show in the built action and in any other
        // action built from it.
        actionType = builder.actionType;
        userId = builder.userId;
        pageId = builder.pageId;
        paintColor = builder.paintColor;
        paintStrokeWidth = builder.paintStrokeWidth;
        intervalPointList = builder.intervalPointList;

        stickerUnicode = builder.stickerUnicode;
        stickerName = builder.stickerName;
        stickerX = builder.stickerX;
        stickerY = builder.stickerY;
        stickerWidth = builder.stickerWidth;
        stickerHeight = builder.stickerHeight;
        stickerRotate = builder.stickerRotate;

        userDefine = builder.userDefine;
    }

    public String getUserId() {
        return userId;
    }

    public int getActionType() {
        return actionType;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this action.
     */
    public List<List<String>> getIntervalPointList() {
        return intervalPointList;
    }

    public String getStickerUnicode() {
        return stickerUnicode;
    }

    public String getStickerName() {
        return stickerName;
    }

    public float getStickerX() {
        return stickerX;
    }

    public float getStickerY() {
        return stickerY;
    }

    public float getStickerWidth() {
        return stickerWidth;
    }

    public float getStickerHeight() {
        return stickerHeight;
    }

    public int getStickerRotate() {
        return stickerRotate;
    }

    public String getUserDefine() {
        return userDefine;
    }

    /**
     * 构造类
     */
    public static final class Builder {
        private String userId;               //该次action对应的用户id
        private int actionType;              //该次action的类型
        private int pageId = 0;              //操作所在的页面
        private int paintColor = 0;          //画笔的颜色
        private float paintStrokeWidth = 0;  //画笔的宽度
        private List<List<String>> intervalPointList;     //一次action的点集合

        private String stickerUnicode;      //贴纸的unicode
        private String stickerName;         //贴纸的名称
        private float stickerX;             //贴纸的x轴
        private float stickerY;             //贴纸的y轴
        private float stickerWidth;         //贴纸在屏幕上的宽度
        private float stickerHeight;        //贴纸在屏幕上的高度
        private int stickerRotate;          //贴纸被旋转的角度

        private String userDefine;          //扩展字段
        /**
         * The action type is fixed here and has no setter, so each builder yields one type; the
         * point list is created here so addActionPoint never sees null.
         */
        public Builder(int actionType) {
            InstallDex.stub();
            this.actionType = actionType;
            intervalPointList = new ArrayList<>();
        }

        public JCDoodleAction.Builder userId(String userId){
            this.userId = userId;
            return this;
        }

        public JCDoodleAction.Builder pageId(int pageId){
            this.pageId = pageId;
            return this;
        }

        public JCDoodleAction.Builder paintColor(int paintColor){
            this.paintColor = paintColor;
            return this;
        }

        public JCDoodleAction.Builder paintStrokeWidth(float paintStrokeWidth){
            this.paintStrokeWidth = paintStrokeWidth;
            return this;
        }

        /**
         * Numbers are turned into text with String.valueOf; for example drawType 1 at x 10.5 and y
         * 20 is stored as "1", "10.5", "20.0".
         */
        public JCDoodleAction.Builder addActionPoint(int drawType, float pointX, float pointY){
            List<String> point = new ArrayList<String>();
            point.add(String.valueOf(drawType));
            point.add(String.valueOf(pointX));
            point.add(String.valueOf(pointY));
            intervalPointList.add(point);
            return this;
        }

        /**
         * Package-private variant taking points already as text; values are stored as given,
         * unchecked, in the same draw type, x, y order.
         */
        Builder addActionPoint(String drawType, String pointX, String pointY){
            List<String> point = new ArrayList<String>();
            point.add(drawType);
            point.add(pointX);
            point.add(pointY);
            intervalPointList.add(point);
            return this;
        }

        public JCDoodleAction.Builder stickerUnicode(String stickerUnicode){
            this.stickerUnicode = stickerUnicode;
            return this;
        }

        public JCDoodleAction.Builder stickerName(String stickerName){
            this.stickerName = stickerName;
            return this;
        }

        /**
         * Sticker fields are plain values with no range checks; the rotation is an int angle, 0
         * when not set.
         */
        public JCDoodleAction.Builder stickerX(float stickerX){
            this.stickerX = stickerX;
            return this;
        }

        public JCDoodleAction.Builder stickerY(float stickerY){
            this.stickerY = stickerY;
            return this;
        }

        public JCDoodleAction.Builder stickerWidth(float stickerWidth){
            this.stickerWidth = stickerWidth;
            return this;
        }

        public JCDoodleAction.Builder stickerHeight(float stickerHeight){
            this.stickerHeight = stickerHeight;
            return this;
        }

        public JCDoodleAction.Builder stickerRotate(int stickerRotate){
            this.stickerRotate = stickerRotate;
            return this;
        }

        public JCDoodleAction.Builder userDefine(String userDefine){
            this.userDefine = userDefine;
            return this;
        }

        /**
         * Each call makes a new action but shares the point list as described in the constructor,
         * so a builder reused for a second action carries over the first one's points.
         */
        public JCDoodleAction build() {
            return new JCDoodleAction(this);
        }
    }
}
