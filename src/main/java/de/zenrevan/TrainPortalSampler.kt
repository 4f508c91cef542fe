/*
 * Polls a train portal over HTTP on an IO coroutine, parses its JSON into a TrainInfo and triggers
 * a DB_TRAIN sample after each successful load, so stAddSample passes the data to the sink once.
 * startSampling runs up to 60 rounds separated by the configured delay and falls back from the
 * first to the second configured URL. If both fail, sampling ends and the portal is blocked;
 * resetSampling stops the loop at its next round.
 */
package de.zenrevan

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceConstants.TaskTrigger
import de.sellemex.data.impl.DeviceState
import de.sellemex.data.impl.TrainInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Reader
import java.net.URL
import java.nio.charset.Charset

object TrainPortalSampler : SamplerBase(), DeviceConstants {

  var samplingJob: Job? = null
  /**
   * Checked at the start of each round; setting it false ends the loop before the next fetch.
   */
  var samplingActive = false

  private const val TAG = "NCsysStateDevTrain"
  public val tag get() = TAG

  /**
   * Latest parsed portal data, cleared once it has been added to the sink.
   */
  var lastTrainData: TrainInfo? = null

  override fun start() {}

  override fun stop() {}
  public val isRunning get() = samplingActive

  /**
   * Only DB_TRAIN states consume the data; other types leave it pending.
   */
  override fun stAddSample(sink: SampleSink, state: DeviceState) {
    lastTrainData?.let { data ->
      if (state.type == TaskTrigger.DB_TRAIN) {
        sink.addSample(state, data)
        lastTrainData = null
      }
    }
  }

  fun startSampling() {
    // A second call while a job is active does nothing.
    samplingJob?.let { if (it.isActive) return }
    samplingActive = true
    samplingJob = CoroutineScope(Dispatchers.IO).launch {
      Logger.debug(tag, "Train sampling started")
      val smplInterval = TrackingController.get().getTrainSamplingDelay()
      var failedAllUrls = false
      // At most 60 fetches; with a 10000 ms delay, for example, the loop spans at least 600000 ms
      // plus fetch time.
      for (i in 0..59) {
        if (!isRunning) {
          break
        }
        // try to fetch the data from the configured train portals
        if (!loadPortal(TrackingController.get().getTrainSamplingUrl(0))) {
          Logger.debug(TAG, "First train URL failed!")

          // wait short time before trying the second URL
          delay(1000)

          if (!loadPortal(TrackingController.get().getTrainSamplingUrl(1))) {
            failedAllUrls = true
            break
          }
        }

        // Reached only when one of the two URLs loaded and parsed.
        TrackingController.get().trigger(System.currentTimeMillis(), TaskTrigger.DB_TRAIN)
        delay(smplInterval)
      }

      // Set only when both URLs failed in the same round.
      if (failedAllUrls) {
        Logger.debug(TAG, "Second train URL failed!")

        samplingActive = false
        TrackingController.get().blockPortal()
        Logger.debug(TAG, "Train portals are not working!")
      }
      samplingActive = false
      samplingJob?.let { it.cancelAndJoin() }
    }
  }

  fun resetSampling() {
    samplingActive = false
  }

  /**
   * Returns true only if the stream was read and parsed into a TrainInfo; network, read or JSON
   * errors return false. lastTrainData is overwritten even when parsing yields null.
   */
  private fun loadPortal(url: String): Boolean {
    Logger.debug(TAG,"Calling portal URL=$url")

    val trainData: TrainInfo?
    try {
      val res = URL(url).openStream()
      val reader = BufferedReader(InputStreamReader(res, Charset.forName("UTF-8")))
      Logger.debug(TAG,"Reading portal data...")
      val txt = readAll(reader)
      Logger.debug(TAG,"DB Info: $txt")
      val json = JSONObject(txt)
      trainData = parseTrainData(json)
      lastTrainData = trainData
    } catch(ex: Exception) {
      Logger.debug(TAG,"Error on reading the portal data: ${ex.localizedMessage}")
      return false
    }

    return trainData != null
  }

  /**
   * Reads one character at a time until read returns -1.
   */
  private fun readAll(reader: Reader): String {
    var read: Int
    val result = StringBuilder()
    while (reader.read().also { read = it } != -1) {
      result.append(read.toChar())
    }
    return result.toString()
  }

  /**
   * Returns null when any field read throws or when both latitude and longitude are NaN. Missing
   * strings become empty, and missing shorts and longs become their MIN_VALUE. Speed is truncated,
   * so 87.9 becomes 87, and a missing or out-of-range speed becomes 0 because NaN converts to 0.
   */
  private fun parseTrainData(json: JSONObject): TrainInfo? {
    return try {
      val type = json.getStringOrEmpty("trainType")
      val tzn  = json.getStringOrEmpty("tzn")
      val lat  = json.getFloatInRange("latitude", -90.0f, 90.0f)
      val lon  = json.getFloatInRange("longitude", -180.0f, 180.0f)
      val gpss = json.getStringOrEmpty("gpsStatus")
      val tlx  = json.getShortOrMin("tileX")
      val tly  = json.getShortOrMin("tileY")
      val spd  = json.getFloatInRange("speed", 0.0f, 500.0f).toInt().toShort()
      val time = json.getLongOrMin("serverTime")
      if (lat.isNaN() && lon.isNaN()) throw Exception()
      return TrainInfo(type, tzn, lat, lon, gpss, tlx, tly, spd, time)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * The bounds are exclusive, so a latitude of exactly 90.0 yields NaN, as does a missing key.
   */
  private fun JSONObject.getFloatInRange(key: String, min: Float, max: Float): Float {
    try {
      val value = (get(key) as Number).toDouble()
      if (value > min && value < max) {
        return value.toFloat()
      }
    } catch (e: JSONException) {
      // missing key is treated like an out-of-range value
    }
    return Float.NaN
  }

  private fun JSONObject.getLongOrMin(key: String): Long {
    return try {
      getLong(key)
    } catch (e: JSONException) {
      Long.MIN_VALUE
    }
  }

  private fun JSONObject.getShortOrMin(key: String): Short {
    val value: Int
    try {
      // A missing key gives Short.MIN_VALUE. toShort keeps only the low 16 bits, so 70000 becomes
      // 4464.
      value = get(key) as Int
    } catch (e: JSONException) {
      return Short.MIN_VALUE
    }
    return value.toShort()
  }

  private fun JSONObject.getStringOrEmpty(key: String): String {
    return try {
      getString(key)
    } catch (e: JSONException) {
      ""
    }
  }

}
