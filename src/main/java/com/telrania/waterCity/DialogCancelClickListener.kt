/*
 * Cancels its dialog on click; the text-edit dialog's cancel button uses it.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.view.View

internal class DialogCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
