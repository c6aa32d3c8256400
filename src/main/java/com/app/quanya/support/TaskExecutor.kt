/*
 * Runs Runnables on one shared pool of three threads with an unbounded FIFO queue, so extra tasks
 * wait in order instead of being rejected. The executor is built on first use and rebuilt if it
 * was shut down.
 */
package com.app.quanya.support

import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Des: 等待队列先进先出
 */
object TaskExecutor {

    val pool = WorkerPool(3, 3, 5000L)

    class WorkerPool(
        private val mCorePoolSize: Int,
        private val mMaximumPoolSize: Int,
        private val mKeepAliveTime: Long
    ) {

        private var mPool: ThreadPoolExecutor? = null

        private fun ensureExecutor() {
            if (mPool == null || mPool!!.isShutdown) {
                mPool = ThreadPoolExecutor(
                    mCorePoolSize, mMaximumPoolSize, mKeepAliveTime, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), ThreadPoolExecutor.DiscardPolicy()
                )
            }
        }

        fun execute(task: Runnable) {
            ensureExecutor()
            mPool!!.execute(task)
        }

        fun submit(task: Runnable): Future<*> {
            ensureExecutor()
            return mPool!!.submit(task)
        }

        // This only removes a task still waiting in the queue and never stops a running one.
        // Runnables passed to submit are wrapped in a Future, so removing the original Runnable
        // will not find them.
        fun removeTask(task: Runnable) {
            if (mPool == null || mPool!!.isShutdown) {
                return
            }
            mPool!!.queue.remove(task)
        }
    }
}
