package com.syterix;

import javax.microedition.media.PlayerListener;

/**
 * Player events, plus error reporting and the volume level used for playback.
 */
interface AudioCallback extends PlayerListener {

  /**
   * Notifies that a player error occurred while trying to play a sound.
   *
   */
  void onAudioError();

  /**
   * Returns the current playback level.
   *
   * @return current playback level.
   */
  int getVolume();
}
