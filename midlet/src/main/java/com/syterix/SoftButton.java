package com.syterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Defines a UI item.
 *
 */
public class SoftButton {

  private int         anchor;       // the anchor type
  private Image       image;        // the icon image
  private String      text;         // the displayed text for a label widget
  private short       x;            // x position
  private short       y;            // y position
  private short       firstLabelX;  // internal transparent label primary color x position
  private short       firstLabelY;  // internal transparent label primary color y position
  private short       secondLabelX; // internal transparent label secondary color x position
  private short       secondLabelY; // internal transparent label secondary color y position
  private int         labelAnchor;
  private String      label;
  private Font        labelFont;
  private int         firstLabelColor;
  private int         secondLabelColor;
  /**
   * Used only for text widgets; image labels use their own two colors.
   */
  private int         textColor = 0x9D7457;
  private boolean     visible;
  private boolean     enabled;
  protected ResultListener listener;
  private int         id;
  private WidgetType  type;
  protected HitBox    bounds;

  /**
   * Defines a new widget.
   * @param x the x coordinate of the widget anchor.
   * @param y the y coordinate of the widget anchor
   * @param anchor the widget anchor.
   * @param type the widget type.
   * @param image the (optional) widget icon.
   * @param text not stored; the widget text is always cleared.
   * @param font the (optional) widget text font.
   * @param id the widget id.
   * @param listener the listener to process widget press.
   */
  public SoftButton(final int x,
                final int y,
                final int anchor,
                final WidgetType type,
                final Image image,
                final String text,
                final Font font,
                final int id,
                final ResultListener listener) {
     // Positions are stored as shorts, so values outside -32768..32767 wrap.
     try {
       this.x = (short)x;
       this.y = (short)y;
       this.type = type;
       this.anchor = anchor;
       this.text = null;
       this.id = id;
       this.listener = listener;
       // Image widgets take their bounds from the image. A null image leaves bounds null until
       // setImage gets a real one.
       if (this.type == WidgetType.IMAGE) {
         setImage(image);
       }
       else {
         // text was cleared just above, so every non-image type ends in this exception; only
         // WidgetType.IMAGE widgets can be built.
         if (this.text == null) {
           throw new Exception(new StringBuffer("text is null for type:").
               append(this.type.toString()).toString());
         }
         this.bounds =
           new HitBox(this.x, this.y, (short)font.stringWidth(this.text),
             (short)font.getHeight(), anchor, font.getBaselinePosition());
       }
       this.visible = true;
       this.enabled = true;
     }
     catch (final Throwable thr) {
       // Rethrows the original Throwable unchanged, checked or not, rather than wrapping it.
       throw convertException(thr);
     }
   }

  /**
   * Bounds are rebuilt from the current x and y; a null image keeps the old bounds.
   */
  protected final void setImage(final Image image) {
    this.image = image;
    if (this.image != null) {
      this.bounds = new HitBox(this.x, this.y, (short)this.image.getWidth(),
            (short)this.image.getHeight(), this.anchor, 0);
    }
  }

  /**
    * Paints the above widget.
    * @param graphics the screen graphics.
    */
   public final void draw(final Graphics graphics)  {
     // A hidden or disabled widget draws nothing.
     if (visible && enabled) {
       if (type == WidgetType.IMAGE) {
         graphics.drawImage(image, x, y, anchor);
         if (label != null) {
           final Font prevFont = graphics.getFont();
           final int prevColor = graphics.getColor();
           // The label is drawn twice, black then white at the two offsets. The previous font and
           // color are restored so the caller's Graphics state is unchanged.
           graphics.setFont(labelFont);
           graphics.setColor(firstLabelColor);
           graphics.drawString(label, firstLabelX, firstLabelY, labelAnchor);
           graphics.setColor(secondLabelColor);
           graphics.drawString(label, secondLabelX, secondLabelY, labelAnchor);
           graphics.setFont(prevFont);
           graphics.setColor(prevColor);
         }
       }
       else {
         final int c = graphics.getColor();
         graphics.setColor(textColor);
         graphics.drawString(text, x, y, anchor);
         graphics.setColor(c);
       }
     }
  }

  /**
   * Test whether this widget contains given coordinates.
   * @param x the input x absolute position.
   * @param y the input y absolute position.
   * @return true if widget contains given position, false otherwise.
   */
  public final boolean contains(final int x, final int y) {
    // Hidden or disabled widgets never hit; bounds must be set, or this throws.
    return this.visible && this.enabled && this.bounds.contains(x, y);
  }

  /**
   * Sends a notification to the result listener, if any.
   */
  public final void fire() {
    if (listener != null) {
      listener.onResult(this);
    }
  }

  /**
    * Updates the widget anchor position.
    * @param x widget x anchor position.
    * @param y widget y anchor position.
    * @return this instance.
    */
   public final SoftButton setPosition(final int x, final int y) {
     // Only the draw position changes; the hit box moves only when setImage is called afterwards.
     this.x = (short)x;
     this.y = (short)y;
     return this;
   }

   /**
    * Returns this widget y position.
    * @return the widget y position.
    */
   public final int getY() {
     return this.y;
   }

   /**
    * Updates the widget label attributes.
    * @param firstX the label first color x anchor position.
    * @param firstY the label first color y anchor position.
    * @param secondX the label second color x anchor position.
    * @param secondY the label second color x anchor position.
    * @param anchor the label anchor.
    * @param label the label text.
    * @param font the label font.
    * @param first ignored; the first color is always black.
    * @param second ignored; the second color is always white.
    * @return this instance.
    */
   public final SoftButton setLabel(final int firstX,
                                final int firstY,
                                final int secondX,
                                final int secondY,
                                final int anchor,
                                final String label,
                                final Font font,
                                final int first,
                                final int second) {
     this.firstLabelX = (short)firstX;
     this.firstLabelY = (short)firstY;
     this.secondLabelX = (short)secondX;
     this.secondLabelY = (short)secondY;
     this.labelAnchor = anchor;
     this.label = label;
     // The first and second color arguments are ignored; these two colors are always used.
     this.firstLabelColor = 0x000000;
     this.secondLabelColor = 0xFFFFFF;
     this.labelFont = font;
     return this;
   }

   /**
    * Returns this widget id.
    * @return the widget id.
    */
   public final int getAction() {
     return this.id;
   }

   /**
    * Returns this widget image.
    * @return the widget image.
    */
   public final Image getImage() {
     return this.image;
   }

   /**
    * Sets true to show this widget.
    * @param v true to show, false otherwise.
    * @return this instance.
    */
   public final SoftButton setVisible(final boolean v) {
     this.visible = v;
     return this;
   }

   /**
    * Sets true to enable this widget, disables it otherwise.
    * A disabled widget is temporarily no longer visible nor active.
    * @param v true to enable, false to disable it.
    * @return this instance.
    */
   public final SoftButton setEnabled(final boolean v) {
     this.enabled = v;
     return this;
   }

   /**
    * Resets internal fields used inside this class.
    */
   public void release() {
     this.text = null;
     this.image = null;
     this.label = null;
     this.labelFont = null;
   }

   /**
    * The unchecked cast to T lets a checked Throwable escape undeclared. The method never returns;
    * the RuntimeException type only lets callers write "throw".
    */
   private static <T extends Throwable> RuntimeException convertException
     (final Throwable t) throws T {
     throw (T) t;
   }
}
