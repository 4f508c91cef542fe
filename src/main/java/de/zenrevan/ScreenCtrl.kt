/*
 * Tracks screen on/off and user activity in one SampleState that is saved to a SerialStore after
 * each change. On, off and activity events flip the enabled and active flags, count transitions in
 * levelA, levelB and levelC, and add the time since createdAt to firstSeen (on time), lastSeen
 * (off time) or startTime (active time). takeSnapshot and drainSummary first bring those durations
 * up to now, then report them.
 */
package de.zenrevan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ScreenCtrl {
    lateinit var file: SerialStore
    private var flushJob: Job? = null
    private var screen: SampleState = SampleState()

    /**
     * Three hours, 10,800,000 ms.
     */
    const val INTERVAL_MS = 3 * 60 * 60 * 1000

    // keeps a rolling history of the latest screen events in the label
    fun appendStep(new: Int) {
        // Drops the oldest digit and appends the newest, so the label keeps its length; "102" plus
        // 1 gives "021".
        screen.label = screen.label.substring(1) + new
    }


    fun onScreenOff(now: Long) {
        // A repeated off event while already off and inactive is ignored and not recorded.
        if (!screen.enabled && !screen.active) return

        appendStep(0)

        screen.enabled = false
        screen.levelB = (screen.levelB + 1).toShort()

        if (screen.active) {
            screen.active = false
            screen.startTime += (now - screen.createdAt)
        }

        screen.firstSeen += (now - screen.createdAt)
        screen.createdAt = now
        TrackingController.get().setSignalBoostEnabled(screen.enabled)
        scheduleSave()
    }

    fun onScreenOn(now: Long) {
        appendStep(1)


        // Off, activity, on: the activity already switched the screen on and counted it, so this
        // on event changes nothing.
        if (screen.label == "021") {
            return
        }

        // Coming from off, the off span is closed into lastSeen before the on span starts at now.
        if (!screen.enabled && !screen.active) {
            screen.lastSeen += (now - screen.createdAt)
            screen.createdAt = now
            screen.enabled = true
            screen.levelA = (screen.levelA + 1).toShort()
        }

        else if (screen.enabled && screen.active) {
            screen.active = false
            screen.startTime += (now - screen.createdAt)
        }

        TrackingController.get().setSignalBoostEnabled(screen.enabled)
        scheduleSave()
    }

    fun takeSnapshot(): ScreenStats {
        updateTimes(System.currentTimeMillis())
        val out =
            ScreenStats(
                screen.levelA,
                screen.firstSeen,
                screen.levelB,
                screen.lastSeen,
                screen.levelC,
                screen.startTime,
            )

        reset()
        return out
    }

    fun onActivity(now: Long) {
        // Repeated activity while already on and active is ignored.
        if (screen.enabled && screen.active) return

        appendStep(2)

        //make a sample active
        screen.active = true
        screen.levelC = (screen.levelC + 1).toShort()


        //make screen on when first time first activity is recognized
        if (!screen.enabled) {
            screen.lastSeen += (now - screen.createdAt)
            screen.enabled = true
            screen.levelA = (screen.levelA + 1).toShort()
            screen.createdAt = now
            TrackingController.get().setSignalBoostEnabled(screen.enabled)
            scheduleSave()
            return
        }

        // The screen was already on: its on span so far goes into firstSeen, and the active span
        // starts from the new createdAt.
        screen.firstSeen += (now - screen.createdAt)
        screen.createdAt = now

        TrackingController.get().setSignalBoostEnabled(screen.enabled)
        scheduleSave()
    }

    fun drainSummary(): de.sellemex.data.impl.ScreenSample {
        updateTimes(System.currentTimeMillis())
        // Deltas since the last drain: levelA 5 with rank 3 gives 2, and rank then becomes 5.
        val lastA = (screen.levelA - screen.rank)
        val lastS = (screen.firstSeen - screen.endTime)

        screen.rank = screen.levelA
        screen.endTime = screen.firstSeen

        scheduleSave()
        return de.sellemex.data.impl.ScreenSample(
            screen.enabled,
            screen.active,
            lastS,
            screen.firstSeen,
            lastA.toShort(),
        )
    }


    fun updateTimes(now: Long) {

        // gaps longer than INTERVAL_MS are not counted
        val updateTime = if (now - screen.createdAt > INTERVAL_MS) screen.createdAt else now

        // With createdAt 0 and now at four hours the gap exceeds INTERVAL_MS, so updateTime equals
        // createdAt and nothing is added.
        if (screen.enabled) {
            if (screen.active) {
                screen.startTime += (updateTime - screen.createdAt)
            }
            screen.firstSeen += (updateTime - screen.createdAt)
        } else {
            screen.lastSeen += (updateTime - screen.createdAt)
        }
        // createdAt moves to now even when the gap was discarded, so that span is dropped for
        // good.
        screen.createdAt = now
        scheduleSave()
    }

    val totalTime: Long
        get() {
            return screen.firstSeen
        }

    val isScreenOn: Boolean
        get() {
            return screen.enabled
        }

    /**
     * Must run before restore, which reads file without checking that it is initialized.
     */
    fun init() {
        file = SerialStore("NCmqScreenCtrl")
        restore()
    }

    fun restore() {
        if (file.exists()) {
            try {
                val o = file.readUnchecked()
                screen = o as SampleState

            } catch (e: Exception) {
                SampleState()

            } finally {
                // Runs whether or not the read succeeded, so the signal boost setting follows the
                // screen state now held.
                TrackingController.get().setSignalBoostEnabled(screen.enabled)
            }
        }
    }

    fun reset() {
        // Only the flags, count and label carry over; every other field takes SampleState's
        // defaults.
        screen = SampleState(screen.enabled, screen.active, screen.count, screen.label)
        scheduleSave()
    }

    private fun scheduleSave() {
        // No new write starts while an earlier one is still running.
        if (flushJob?.isActive == true) return

        // Covers saves that happen before init has created the store.
        if (!this::file.isInitialized) {
            file = SerialStore("NCmqScreenCtrl")
        }

        flushJob = CoroutineScope(Dispatchers.IO).launch {
            file.write(screen)
        }
    }
}
