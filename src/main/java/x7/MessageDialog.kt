/*
 * An alert dialog fragment assembled by a fluent Builder. Each builder call records a step against
 * AlertDialog.Builder. onCreateDialog replays those steps in order when the dialog is shown.
 */
package x7

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface.OnClickListener
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class MessageDialog : DialogFragment() {
    private val steps = ArrayList<AlertDialog.Builder.() -> Unit>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).apply { steps.forEach { it() } }.create()

    class Builder(private val manager: FragmentManager) {
        private val dialog = MessageDialog()
        // Counts addButton calls: the first becomes the positive button and every later one the
        // neutral button, so a third call replaces the second.
        private var buttons = 0

        private fun step(step: AlertDialog.Builder.() -> Unit) = apply { dialog.steps.add(step) }

        fun title(title: String) = step { setTitle(title) }

        fun message(message: String) = step { setMessage(message) }

        fun addButton(text: String, listener: OnClickListener) =
            if (buttons++ == 0) step { setPositiveButton(text, listener) } else step { setNeutralButton(text, listener) }

        fun setNegativeButton(text: String, listener: OnClickListener) = step { setNegativeButton(text, listener) }

        fun cancelable(cancelable: Boolean) = apply { dialog.isCancelable = cancelable }

        // Always uses the tag "message", so all such dialogs share one tag.
        fun show() = dialog.show(manager, "message")
    }
}
