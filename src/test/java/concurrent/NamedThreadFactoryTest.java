/*
 * Checks that a thread from NamedThreadFactory takes the factory's name exactly, with nothing
 * added.
 */
package concurrent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NamedThreadFactoryTest {

  @Test public void threadsCarryTheFactoryName() {
    Thread thread = new NamedThreadFactory("firebase-worker").newThread(new Runnable() {
      @Override public void run() {
      }
    });
    assertEquals("firebase-worker", thread.getName());
  }
}
