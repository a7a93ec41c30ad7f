package com.syterix;

public final class ItemInfo {

    private byte   flags;
    private String title;
    private byte   kind;
    private String label;
    private String path;
    private int width;
    private int height;

    public ItemInfo(String path, String title, String label, int width, int height, byte kind, byte flags) 
    {
        this.title = title;
        this.path = path;
        this.label = label;
        this.width = width;
        this.height = height;
        this.kind = kind;
        // the passed flags are ignored
        this.flags = (byte) 0;
    }



    public final String getPath() {
        return this.path;
    }

    public final byte getKind() {
        return this.kind;
    }



    public final String getLabel() {
        return this.label;
    }



    public final byte getFlags() {
        return this.flags;
    }


    public final String getTitle() {
        return this.title;
    }


    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
