/*
 * Immutable holder for one item's display data: a name, two text lines, an x/y position and a stop
 * index, all set once by the constructor and read back through getters, with no setters.
 */
package com.syterix;

public final class ItemInfo {

    private byte   targetState;
    private String line1;
    private byte   stopIndex;
    private String line2;
    private String name;
    private int x;
    private int y;

    public ItemInfo(String name, String line1, String line2, int x, int y, byte stopIndex, byte targetState) 
    {
        this.line1 = line1;
        this.name = name;
        this.line2 = line2;
        this.x = x;
        this.y = y;
        this.stopIndex = stopIndex;
        // the passed target state is ignored
        this.targetState = 0;
    }



    public final String getName() {
        return this.name;
    }

    public final byte getStopIndex() {
        return this.stopIndex;
    }



    public final String getLine2() {
        return this.line2;
    }



    /**
     * Always returns 0, since the constructor stores 0 and nothing else writes the field.
     */
    public final byte getTargetState() {
        return this.targetState;
    }


    public final String getLine1() {
        return this.line1;
    }


    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }
}
