/*
 * Final pipeline stage; Workshop calls consume once per item taken, possibly from several consumer
 * threads at once.
 */
package jes.tools.workshop.helper;

public abstract class ConsumerTemplate<T> {
	public abstract void consume(T item);
}
