package com.renleno.shadowhelper;

/**
 * The shadow a view gets from ShadowViewHelper: its colour, blur radius and offset, in pixels.
 */
public class ShadowProperty {
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    int getShadowColor() {
        return shadowColor;
    }

    int getShadowRadius() {
        return shadowRadius;
    }

    int getShadowDx() {
        return shadowDx;
    }

    int getShadowDy() {
        return shadowDy;
    }

    /**
     * Room the shadow needs on each side of the shape: the blur plus the larger offset.
     */
    int getShadowOffset() {
        return shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
    }
}
