package w2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NamedThreadFactoryTest {

  @Test public void threadsCarryTheFactoryName() {
    Thread thread = new a_2("firebase-worker").newThread(new Runnable() {
      @Override public void run() {
      }
    });
    assertEquals("firebase-worker", thread.getName());
  }
}
