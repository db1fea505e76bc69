package remote

import app.remote.Result
import batch.BatchRequest
import com.google.gson.Gson
import com.jalberix.bravaro.remote.model.MessageModel
import com.jalberix.bravaro.remote.model.Position

/**
 * Bravaro web calls. Each takes the server endpoint base and a session id (sid), and the calls
 * returning data wrap either that data or an error in Result.
 */
interface BravaroRemoteApi {

    fun getCalcSensors(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<Map<Long, String>>>

    fun getMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<MessageModel>>

    fun getHitTestTime(
        endpoint: String,
        unitId: Long,
        time: Long,
        layerName: String,
        sid: String
    ): Result<Long>

    fun removeLayer(
        endpoint: String,
        paramsJson: String,
        sid: String
    )

    fun getHitTestPositions(
        endpoint: String,
        lat: Double,
        lng: Double,
        scale: Int,
        radius: Int,
        sid: String
    ): Result<List<Position>>

    /**
     * Appends a remove_layer command to the given batch and returns the same builder so further
     * commands can be chained.
     */
    fun addRemoveLayerRequest(
        builder: BatchRequest,
        gson: Gson,
        layerName: String
    ): BatchRequest
}
