package solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SolverTest {

  @Test public void goalRowPicksPivotAndAbsorbsRow() {
    LinearSystem system = new LinearSystem();
    SolverVariable a = system.createVariable(1);
    SolverVariable b = system.createVariable(1);
    SolverVariable c = system.createVariable(1);
    SolverVariable d = system.createVariable(1);
    PriorityGoalRow goal = new PriorityGoalRow(system.cache);
    goal.initialize(a);
    b.weights[2] = -1f;
    goal.addVariable(b);
    c.weights[2] = -3f;
    goal.addVariable(c);

    boolean[] avoid = new boolean[system.variableCount + 1];
    assertSame(c, goal.pickPivot(system, avoid));
    avoid[c.id] = true;
    assertSame(b, goal.pickPivot(system, avoid));

    // c = 2 + 2a + d
    LinearRow row = system.createRow();
    row.variable = c;
    row.constant = 2f;
    row.variables.add(a, 2f);
    row.variables.add(d, 1f);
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
    SolverVariable x = system.createVariable(1);
    SolverVariable y = system.createVariable(1);
    SolverVariable z = system.createVariable(1);
    SolverVariable w = system.createVariable(1);
    LinearRow row = system.createRow(); // y = 2 + 3x + w
    row.variable = y;
    row.constant = 2f;
    row.variables.add(x, 3f);
    row.variables.add(w, 1f);
    LinearRow definition = system.createRow(); // x = 1 + 2z
    definition.variable = x;
    definition.constant = 1f;
    definition.variables.add(z, 2f);

    x.updateRows(system, definition); // y = 5 + w + 6z
    assertEquals(0, x.rowCount);
    assertEquals(5f, row.constant, 0f);
    assertEquals(2, row.variables.size());
    assertSame(z, row.variables.getVariable(1));
    assertEquals(6f, row.variables.getValue(1), 0f);

    z.setConstant(system, 0.5f); // y = 8 + w, x = 2
    assertEquals(0, z.rowCount);
    assertEquals(8f, row.constant, 0f);
    assertEquals(1, row.variables.size());
    assertEquals(2f, definition.constant, 0f);
  }
}
