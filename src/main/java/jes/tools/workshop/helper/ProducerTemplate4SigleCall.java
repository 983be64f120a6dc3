/*
 * Producer run once per producer thread; productAll must put all its items before returning, since
 * Workshop closes the area right after.
 */
package jes.tools.workshop.helper;

import jes.tools.workshop.WorkArea;

/**
 * 一次调用生产全部数据的生产者
 */
public abstract class ProducerTemplate4SigleCall<T> {
	/**
	 * 生产全部数据放入工作区，返回放入的件数
	 */
	public abstract long productAll(WorkArea<T> workArea);

	public void put(WorkArea<T> workArea, T item) {
		workArea.put(item);
	}
}
