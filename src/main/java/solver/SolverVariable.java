/*
 * A solver variable with an id, nine-slot weight and coefficient vectors, and a growable list of
 * the rows that reference it. Rows register through addRow. setConstant and updateRows push a
 * change to every registered row and then empty the list, so a row must register again to hear of
 * the next change. reset returns the object to a blank state of type 5 for reuse, and compareTo
 * orders variables by id.
 */
package solver;

import java.util.Arrays;

public class SolverVariable implements Comparable {
    public static int uniqueId = 1;
    public int id;
    public int pivotIndex;
    public int unitIndex;
    public int type;
    public boolean inUse;
    public float[] weights;
    public float constant;
    public float[] coefficients;
    public LinearRow[] rows;
    public int rowCount;
    public boolean inHeap;
    public int usageCount;

    public SolverVariable(int type) {
        this.id = -1;
        this.pivotIndex = -1;
        this.unitIndex = 0;
        this.inUse = false;
        this.weights = new float[9];
        this.coefficients = new float[9];
        // Starts with 16 slots; addRow doubles it when full.
        this.rows = new LinearRow[16];
        this.rowCount = 0;
        this.usageCount = 0;
        this.type = type;
    }

    /**
     * A row that is already listed is ignored, so each row appears at most once.
     */
    public final void addRow(LinearRow row) {
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rows[i] == row) {
                return;
            }
        }
        if (this.rowCount >= this.rows.length) {
            this.rows = Arrays.copyOf(this.rows, this.rows.length * 2);
        }
        this.rows[this.rowCount] = row;
        this.rowCount++;
    }

    /**
     * Shifting the tail left keeps registration order; a row that is not listed is ignored.
     */
    public final void removeRow(LinearRow row) {
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rows[i] == row) {
                for (int j = i; j < (this.rowCount - 1); j++) {
                    this.rows[j] = this.rows[j + 1];
                }
                this.rowCount--;
                return;
            }
        }
    }

    /**
     * Only the used row slots are nulled; weights are zeroed but coefficients are left as they
     * are.
     */
    public void reset() {
        this.type = 5;
        this.unitIndex = 0;
        this.id = -1;
        this.pivotIndex = -1;
        this.constant = 0.0f;
        this.inUse = false;
        for (int i = 0; i < this.rowCount; i++) {
            this.rows[i] = null;
        }
        this.rowCount = 0;
        this.usageCount = 0;
        this.inHeap = false;
        Arrays.fill(this.weights, 0.0f);
    }

    /**
     * Stores the value, marks the variable in use, clears pivotIndex, then informs each registered
     * row through updateFromSystem and empties the list. The count is read before the loop, so
     * rows added during the loop are not visited and are dropped when the count is reset.
     */
    public void setConstant(LinearSystem linearSystem, float value) {
        this.constant = value;
        this.inUse = true;
        int count = this.rowCount;
        this.pivotIndex = -1;
        for (int i = 0; i < count; i++) {
            this.rows[i].updateFromSystem(linearSystem, this, false);
        }
        this.rowCount = 0;
    }

    /**
     * Substitutes the defining row into every registered row, for example through
     * PriorityGoalRow.updateFromRow, then empties the list.
     */
    public final void updateRows(LinearSystem linearSystem, LinearRow definition) {
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            this.rows[i].updateFromRow(linearSystem, definition, false);
        }
        this.rowCount = 0;
    }

    /**
     * Orders by id, the same order that PriorityGoalRow keeps in its array.
     */
    @Override
    public int compareTo(Object other) {
        return this.id - ((SolverVariable) other).id;
    }

    @Override
    public String toString() {
        return "" + this.id;
    }
}
