/*
 * A single shared instance that cancels whichever dialog reports a button click.
 */
package com.telrania.waterCity

import android.content.DialogInterface

internal object BackPressedCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
