/*
 * Runs a three-stage pipeline on one fixed thread pool. Producer tasks fill a WorkArea of P,
 * middleman tasks turn each P into a C in a second WorkArea, and consumer tasks drain that area.
 * Each upstream task closes its area in finally, and this is what lets the downstream take return
 * null and its loop end. start blocks until every task finishes or one fails.
 */
package jes.tools.workshop;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jes.tools.workshop.helper.ConsumerTemplate;
import jes.tools.workshop.helper.MiddlemanTemplate;
import jes.tools.workshop.helper.ProducerTemplate4SigleCall;

/**
 * 流水工坊：生产者 → 中间加工者 → 消费者
 */
public class Workshop<P,C> {
	private ProducerTemplate4SigleCall<P> producer;
	private MiddlemanTemplate<P,C> middleman;
	private ConsumerTemplate<C> consumer;

	public Workshop(ProducerTemplate4SigleCall<P> producer, MiddlemanTemplate<P,C> middleman, ConsumerTemplate<C> consumer) {
		this.producer = producer;
		this.middleman = middleman;
		this.consumer = consumer;
	}

	/**
	 * 各工序按给定线程数运行，全部数据消费完毕后返回；任一工序出错时中止其余工序并抛出该错误
	 * @param capacity 工作区容量
	 */
	public void start(int capacity, int producers, int middlemen, int consumers) {
		final WorkArea<P> products = new WorkArea<P>(capacity, producers);
		final WorkArea<C> goods = new WorkArea<C>(capacity, middlemen);
		// One thread per task, because every task can block on a full or empty area, and a task
		// left waiting for a thread would never run while the running tasks wait on it.
		int threads = producers + middlemen + consumers;
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		CompletionService<Object> done = new ExecutorCompletionService<Object>(pool);
		for (int i = 0; i < producers; i++) {
			done.submit(new Callable<Object>() {
				@Override
				public Object call() {
					try {
						return producer.productAll(products);
					} finally {
						// Closing in finally counts this producer as done even when productAll
						// throws, so the middlemen's take can still end.
						products.close();
					}
				}
			});
		}
		for (int i = 0; i < middlemen; i++) {
			done.submit(new Callable<Object>() {
				@Override
				public Object call() throws InterruptedException {
					try {
						for (P item = products.take(); item != null; item = products.take()) {
							goods.put(middleman.process(item));
						}
						return null;
					} finally {
						goods.close();
					}
				}
			});
		}
		for (int i = 0; i < consumers; i++) {
			done.submit(new Callable<Object>() {
				@Override
				public Object call() throws InterruptedException {
					for (C item = goods.take(); item != null; item = goods.take()) {
						consumer.consume(item);
					}
					return null;
				}
			});
		}
		try {
			// Futures arrive in completion order, so the first failed task's exception surfaces
			// without waiting for the rest; shutdownNow in finally then interrupts the stages
			// still blocked.
			for (int i = 0; i < threads; i++) {
				done.take().get();
			}
		} catch (ExecutionException e) {
			// The cause is unwrapped so callers see the stage's own runtime exception or error;
			// checked causes, such as an InterruptedException, are wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} finally {
			pool.shutdownNow();
		}
	}
}
