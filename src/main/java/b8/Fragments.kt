/*
 * Two small fragments of the sign-in flow: one sends the user to the login screen, the other lets
 * them name a profile before logging in. Both read what they need from their layout or arguments
 * and hand control back to the hosting activity.
 */
package b8

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import com.brabetor.ltq.activity.*
import com.dbqltq2.ltq.R
import h8.UserType

class LoginFragment : Fragment(R.layout.fragment_login) {
    /**
     * The whole root view is the tap target. The current activity is finished so that back does
     * not return to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = view.setOnClickListener {
        startActivity(Intent(context, LoginActivity::class.java))
        requireActivity().finish()
    }
}

class ProfileFragment : Fragment(R.layout.fragment_profile) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Missing arguments become empty strings, so login always gets non-null values.
        val (userName, password, portalUrl) = listOf("userName", "password", "portalUrl").map { args.getString(it, "") }
        val nameInput = view.findViewById<EditText>(R.id.profileNameInput)!!
        nameInput.setText(args.getString("name"))
        view.findViewById<TextView>(R.id.profileDetails)!!.text = "$userName @ $portalUrl"
        view.findViewById<View>(R.id.saveProfileButton)!!.setOnClickListener {
            (activity as SplashActivity).login(UserType.IS_NEW, nameInput.text.toString(), userName, password, portalUrl)
        }
    }
}
