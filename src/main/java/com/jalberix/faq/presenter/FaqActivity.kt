/*
 * Hosts the FAQ screens in one container. It starts with FaqStartFragment, switches to
 * FaqDetailsFragment when showFaq is called, and switches to FaqListFragment after the e-mail flow
 * returns. Intent extras supply the e-mail address, subject, body and a document URL, which
 * sendEmail and openDocUrl use. currentFragment and showToolbar are saved in onSaveInstanceState
 * and restored in onCreate. A SharedPreferences flag lets FaqFirstStart.onFirstStart run only on a
 * launch without saved state while the flag is still unset. The stopped and resultPending flags
 * carry the e-mail result from onActivityResult to onResumeFragments, where the fragment change
 * happens.
 */
package com.jalberix.faq.presenter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import br.rastreasul.rastreasul.R
import faq.core.FaqFirstStart
import faq.ui.FaqDetailsFragment
import faq.ui.FaqListFragment
import faq.ui.FaqStartFragment
import model.FaqItem

class FaqActivity : AppCompatActivity() {

    /**
     * True between onStop and the next onStart; onActivityResult reads it to tell whether the
     * activity was stopped while the chooser was in front.
     */
    private var stopped: Boolean = false
    /**
     * Set in onActivityResult and consumed once in onResumeFragments, which defers the fragment
     * replace until the fragments have resumed.
     */
    private var resultPending: Boolean = false

    private var showToolbar: Boolean = true

    private var emailAddress = ""
    private var emailSubject = ""
    private var emailBody = ""
    private var docUrl = ""

    /**
     * The fragment stored by onSaveInstanceState; it must be non-null by then, because it is
     * dereferenced with !!.
     */
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setupToolbar()
        readIntentExtras()

        var newFragment: Fragment? = null
        // On restore, toolbar visibility and the fragment come from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showToolbar = savedInstanceState.getBoolean(KEY_SHOW_TOOLBAR)
            if (!showToolbar) {
                supportActionBar?.hide()
            }
            newFragment = supportFragmentManager.getFragment(savedInstanceState, KEY_SAVED_FRAGMENT)
        } else {
            // The flag defaults to true when absent, so onFirstStart runs once, and the flag is
            // then stored as false.
            val preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            if (preferences?.getBoolean(PREF_FIRST_START, true) == true) {
                FaqFirstStart.onFirstStart()
                preferences.edit().putBoolean(PREF_FIRST_START, false).apply()
            }
            newFragment = FaqStartFragment()
        }

        currentFragment = newFragment
        // A restored fragment is already attached and only has to be shown
        if (newFragment!!.isAdded) {
            supportFragmentManager
                    .beginTransaction()
                    .show(currentFragment!!)
                    .commit()
        } else {
            // A fresh FaqStartFragment is not attached yet, so it is added into R.id.container.
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, currentFragment!!)
                    .commit()
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
    }

    /**
     * Any missing or null extra leaves its field as an empty string.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra(EXTRA_EMAIL)) {
            emailAddress = intent.getStringExtra(EXTRA_EMAIL) ?: ""
        }
        if (intent.hasExtra(EXTRA_EMAIL_SUBJECT)) {
            emailSubject = intent.getStringExtra(EXTRA_EMAIL_SUBJECT) ?: ""
        }
        if (intent.hasExtra(EXTRA_EMAIL_BODY)) {
            emailBody = intent.getStringExtra(EXTRA_EMAIL_BODY) ?: ""
        }
        if (intent.hasExtra(EXTRA_DOC_URL)) {
            docUrl = intent.getStringExtra(EXTRA_DOC_URL) ?: ""
        }
    }

    /**
     * putFragment only stores a reference to a fragment attached to this manager, so
     * currentFragment must be added by this point.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportFragmentManager.putFragment(outState, KEY_SAVED_FRAGMENT, currentFragment!!)
        outState.putBoolean(KEY_SHOW_TOOLBAR, showToolbar)
    }

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    // After coming back from the e-mail app the content is replaced and the toolbar hidden
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (resultPending) {
            // Cleared first, so each returned e-mail result triggers the replacement only once.
            resultPending = false
            showToolbar = false
            supportActionBar?.hide()
            currentFragment = FaqListFragment()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, currentFragment!!)
                    .commit()
        }
    }

    /**
     * Up behaves like Back, which pops a FaqDetailsFragment when showFaq put it on the back stack.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun openDocUrl() {
        // If no app can handle the URL, startActivity throws, and the exception is only printed.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(docUrl))
            startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun sendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Each part is encoded, so a subject of Hi & bye becomes Hi%20%26%20bye, and the & cannot
        // split the query.
        intent.data = Uri.parse("mailto:" + Uri.encode(emailAddress) +
            "?subject=" + Uri.encode(emailSubject) + "&body=" + Uri.encode(emailBody))
        try {
            // Request code 1 ties this launch to the check in onActivityResult; if no activity can
            // be found, a toast is shown instead.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.email_chooser_title)), 1)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.no_email_app), Toast.LENGTH_LONG).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request 1 that arrives after onStop, meaning the chooser or mail app
        // covered this activity, schedules the switch to FaqListFragment.
        if (requestCode == 1 && stopped) {
            resultPending = true
            showToolbar = false
        }
    }

    fun showFaq(faq: FaqItem) {
        val faqFragment = FaqDetailsFragment.newInstance(faq)
        // Added to the back stack, so Back restores the previous fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.container, faqFragment).addToBackStack(null).commit()
    }


    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and the restore path in onCreate.
         */
        private val KEY_SAVED_FRAGMENT = "KEY_SAVED_FRAGMENT"
        private val KEY_SHOW_TOOLBAR = "KEY_SHOW_TOOLBAR"

        private val EXTRA_EMAIL = "EXTRA_EMAIL"
        private val EXTRA_EMAIL_SUBJECT = "EXTRA_EMAIL_SUBJECT"
        private val EXTRA_EMAIL_BODY = "EXTRA_EMAIL_BODY"
        private val EXTRA_DOC_URL = "EXTRA_DOC_URL"

        private val PREFERENCES_NAME = "faq_preferences"
        private val PREF_FIRST_START = "pref_first_start"
    }
}
