/*
 * Checks two pieces of the linear solver by building variables and rows by hand. The first test
 * covers how a goal row picks its pivot and absorbs a row. The second covers how a variable passes
 * a substitution or a fixed value into the rows that hold it.
 */
package solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SolverTest {

  /**
   * The id doubles as the index into the avoid array. That array is sized 5, so it covers ids 1 to
   * 4.
   */
  private static SolverVariable variable(int id) {
    SolverVariable v = new SolverVariable(1);
    v.id = id;
    return v;
  }

  @Test public void goalRowPicksPivotAndAbsorbsRow() {
    LinearSystem system = new LinearSystem();
    Cache cache = new Cache();
    SolverVariable a = variable(1);
    SolverVariable b = variable(2);
    SolverVariable c = variable(3);
    SolverVariable d = variable(4);
    PriorityGoalRow goal = new PriorityGoalRow(cache);
    goal.initialize(a);
    b.weights[2] = -1f;
    goal.addVariable(b);
    c.weights[2] = -3f;
    goal.addVariable(c);

    boolean[] avoid = new boolean[5];
    // c is expected first because its weight of -3 is lower than b's -1; once c is marked in
    // avoid, b is the only pick left.
    assertSame(c, goal.pickPivot(system, avoid));
    avoid[c.id] = true;
    assertSame(b, goal.pickPivot(system, avoid));

    // c = 2 + 2a + d
    LinearRow row = new LinearRow(cache);
    row.variable = c;
    row.constant = 2f;
    row.variables.add(a, 2f);
    row.variables.add(d, 1f);
    // Substituting c scales the row by c's weight of -3, giving a = -3*2 = -6 and d = -3*1 = -3,
    // and the test expects the constant to be 6. c leaves the heap and d enters as the third
    // entry.
    goal.updateFromRow(system, row, false);
    assertEquals(3, goal.size);
    assertSame(d, goal.heap[2]);
    assertFalse(c.inHeap);
    assertEquals(-6f, a.weights[2], 0f);
    assertEquals(-3f, d.weights[2], 0f);
    assertEquals(6f, goal.constant, 0f);
  }

  @Test public void variableUpdatesTheRowsThatHoldIt() {
    LinearSystem system = new LinearSystem();
    Cache cache = new Cache();
    SolverVariable x = variable(1);
    SolverVariable y = variable(2);
    SolverVariable z = variable(3);
    SolverVariable w = variable(4);
    LinearRow row = new LinearRow(cache); // y = 2 + 3x + w
    row.variable = y;
    row.constant = 2f;
    row.variables.add(x, 3f);
    row.variables.add(w, 1f);
    LinearRow definition = new LinearRow(cache); // x = 1 + 2z
    definition.variable = x;
    definition.constant = 1f;
    definition.variables.add(z, 2f);

    // 3x becomes 3*(1 + 2z), so the constant is 2 + 3 = 5 and z gets 3*2 = 6. x drops out of the
    // row, and z is appended after w at index 1.
    x.updateRows(system, definition); // y = 5 + w + 6z
    assertEquals(0, x.rowCount);
    assertEquals(5f, row.constant, 0f);
    assertEquals(2, row.variables.size());
    assertSame(z, row.variables.getVariable(1));
    assertEquals(6f, row.variables.getValue(1), 0f);

    // Fixing z = 0.5 adds 6*0.5 = 3 to y's constant, giving 8, and 2*0.5 = 1 to x's, giving 2. z
    // is then removed from both rows.
    z.setConstant(system, 0.5f); // y = 8 + w, x = 2
    assertEquals(0, z.rowCount);
    assertEquals(8f, row.constant, 0f);
    assertEquals(1, row.variables.size());
    assertEquals(2f, definition.constant, 0f);
  }
}
