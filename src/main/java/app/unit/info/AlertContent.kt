package app.unit.info

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import br.rastreasul.rastreasul.R

/**
 * The body of a tooltip: its text and an OK button that runs positiveAction.
 */
@SuppressLint("ViewConstructor")
class AlertContent(
    content: String,
    context: Context,
    positiveAction: () -> Unit
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.margin_small)
        setPadding(padding * 2, padding * 2, padding * 2, padding)
        addView(TextView(context).apply {
            text = content
            setTextColor(android.graphics.Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        })
        addView(Button(context).apply {
            text = context.getString(R.string.ok)
            setOnClickListener { positiveAction() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
    }
}
