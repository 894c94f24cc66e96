package com.ellazo.utilities.camera;

/**
 * Constants to identify where an intent came from.
 */
enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * Marks an intent that came from none of the listed sources.
   */
  NONE
}
