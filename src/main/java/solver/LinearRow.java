package solver;

import java.util.Arrays;

/**
 * One row of the linear system: variable = constant + the sum of value * v over its entries.
 */
public class LinearRow {
    public SolverVariable variable;
    public float constant;
    public final Entries variables;

    /**
     * The row's (variable, value) pairs in insertion order. A variable entered here lists the row
     * in its rows.
     */
    public class Entries {
        private SolverVariable[] keys = new SolverVariable[8];
        private float[] values = new float[8];
        private int count;

        public int size() {
            return this.count;
        }

        public SolverVariable getVariable(int i) {
            return this.keys[i];
        }

        public float getValue(int i) {
            return this.values[i];
        }

        /**
         * Adds value to the variable's entry; an entry that sums to (nearly) zero is dropped.
         */
        public void add(SolverVariable v, float value) {
            int i = indexOf(v);
            if (i < 0) {
                if (value == 0.0f) {
                    return;
                }
                if (this.count == this.keys.length) {
                    this.keys = Arrays.copyOf(this.keys, this.count * 2);
                    this.values = Arrays.copyOf(this.values, this.count * 2);
                }
                this.keys[this.count] = v;
                this.values[this.count] = value;
                this.count++;
                v.addRow(LinearRow.this);
                return;
            }
            this.values[i] += value;
            if (Math.abs(this.values[i]) < 1.0E-4f) {
                remove(v);
                v.removeRow(LinearRow.this);
            }
        }

        /**
         * Drops the variable's entry and returns its value (0 when absent); the variable's rows
         * list is left to the caller.
         */
        float remove(SolverVariable v) {
            int i = indexOf(v);
            if (i < 0) {
                return 0.0f;
            }
            float value = this.values[i];
            for (int j = i; j < this.count - 1; j++) {
                this.keys[j] = this.keys[j + 1];
                this.values[j] = this.values[j + 1];
            }
            this.count--;
            this.keys[this.count] = null;
            return value;
        }

        void clear() {
            for (int i = 0; i < this.count; i++) {
                this.keys[i].removeRow(LinearRow.this);
                this.keys[i] = null;
            }
            this.count = 0;
        }

        private int indexOf(SolverVariable v) {
            for (int i = 0; i < this.count; i++) {
                if (this.keys[i] == v) {
                    return i;
                }
            }
            return -1;
        }
    }

    public LinearRow(Cache cache) {
        this.variables = new Entries();
    }

    /**
     * Makes the row the single term 1 * variable.
     */
    public void initialize(SolverVariable variable) {
        clear();
        this.variables.add(variable, 1.0f);
    }

    /**
     * Substitutes the definition (definition.variable = its constant + its entries) for
     * definition.variable in this row.
     */
    public void updateFromRow(LinearSystem system, LinearRow definition, boolean removeFromDefinition) {
        float value = this.variables.remove(definition.variable);
        if (value != 0.0f) {
            this.constant += definition.constant * value;
            LinearRow.Entries entries = definition.variables;
            for (int i = 0; i < entries.size(); i++) {
                this.variables.add(entries.getVariable(i), entries.getValue(i) * value);
            }
        }
        if (removeFromDefinition) {
            definition.variable.removeRow(this);
        }
    }

    /**
     * Replaces variable by its constant: its term moves into this row's constant.
     */
    public void updateFromSystem(LinearSystem system, SolverVariable variable, boolean removeFromDefinition) {
        float value = this.variables.remove(variable);
        this.constant += variable.constant * value;
        if (removeFromDefinition) {
            variable.removeRow(this);
        }
    }

    /**
     * The entry with the most negative value whose id is not marked in avoid, or null.
     */
    public SolverVariable pickPivot(LinearSystem system, boolean[] avoid) {
        SolverVariable best = null;
        float bestValue = 0.0f;
        for (int i = 0; i < this.variables.size(); i++) {
            SolverVariable v = this.variables.getVariable(i);
            float value = this.variables.getValue(i);
            if (value < bestValue && !avoid[v.id]) {
                best = v;
                bestValue = value;
            }
        }
        return best;
    }

    public void clear() {
        this.variable = null;
        this.constant = 0.0f;
        this.variables.clear();
    }

    public boolean isEmpty() {
        return this.variable == null && this.constant == 0.0f && this.variables.size() == 0;
    }
}
