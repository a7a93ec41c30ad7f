/*
 * Holds one tour stop's data: image, optional media path, map coordinates, title, subtitle,
 * description, line count and two lists of ListItem entries. The public constructors all delegate
 * to the private one, which parses the web and phone link strings once into Vectors through
 * parseItems. After construction the fields are only read through getters.
 */
package com.syterix;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TourStop {

  private Image    image;
  private String   mediaPath;
  private String   description;
  private short    mapX = 0;
  private short    mapY = 0;
  private String   title;
  private String   subtitle;
  private Vector   webLinks;
  private Vector   phoneLinks;
  private byte     lineCount = 0;

  /**
   * Passes no media path and no link strings, so getWebLinks and getPhoneLinks both return null.
   */
  public TourStop(TourCanvas canvas,
                  Image      image,
                  int        mapX,
                  int        mapY,
                  String     title,
                  String     subtitle,
                  String     description,
                  int        lineCount ) {
    this(canvas, image, null, mapX, mapY, title, subtitle, description, lineCount, null, null);
  }

  public TourStop(TourCanvas canvas,
                  Image      image,
                  String     mediaPath,
                  int        mapX,
                  int        mapY,
                  String     title,
                  String     subtitle,
                  String     description,
                  int        lineCount,
                  String     webLinks) {
    this(canvas, image, mediaPath, mapX, mapY, title, subtitle, description, lineCount, webLinks, null);
  }

  public TourStop(TourCanvas canvas,
                  Image      image,
                  int        mapX,
                  int        mapY,
                  String     title,
                  String     subtitle,
                  String     description,
                  int        lineCount,
                  String     webLinks,
                  String     phoneLinks) {
    this(canvas, image, null, mapX, mapY, title, subtitle,
         description, lineCount, webLinks, phoneLinks);
  }

  private TourStop(TourCanvas canvas,
                  Image      image,
                  String     mediaPath,
                  int        mapX,
                  int        mapY,
                  String     title,
                  String     subtitle,
                  String     description,
                  int        lineCount,
                  String     webLinks,
                  String     phoneLinks) {

    this.image = image;
    this.mediaPath = mediaPath;
    this.mapX = (short)mapX;
    this.mapY = (short)mapY;
    this.description = description;
    this.title = title;
    this.subtitle = subtitle;
    // The byte cast wraps values above 127, e.g. 200 becomes -56.
    this.lineCount = (byte)lineCount;

    // Web entries display the key and carry the label; phone entries display the label and carry
    // the key.
    this.webLinks = parseItems(canvas, webLinks, true);
    this.phoneLinks = parseItems(canvas, phoneLinks, false);
  }

  /**
   * Parses a comma separated list of "key:label" entries.
   */
  private static Vector parseItems(final TourCanvas canvas,
                                  final String     list,
                                  final boolean    keyAsLabel) {
    // A null list yields null, while an empty string yields an empty Vector because the loop never
    // runs.
    if (list == null) {
      return null;
    }
    final Vector items = new Vector(3);
    final int length = list.length();
    int start = 0;
    String item, key, label;
    boolean done = false;
    int position = 0;
    boolean tooWide;
    final StringBuffer sb = new StringBuffer();

    while (!done && start < length) {
      // The comma scan starts one past start, so the first character of each item always belongs
      // to it.
      position = start + 1;

      while (position < length) {
        if (list.charAt(position) != ',') {
          position++;
        } else {
          break;
        }
      }

      // No comma left means this is the last item; with "a," the item is "a" and start reaches
      // length, so the loop ends.
      if (position >= length) {
        done = true;
        item = list.substring(start).trim();
      }
      else {
        item = list.substring(start, position).trim();
        start = position + 1;
      }

      // The colon must come after the first character; "tel" or ":x" uses the whole item as both
      // key and label.
      if ( (position = item.indexOf(':')) > 0) {
        key   = item.substring(0, position);
        label = item.substring(position + 1);
      }
      else {
        label = key = item;
      }

      sb.setLength(0);
      // For "123:Office", web gives text "123" and value "Office"; phone gives text "Office" and
      // value "123".
      if (keyAsLabel) {
        sb.append(key);
        item = label;
      }
      else {
        sb.append(label);
        item = key;
      }
      // Wide text gets ten trailing spaces and is flagged to scroll.
      if (tooWide = TourCanvas.isTooWide(sb.toString())) {
        sb.append("          ");
      }

      final ListItem entry = new ListItem(sb.toString(), item);
      entry.setNeedsScroll(tooWide);
      items.addElement(entry);
    }

    return items;
  }

  public final Image getImage() {
    return this.image;
  }

  public final String getMediaPath() {
    return this.mediaPath;
  }

  public final String getDescription() {
    return this.description;
  }

  public final int getMapX() {
    return this.mapX;
  }

  public final int getMapY() {
    return this.mapY;
  }

  public final int getLineCount() {
    return this.lineCount;
  }

  public final String getTitle() {
    return this.title;
  }

  public final String getSubtitle() {
    return this.subtitle;
  }

  public final Vector getWebLinks() {
    return this.webLinks;
  }

  public final Vector getPhoneLinks() {
    return this.phoneLinks;
  }
}
