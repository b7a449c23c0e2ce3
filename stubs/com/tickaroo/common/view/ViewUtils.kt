// Replacement for the view library's ViewUtils, which can't be had here.
package com.tickaroo.common.view

import android.view.View

object ViewUtils {

    /** Shows [view] or hides it (GONE). */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
