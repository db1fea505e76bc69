/*
 * Single-line edit field that forwards its whole text to one listener after every change,
 * including changes made in code such as clearQuery.
 */
package com.jalberix.bravaro.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * Single-line search field: every change of its text is passed to the OnSearchQueryListener.
 */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {

    interface OnSearchQueryListener {
        fun onQueryChanged(query: String)
    }

    /**
     * At most one listener; a new one replaces the old.
     */
    private var listener: OnSearchQueryListener? = null

    init {
        isSingleLine = true
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reports the complete current text, not the changed range; a null Editable
                // becomes an empty query.
                listener?.onQueryChanged(s?.toString().orEmpty())
            }
        })
    }

    /**
     * Passing null stops reports. Changes made before a listener is set are not replayed to it.
     */
    fun setOnSearchQueryListener(listener: OnSearchQueryListener?) {
        this.listener = listener
    }

    /** Empties the field; the listener gets the empty query. */
    fun clearQuery() {
        setText("")
    }
}
