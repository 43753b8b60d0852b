package solver;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of rows, each defining one variable, over variables numbered from 1.
 */
public class LinearSystem {
    public final Cache cache;
    public final List<LinearRow> rows = new ArrayList<LinearRow>();
    public int variableCount;

    public LinearSystem() {
        this.cache = new Cache();
        this.variableCount = 0;
    }

    public SolverVariable createVariable(int type) {
        this.variableCount++;
        return this.cache.acquireVariable(type, this.variableCount);
    }

    public LinearRow createRow() {
        return new LinearRow(this.cache);
    }

    /**
     * Adds a row defining row.variable, and substitutes that definition into every row that still
     * holds row.variable.
     */
    public void addRow(LinearRow row) {
        row.variable.pivotIndex = this.rows.size();
        this.rows.add(row);
        row.variable.updateRows(this, row);
    }

    /**
     * Drops all rows and returns the variables to the cache.
     */
    public void reset() {
        this.rows.clear();
        for (int i = 1; i <= this.variableCount && i < this.cache.indexedVariables.length; i++) {
            SolverVariable variable = this.cache.indexedVariables[i];
            if (variable != null) {
                this.cache.releaseVariable(variable);
            }
        }
        this.variableCount = 0;
    }
}
