/*
 * Mutable holder for four integer insets (left, top, right and bottom), with a getter and setter
 * for each. The no-argument constructor leaves all four at zero, and the other constructor takes
 * them in left, top, right, bottom order.
 */
package com.talbemex.hyuvms.ui.component;

public class Margins {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Margins() {
    }

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
