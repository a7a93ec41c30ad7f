package com.syterix;

/**
 * To respond to the completion of an asynchronous operation the caller of the operation must
 * implement the listener and pass it as a parameter of the method that initiates the operation.
 */
interface ResultListener {

  /**
   * This method will be invoked when the asynchronous task finishes.
   *
   * @param response Specifies the result of the operation.
   */
  public void onResult(SoftButton response);
}
