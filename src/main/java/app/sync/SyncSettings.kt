/*
 * Mutable holder of sync tuning numbers: setters write fields in fixed groups and getters read
 * them back, with no validation or clamping. Every limit starts at 0 until set. The combined
 * setters call the shorter ones first, so each group of fields is always written together.
 */
package app.sync

class SyncSettings {
    private var minLimit = 0
    private var maxLimit = 0
    private var stepLimit = 0
    private var baseLimit = 0
    private var pageSize = 0
    private var retryCount = 0
    private var queueSize = 0
    private var batchSize = 0
    private var cacheLimit = 0
    private var syncDepth = 0
    /**
     * 3,600,000 ms is one hour; no setter changes it, so it keeps this value.
     */
    private var refreshIntervalMs = 3600000

    fun getRefreshIntervalMs() = refreshIntervalMs

    fun getQueueSize() = queueSize

    fun getBatchSize() = batchSize

    fun getRetryCount() = retryCount

    fun getCacheLimit() = cacheLimit

    fun getSyncDepth() = syncDepth

    fun getMaxLimit() = maxLimit

    fun getStepLimit() = stepLimit

    fun getMinLimit() = minLimit

    fun getBaseLimit() = baseLimit

    fun setSyncDepth(syncDepth: Int) {
        this.syncDepth = syncDepth
    }

    fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    fun setRetryQueueBatch(retryCount: Int, queueSize: Int, batchSize: Int) {
        this.retryCount = retryCount
        this.queueSize = queueSize
        this.batchSize = batchSize
    }

    fun setRetryQueueBatchCache(retryCount: Int, queueSize: Int, batchSize: Int, cacheLimit: Int) {
        setRetryQueueBatch(retryCount, queueSize, batchSize)
        this.cacheLimit = cacheLimit
    }

    /**
     * Values are stored as given; nothing checks that minLimit ≤ maxLimit or that stepLimit is
     * positive.
     */
    fun setMinMaxStep(minLimit: Int, maxLimit: Int, stepLimit: Int) {
        this.minLimit = minLimit
        this.maxLimit = maxLimit
        this.stepLimit = stepLimit
    }

    fun setMinMaxStepBase(minLimit: Int, maxLimit: Int, stepLimit: Int, baseLimit: Int) {
        setMinMaxStep(minLimit, maxLimit, stepLimit)
        this.baseLimit = baseLimit
    }
}
