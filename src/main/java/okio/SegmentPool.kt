package okio

import java.util.concurrent.atomic.AtomicReference

internal object SegmentPool {
  private const val MAX_SIZE = 64 * 1024 // 64 KiB.
  private val EMPTY = Segment(ByteArray(0), 0, 0, shared = false, owner = false)

  /**
   * Rounds down to a power of two so the thread-id mask in currentBucket() always picks a valid
   * bucket; e.g. 6 processors gives highestOneBit(11) = 8.
   */
  private val HASH_BUCKET_COUNT =
      Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

  private val hashBuckets: Array<AtomicReference<Segment?>>

  init {
    // Eagerly allocate all the buckets so we don't do a mutating lookup later.
    hashBuckets = Array(HASH_BUCKET_COUNT) { AtomicReference<Segment?>() }
  }

  private fun currentBucket(): AtomicReference<Segment?> {
      val bucket = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1).toLong()).toInt()
      return hashBuckets[bucket]
  }

  @JvmStatic
  fun recycle(segment: Segment) {
    require(segment.next == null && segment.prev == null)
    if (segment.shared) return // This segment cannot be recycled.
    val hashBucket = currentBucket()
    // Swapping in EMPTY locks the bucket. Whoever gets a non-EMPTY value must set a real value
    // back, or the bucket stays locked.
    val first = hashBucket.getAndSet(EMPTY)
    if (first === EMPTY) return // Another thread holds this bucket.
    val firstLimit = first?.limit ?: 0
    when {
      firstLimit >= MAX_SIZE -> {
        hashBucket.set(first) // Drop the segment; the bucket is at capacity.
      }
      else -> {
        segment.next = first
        segment.pos = 0
        // The head's limit holds the chain's total bytes: a head at 8192 makes this 16384.
        // Recycling stops at MAX_SIZE, which is eight segments.
        segment.limit = firstLimit + 8192
        hashBucket.set(segment)
      }
    }
  }

  @JvmStatic
  fun take(): Segment {
      val bucket = currentBucket()
      val first = bucket.getAndSet(EMPTY)
      when (first) {
          EMPTY -> {
              // We didn't acquire a lock on the bucket, there is another thread using it.
              return Segment()
          }

          null -> {
              // We acquired a lock on an empty bucket.
              bucket.set(null)
              return Segment()
          }

          else -> {
              // We acquired a lock on a bucket with segments.
              bucket.set(first.next)
              first.next = null
              // Clears the running total this segment carried as head.
              first.limit = 0
              return first
          }
      }
  }
}
