package com.syterix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A label and value pair whose label may be too wide for its row.
 */
public class ListItem {
  /**
   * The value of the entry.
   */
  private String value;
  /**
   * The label of the entry.
   */
  private String label;

  /**
   * Determine if the label is too wide for its row and scrolls.
   */
  private boolean needsScroll;

  /**
   * Get if the label scrolls.
   *
   * @return True if the label is too wide for its row.
   */
  public final boolean needsScroll() {
    return needsScroll;
  }

  /**
   * Set if the label scrolls.
   *
   * @param value True if the label is too wide for its row.
   */
  public final void setNeedsScroll(boolean value) {
    needsScroll = value;
  }


  /**
   * Create an entry with a label and a value.
   *
   * @param label The label of the entry.
   * @param value The value of the entry.
   */
  public ListItem(String label, String value) {
    this.label = label;
    this.value = value;
  }

  /**
   * Get the value of the entry.
   * @return A string representing the value of the entry.
   */

  public final String getValue() {
    return value;
  }

  /**
   * Get the label of the entry.
   * @return A string representing the label of the entry.
   */
  public final String getLabel() {
    return label;
  }

  /**
   * Leaves the label and value null.
   */
  public ListItem() {

  }

  /**
   * Load the persisted wallpaper number from the persistence layer.
   *
   * @return The stored wallpaper number, or 1 if it could not be read.
   */
  public static int wallpaperNumber() {
    RecordStore recordStore = null;
    DataInputStream stream = null;
    int wallpaper = 1;
    try {
      // Opened with create true, so a missing store is created empty; getRecord(2) then fails and
      // the default 1 is returned.
      recordStore = RecordStore.openRecordStore("app.pro", true);

      // Record 2 holds one 4-byte int. If the record is shorter, readInt throws, the exception is
      // caught below, and the default is kept.
      byte[] data = recordStore.getRecord(2);
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      stream = new DataInputStream(input);
      wallpaper = stream.readInt();


    }
    catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      // The stream is closed before the store. Both close failures are ignored so the value is
      // still returned.
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException ex) {
        }
      }

      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
        }
      }
    }
    return wallpaper;
  }

  /**
   * Load the persisted volume value from the persistence layer.
   *
   * @return The stored volume level, or 8 if it could not be read.
   */
  public static int loadVolume() {
    RecordStore recordStore = null;
    DataInputStream stream = null;
    int volume = 8;
    try {
      // Opened with create true; on an empty store getRecord(1) fails and the default 8 is
      // returned.
      recordStore = RecordStore.openRecordStore("app.pro", true);

      // Record 1 holds the volume as one 4-byte int written by AppController.
      byte[] data = recordStore.getRecord(1);
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      stream = new DataInputStream(input);
      volume = stream.readInt();


    }
    catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException ex) {
        }
      }

      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
        }
      }
    }
    return volume;
  }

}
