package units

import android.content.Context
import app.model.UnitModel
import br.rastreasul.rastreasul.R

/** The distance words of the track points' addresses: "km from" for the metric systems (0, 3), "mi from" otherwise. */
fun trackPointsRequest(unit: UnitModel, context: Context): String =
    context.getString(if (unit.measureSystem == 0 || unit.measureSystem == 3) R.string.km_from else R.string.mi_from)
