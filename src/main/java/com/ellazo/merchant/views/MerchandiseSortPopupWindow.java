/*
 * Declares a PopupWindow subclass that adds no fields, constructors or methods.
 */
package com.ellazo.merchant.views;

import android.widget.PopupWindow;

public class MerchandiseSortPopupWindow extends PopupWindow {
}
