package com.syterix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A key and value pair that can be enabled or disabled.
 */
public class ListItem {
  /**
   * The value of the entry.
   */
  private String value;
  /**
   * The key of the entry.
   */
  private String key;

  /**
   * Determine if the entry is enabled or not.
   */
  private boolean enabled;

  /**
   * Get if the entry is enabled.
   *
   * @return True if the entry is enabled.
   */
  public final boolean needsScroll() {
    return enabled;
  }

  /**
   * Set if the entry is enabled.
   *
   * @param value True to enable the entry.
   */
  public final void setNeedsScroll(boolean value) {
    enabled = value;
  }


  /**
   * Create an entry with a key and a value.
   *
   * @param key   The key of the entry.
   * @param value The value of the entry.
   */
  public ListItem(String key, String value) {
    this.key = key;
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
   * Get the key of the entry.
   * @return A string representing the key of the entry.
   */
  public final String getLabel() {
    return key;
  }

  public ListItem() {

  }

  /**
   * Load the persisted distance Flag from the persistence layer.
   *
   * @return The stored distance flag, or 1 if it could not be read.
   */
  public static int wallpaperNumber() {
    RecordStore recordStore = null;
    DataInputStream stream = null;
    int flag = 1;
    try {
      recordStore = RecordStore.openRecordStore("app.pro", true);

      byte[] data = recordStore.getRecord(2);
      ByteArrayInputStream baos = new ByteArrayInputStream(data);
      stream = new DataInputStream(baos);
      flag = stream.readInt();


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
    return flag;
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
      recordStore = RecordStore.openRecordStore("app.pro", true);

      byte[] data = recordStore.getRecord(1);
      ByteArrayInputStream baos = new ByteArrayInputStream(data);
      stream = new DataInputStream(baos);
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
