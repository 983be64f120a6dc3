/*
 * Bounded hand-off queue between two pipeline stages that also counts how many writers are still
 * open.
 */
package jes.tools.workshop;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 两道工序之间的工作区，容量有限；上游各线程全部收工后，取空即结束
 */
public class WorkArea<T> {
	private BlockingQueue<T> queue;
	//未收工的上游线程数
	private AtomicInteger writers;

	WorkArea(int capacity, int writers) {
		this.queue = new ArrayBlockingQueue<T>(capacity);
		this.writers = new AtomicInteger(writers);
	}

	/**
	 * 放入一件，工作区满时等待
	 */
	public void put(T item) {
		try {
			queue.put(item);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 取出一件，上游全部收工且已取空时返回null
	 */
	T take() throws InterruptedException {
		while (true) {
			T item = queue.poll(100, TimeUnit.MILLISECONDS);
			// Polling with a timeout, rather than blocking, lets the loop recheck the writer
			// count; null comes back only after every writer has called close and the queue is
			// empty, so queued items are drained first.
			if (item != null || writers.get() == 0 && queue.isEmpty()) return item;
		}
	}

	/**
	 * 一个上游线程收工
	 */
	void close() {
		writers.decrementAndGet();
	}
}
