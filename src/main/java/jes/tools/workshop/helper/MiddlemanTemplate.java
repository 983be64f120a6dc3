/*
 * Workshop may call process from several middleman threads at once.
 */
package jes.tools.workshop.helper;

/**
 * 中间加工者：把生产者的一件加工为交给消费者的一件
 */
public abstract class MiddlemanTemplate<I,O> {
	public abstract O process(I item);
}
