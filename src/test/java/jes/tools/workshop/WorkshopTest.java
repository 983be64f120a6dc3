/*
 * Checks that start ends by rethrowing a consumer's exception unwrapped.
 */
package jes.tools.workshop;

import jes.tools.workshop.helper.ConsumerTemplate;
import jes.tools.workshop.helper.MiddlemanTemplate;
import jes.tools.workshop.helper.ProducerTemplate4SigleCall;

import org.junit.Test;

public class WorkshopTest {
	@Test(timeout = 10000, expected = UnsupportedOperationException.class)
	public void failingStageEndsStart() {
		ProducerTemplate4SigleCall<Integer> producer = new ProducerTemplate4SigleCall<Integer>() {
			@Override
			public long productAll(WorkArea<Integer> workArea) {
				for (int i = 0; i < 1000; i++) {
					put(workArea, i);
				}
				return 1000;
			}
		};
		MiddlemanTemplate<Integer,Integer> middleman = new MiddlemanTemplate<Integer,Integer>() {
			@Override
			public Integer process(Integer item) {
				return item;
			}
		};
		ConsumerTemplate<Integer> consumer = new ConsumerTemplate<Integer>() {
			@Override
			public void consume(Integer item) {
				throw new UnsupportedOperationException();
			}
		};
		// Capacity 1 with one thread per stage leaves the producer and middleman blocked on full
		// areas when the consumer fails; start must still return within the timeout, which relies
		// on shutdownNow interrupting them.
		new Workshop<Integer,Integer>(producer, middleman, consumer).start(1, 1, 1, 1);
	}
}
