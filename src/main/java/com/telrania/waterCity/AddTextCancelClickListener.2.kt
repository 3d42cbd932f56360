package com.telrania.waterCity

import android.app.Dialog
import android.view.View

/**
 * Closes the add-text dialog without applying any input.
 */
internal class AddTextCancelClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }
}
