/*
 * Login screen that fills a server spinner from the current config and pre-fills saved
 * credentials. On the login button it checks the username, the password and the chosen server,
 * then stores a UserInfo and hands off to SplashActivity. Selecting a spinner item sets portalUrl,
 * which stays empty until a server is picked, and the login check tests that emptiness.
 * Credentials are saved through LoginManager when the remember box is ticked and overwritten with
 * empty strings otherwise.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dbqltq2.ltq.R
import com.brabetor.api.model.DnsServer
import com.brabetor.core.common.AppUtils
import com.brabetor.core.common.Storage
import com.brabetor.core.data.UserInfo
import com.dbqltq2.ltq.databinding.ActivityLoginBinding
import h8.ConfigStore
import h8.LoginManager
import h8.ViewUtils
import r7.BaseActivity

class LoginActivity : BaseActivity() {
    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * this list.
     */
    private val servers = ArrayList<DnsServer>()
    private lateinit var binding: ActivityLoginBinding
    private var portalUrl: String = ""
    private fun loadServers() {
        val serverNames = ArrayList<String>()
        // With no current config or no server list, no adapter is set and the spinner stays empty.
        ConfigStore.currentConfig()?.dnsServers?.let {
            for (s in it) {
                servers.add(s)
                serverNames.add(s.name)
            }
            binding.serverSpinner.adapter = ArrayAdapter(this, R.layout.spinner_server_item, serverNames)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadServers()
        binding.versionText.text = "Version 3.0.016 (1689797016) "
        binding.serverSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                pos: Int,
                id: Long
            ) {
                (view as? TextView)?.setTextColor(Color.WHITE)
                // The size check keeps servers[pos] from being read when the list is empty.
                if (servers.size > 0) {
                    portalUrl = servers[pos].portalUrl
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }

        }
        if (AppUtils.isRegisterEnabled("null")) {
            binding.registerButton.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("null"))
                startActivity(intent)
            }
        } else {
            ViewUtils.collapseView(binding.registerButton)
        }
        // The first value of the pair is the username and the second the password, matching how
        // saveCredentials is called below.
        LoginManager(this).loadCredentials()?.let {
            binding.usernameInput.setText(it.first)
            binding.passwordInput.setText(it.second)
        }
        binding.loginButton.setOnClickListener {

            // The checks run in order and stop at the first failure: empty username, then empty
            // password, then no selected server.
            if (binding.usernameInput.text.toString().isEmpty()) {
                binding.usernameInput.error = "Please enter username"
            } else if (binding.passwordInput.text.toString().isEmpty()) {
                binding.passwordInput.error = "Please enter password"
            } else if (portalUrl.isEmpty()) {
                ViewUtils.infoDialog(this, "INFO", "Please select Server", R.drawable.ic_info)
                    .show()
            } else {
                val info = UserInfo()
                info.name = binding.usernameInput.text.toString()
                info.username = binding.usernameInput.text.toString()
                info.password = binding.passwordInput.text.toString()
                info.portalUrl = portalUrl
                if(binding.rememberCheckBox.isChecked) {
                   LoginManager(this).saveCredentials(Pair(info.username, info.password))
                } else {
                    // clear any saved credentials
                    LoginManager(this).saveCredentials(Pair("", ""))
                }
                // The saved UserInfo is what SplashActivity reads back through
                // Storage.loadUserInfo to log in, and finish keeps this screen off the back stack.
                Storage.saveUserInfo(info)
                startActivity(Intent(this, SplashActivity::class.java))
                finish()

            }
        }
    }
}
