package app.tracks.cache

import app.tracks.TrackPointData
import app.tracks.TrackPointStorage

class TrackRepositoryImpl(private val trackDao: TrackDao) : TrackPointStorage {
    /**
     * The points come newest first because the DAO query orders by time descending. The bounds are
     * the message indexes of a track page, as the repository pages the track.
     */
    override fun loadTrackPoints(startTime: Long, endTime: Long): List<TrackPointData> {
        return trackDao.loadTrackEntitiesByIndex(startTime, endTime).toTrackPoints()
    }

    override fun clearTrackPoints() = trackDao.clearAll()

    /**
     * A point whose indexId is already stored overwrites that row.
     */
    override fun saveTrackPoints(trackPoints: List<TrackPointData>) {
        trackDao.saveTrackEntities(trackPoints.toTrackEntities())
    }

}
