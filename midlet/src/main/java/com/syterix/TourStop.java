package com.syterix;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TourStop {

  private Image    icon;
  private String   title;
  private String   description;
  private short    width = 0;
  private short    height = 0;
  private String   caption;
  private String   hint;
  private Vector   leftItems;
  private Vector   rightItems;
  private byte     kind = 0;

  public TourStop(TourCanvas canvas,
                  Image      icon,
                  int        width,
                  int        height,
                  String     caption,
                  String     hint,
                  String     description,
                  int        kind ) {
    this(canvas, icon, null, width, height, caption, hint, description, kind, null, null);
  }

  public TourStop(TourCanvas canvas,
                  Image      icon,
                  String     title,
                  int        width,
                  int        height,
                  String     caption,
                  String     hint,
                  String     description,
                  int        kind,
                  String     leftItems) {
    this(canvas, icon, title, width, height, caption, hint, description, kind, leftItems, null);
  }

  public TourStop(TourCanvas canvas,
                  Image      icon,
                  int        width,
                  int        height,
                  String     caption,
                  String     hint,
                  String     description,
                  int        kind,
                  String     leftItems,
                  String     rightItems) {
    this(canvas, icon, null, width, height, caption, hint,
         description, kind, leftItems, rightItems);
  }

  private TourStop(TourCanvas canvas,
                  Image      icon,
                  String     title,
                  int        width,
                  int        height,
                  String     caption,
                  String     hint,
                  String     description,
                  int        kind,
                  String     leftItems,
                  String     rightItems) {

    this.icon = icon;
    this.title = title;
    this.width = (short)width;
    this.height = (short)height;
    this.description = description;
    this.caption = caption;
    this.hint = hint;
    this.kind = (byte)kind;

    this.leftItems = parseItems(canvas, leftItems, true);
    this.rightItems = parseItems(canvas, rightItems, false);
  }

  /**
   * Parses a comma separated list of "key:label" entries.
   */
  private static Vector parseItems(final TourCanvas canvas,
                                  final String     list,
                                  final boolean    keyAsLabel) {
    if (list == null) {
      return null;
    }
    final Vector items = new Vector(3);
    final int length = list.length();
    int start = 0;
    String item, key, label;
    boolean done = false;
    int position = 0;
    boolean enabled;
    final StringBuffer sb = new StringBuffer();

    while (!done && start < length) {
      position = start + 1;

      while (position < length) {
        if (list.charAt(position) != ',') {
          position++;
        } else {
          break;
        }
      }

      if (position >= length) {
        done = true;
        item = list.substring(start).trim();
      }
      else {
        item = list.substring(start, position).trim();
        start = position + 1;
      }

      if ( (position = item.indexOf(':')) > 0) {
        key   = item.substring(0, position);
        label = item.substring(position + 1);
      }
      else {
        label = key = item;
      }

      sb.setLength(0);
      if (keyAsLabel) {
        sb.append(key);
        item = label;
      }
      else {
        sb.append(label);
        item = key;
      }
      if (enabled = TourCanvas.fitsWidth(sb.toString())) {
        sb.append("          ");
      }

      final ListItem entry = new ListItem(sb.toString(), item);
      entry.setNeedsScroll(enabled);
      items.addElement(entry);
    }

    return items;
  }

  public final Image getImage() {
    return this.icon;
  }

  public final String getMediaPath() {
    return this.title;
  }

  public final String getDescription() {
    return this.description;
  }

  public final int getMapX() {
    return this.width;
  }

  public final int getMapY() {
    return this.height;
  }

  public final int getLineCount() {
    return this.kind;
  }

  public final String getTitle() {
    return this.caption;
  }

  public final String getSubtitle() {
    return this.hint;
  }

  public final Vector getWebLinks() {
    return this.leftItems;
  }

  public final Vector getPhoneLinks() {
    return this.rightItems;
  }
}
