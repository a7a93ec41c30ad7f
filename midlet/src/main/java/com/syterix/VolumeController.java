/*
 * Keeps a volume level from 0 to 10, draws it as a column of images and passes it to the sound
 * player. It also persists the level as record 1 of the app.pro store. setSoundPlayer must be
 * called before increase or decrease, since setLevel calls the player directly.
 */
package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class VolumeController {

  private boolean visible;
  /**
   * Steps from 0 to 10; the player and getVolume see it multiplied by 10.
   */
  private int level;
  private Image image;
  private int x;
  private int y;
  private SoundPlayer soundPlayer;

  public VolumeController(Image image, int x, int y) {
    this.image = image;
    this.x = x;
    this.y = y;
    // Starts from the stored level, or 8 when the record cannot be read.
    level = ListItem.loadVolume();
  }

  public final void draw(Graphics graphics) {
    if (visible) {
      int imageHeight = image.getHeight();
      int localY = y;
      // Copies stack upward from y; with level 3 and an image 8 pixels high they are drawn at y, y
      // - 8 and y - 16.
      for (int i = 0; i < level; i++) {
        graphics.drawImage(image, x, localY, Graphics.TOP | Graphics.LEFT);
        localY -= imageHeight;
      }
    }
  }

  public final void setSoundPlayer(SoundPlayer soundPlayer) {
    this.soundPlayer = soundPlayer;
  }

  /**
   * Returns this so that calls can be chained.
   */
  public final VolumeController setVisible(boolean value) {
    visible = value;
    return this;
  }

  /**
   * @param value Un valor 0 a 10 que representa el volumen a superponer.
   */
  private void setLevel(int value) {
    level = value;
    // For example, level 7 sets the player volume to 70.
    soundPlayer.setVolume(level * 10);
  }

  public final int getVolume() {
    return level * 10;
  }

  public final void increase() {
    // Raising stops at 10 and lowering stops at 0, so the level never leaves 0 to 10.
    if (level < 10) {
      setLevel(level + 1);
    }
  }

  public final void decrease() {
    if (level > 0) {
      setLevel(level - 1);
    }
  }

  public final void release() {
    // The level is saved before the references are cleared; after this, increase or decrease would
    // fail with no player.
    save();
    this.image = null;
    soundPlayer = null;
  }

  public final void save() {
    int dataToSave = level;
    RecordStore recordStore = null;
    DataOutputStream dataOutputStream = null;
    try {
      recordStore = RecordStore.openRecordStore("app.pro", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
      dataOutputStream = new DataOutputStream(baos);
      dataOutputStream.writeInt(dataToSave);
      dataOutputStream.flush();
      byte[] b = baos.toByteArray();
      // setRecord overwrites an existing record, so record 1 must already exist in the store.
      recordStore.setRecord(1, b, 0, b.length);
    }
    catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
    }
    finally {
      if (dataOutputStream != null) {
        try {
          dataOutputStream.close();
        }
        catch (IOException ioException) {
          ioException.printStackTrace();
        }
      }
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e) {
          e.printStackTrace();
        }
        catch (RecordStoreException recordStoreException) {
          recordStoreException.printStackTrace();
        }
      }
    }
  }

}
