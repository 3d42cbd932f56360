/*
 * Single shared dialog button listener that cancels the dialog, whichever button index is pressed.
 */
package com.telrania.waterCity

import android.content.DialogInterface

internal object ExitDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }
}
