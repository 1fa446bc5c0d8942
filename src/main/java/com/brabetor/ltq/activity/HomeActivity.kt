/*
 * Main screen hosting the category list. Its single menu entry returns to the splash screen in
 * profile-switch mode.
 */
package com.brabetor.ltq.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import app.category.ui.CategoryFragment
import r7.BaseActivity

class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, CategoryFragment()).commit()
        // An error extra of 1 means startup found no network; any other value, or none, shows
        // nothing.
        if (intent.getIntExtra("error", -1) == 1) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("Switch profile")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        startActivity(Intent(this, SplashActivity::class.java).putExtra("profile", "Switch_profile"))
        return true
    }
}
