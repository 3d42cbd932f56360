/*
 * Click listener that cancels the dialog it was built with, whichever view is clicked.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.view.View

internal class DoubleTapCancelClickListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
