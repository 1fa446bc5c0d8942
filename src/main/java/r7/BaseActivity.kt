/*
 * Common base for the app's activities; it adds nothing to FragmentActivity itself.
 */
package r7

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
