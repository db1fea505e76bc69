/*
 * Builds a Conductor screen in code that lists the commands the given units offer and sends the
 * tapped one to all of them. The unit ids live in the controller's args Bundle, so they come back
 * when the controller is recreated. onCreateView asks the activity's CommandsPresenter for the
 * commands and fills a ListView, or shows a no-commands text on error. Sending reports the outcome
 * in a toast and closes the screen only on success.
 */
package app.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.command.Command
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity

/**
 * The send-command screen for the given units: lists the commands they offer; tapping one sends
 * it to all of them and closes the screen.
 */
class CommandRequest(args: Bundle) : Controller(args) {

    /**
     * Puts the ids in a Bundle so that the primary constructor can read them back from args.
     */
    constructor(unitIds: LongArray) : this(Bundle().apply { putLongArray(KEY_UNIT_IDS, unitIds) })

    /**
     * Read from args on each use. A missing array gives an empty one, so the presenter is then
     * asked about no units.
     */
    private val unitIds: LongArray
        get() = args.getLongArray(KEY_UNIT_IDS) ?: LongArray(0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        // Casts the host activity to MainActivity, so any other host activity type throws
        // ClassCastException.
        val presenter = (activity as MainActivity).component.commandsPresenter()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context).apply {
            setTitle(R.string.popup_send_command)
            // Reads the theme's up indicator and recycles the TypedArray straight after taking the
            // drawable.
            navigationIcon = context.obtainStyledAttributes(intArrayOf(R.attr.homeAsUpIndicator)).run { getDrawable(0).also { recycle() } }
            setNavigationOnClickListener { router.popController(this@CommandRequest) }
        }
        val emptyText = TextView(context).apply { visibility = View.GONE }
        val list = ListView(context)
        root.addView(toolbar)
        root.addView(emptyText)
        root.addView(list)
        presenter.loadCommands(unitIds, { commands ->
            list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, commands.map { it.name })
            // position indexes the same commands list that the adapter's names were mapped from,
            // so each row matches its command.
            list.setOnItemClickListener { _, _, position, _ -> send(presenter, commands[position]) }
        }, {
            emptyText.setText(R.string.no_commands)
            emptyText.visibility = View.VISIBLE
        })
        return root
    }

    private fun send(presenter: CommandsPresenter, command: Command) {
        presenter.send(unitIds, command) { sent ->
            val context = activity ?: return@send
            Toast.makeText(context, if (sent) R.string.command_sent else R.string.command_not_sent, Toast.LENGTH_SHORT).show()
            // A failed send leaves the screen open so the user can pick again.
            if (sent) router.popController(this)
        }
    }

    private companion object {
        const val KEY_UNIT_IDS = "unitIds"
    }
}
