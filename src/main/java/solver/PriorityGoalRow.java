/*
 * A goal row for a linear solver. It keeps its variables in an array sorted by id and compares
 * them by nine-slot weight vectors, highest slot first. updateFromRow substitutes a pivot row's
 * definition into the goal: it adds the pivot's weights, scaled by each coefficient, to each
 * variable's weights and adds the scaled constant. pickPivot then chooses a variable to pivot on.
 * Every method retargets the shared cursor, so its value only means something within one call.
 * Adding a variable sets its inHeap flag and registers this row with it; removing a variable
 * clears the flag.
 */
package solver;

import java.util.Arrays;
import java.util.Comparator;

public class PriorityGoalRow extends LinearRow {
    /**
     * A plain array that addVariable keeps in ascending id order; only the first size slots are
     * live.
     */
    public SolverVariable[] heap;
    /**
     * Copy buffer used while addVariable sorts.
     */
    public SolverVariable[] scratch;
    public int size;
    /**
     * Single reusable pointer to the variable being examined, shared by all methods of this row.
     */
    public Cursor cursor;

    /**
     * Prints the nine weights of its current variable, followed by that variable's id; the
     * constructor ignores the row argument.
     */
    public class Cursor {
        public SolverVariable variable;

        public Cursor(PriorityGoalRow row) {
        }

        @Override
        public String toString() {
            String result = "[ ";
            if (this.variable != null) {
                for (int j = 0; j < 9; j++) {
                    result = result + this.variable.weights[j] + " ";
                }
            }
            return result + "] " + this.variable;
        }
    }

    @Override
    public void initialize(SolverVariable variable) {
        // Gives the variable a unit weight vector, all zeros except 1 at unitIndex, then adds it.
        // For example, unitIndex 2 gives [0, 0, 1, 0, ...].
        this.cursor.variable = variable;
        Arrays.fill(variable.weights, 0.0f);
        variable.weights[variable.unitIndex] = 1.0f;
        addVariable(variable);
    }

    @Override
    public void updateFromRow(LinearSystem system, LinearRow row, boolean removeFromDefinition) {
        // A row with no defining variable leaves the goal unchanged.
        SolverVariable pivotCandidate = row.variable;
        if (pivotCandidate != null) {
            LinearRow.Entries entry = row.variables;
            int count = entry.size();
            for (int i = 0; i < count; i++) {
                SolverVariable variable = entry.getVariable(i);
                float amount = entry.getValue(i);
                this.cursor.variable = variable;
                boolean done = false;
                int k;
                // For a variable already in the goal, the pivot's weights times amount are added
                // slot by slot. Any slot whose magnitude falls below 1e-4 snaps to 0, and if all
                // nine slots end at 0 the variable leaves the goal. For example, a top weight of 2
                // plus a pivot top weight of 1 times amount -2 gives 0, so with the other slots at
                // 0 it is removed.
                if (variable.inHeap) {
                    done = true;
                    for (k = 0; k < 9; k++) {
                        this.cursor.variable.weights[k] += pivotCandidate.weights[k] * amount;
                        if (Math.abs(this.cursor.variable.weights[k]) < 1.0E-4f) {
                            this.cursor.variable.weights[k] = 0.0f;
                        } else {
                            done = false;
                        }
                    }
                    if (done) {
                        removeVariable(this.cursor.variable);
                    }
                } else {
                    // A variable not yet in the goal takes the pivot's weights times amount as its
                    // own, with tiny products snapped to 0, and is then added.
                    for (k = 0; k < 9; k++) {
                        if (pivotCandidate.weights[k] != 0.0f) {
                            float value = pivotCandidate.weights[k] * amount;
                            if (Math.abs(value) < 1.0E-4f) {
                                value = 0.0f;
                            }
                            this.cursor.variable.weights[k] = value;
                        } else {
                            this.cursor.variable.weights[k] = 0.0f;
                        }
                    }
                    addVariable(variable);
                }
                // Inside the loop, the row constant is added once per entry, scaled by that
                // entry's coefficient. A constant of 3 with amounts 1 and -2 adds 3 - 6 = -3.
                this.constant += row.constant * amount;
            }
            // The pivot variable itself leaves the goal once its definition has been substituted;
            // if it was not present, nothing changes.
            removeVariable(pivotCandidate);
        }
    }

    /**
     * Returns the live variable, with id not flagged in avoid, that has the smallest weight vector
     * compared from slot 8 down. It returns null when no variable has a negative leading weight.
     * For example, with top slots (8, 7) of (0, -3) and (0, -1), slot 7 decides and the first
     * wins.
     */
    @Override
    public SolverVariable pickPivot(LinearSystem system, boolean[] avoid) {
        SolverVariable bestVariable = null;
        int bestIndex = -1;
        int i = 0;
        while (i < this.size) {
            SolverVariable variable = this.heap[i];
            if (!avoid[variable.id]) {
                this.cursor.variable = variable;
                if (bestVariable == null) {
                    // the first candidate needs a negative highest non-zero weight
                    boolean found = false;
                    int j = 8;
                    while (j >= 0) {
                        float v = this.cursor.variable.weights[j];
                        if (v > 0.0f) {
                            break;
                        } else if (v < 0.0f) {
                            found = true;
                            break;
                        }
                        j--;
                    }
                    if (found) {
                        bestIndex = i;
                        bestVariable = variable;
                    }
                } else {
                    // compare the weights from the highest index down; the first difference decides
                    int j2 = 8;
                    while (j2 >= 0) {
                        float d = bestVariable.weights[j2];
                        float w = this.cursor.variable.weights[j2];
                        if (w == d) {
                            j2--;
                        } else {
                            if (w < d) {
                                bestIndex = i;
                                bestVariable = variable;
                            }
                            break;
                        }
                    }
                }
            }
            i++;
        }
        if (bestIndex == -1) {
            return null;
        }
        return this.heap[bestIndex];
    }

    /**
     * Both arrays start with 128 slots, and addVariable doubles them when full.
     */
    public PriorityGoalRow(Cache cache) {
        super(cache);
        this.heap = new SolverVariable[128];
        this.scratch = new SolverVariable[128];
        this.size = 0;
        this.cursor = new Cursor(this);
    }

    @Override
    public void clear() {
        // Resets only size and constant; the variables' inHeap flags and row registrations stay as
        // they are.
        this.size = 0;
        this.constant = 0.0f;
    }

    @Override
    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Prints the constant and then each live variable through the cursor, which is left pointing
     * at the last one.
     */
    @Override
    public String toString() {
        String goal;
        goal = "";
        goal = goal + " goal -> (" + this.constant + ") : ";

        for (int i = 0; i < this.size; i++) {
            SolverVariable variable = this.heap[i];
            this.cursor.variable = variable;
            goal = goal+ this.cursor + " ";

        }
        return goal;
    }

    /**
     * Appends the variable and re-sorts by id only when the new id is below its predecessor's, so
     * adding in rising id order never sorts. For example, ids [2, 5] plus 3 give [2, 5, 3]; since
     * 5 > 3, a sort yields [2, 3, 5].
     */
    public final void addVariable(SolverVariable variable) {
        if (this.size + 1 > this.heap.length) {
            this.heap = Arrays.copyOf(this.heap, this.heap.length * 2);
            this.scratch = Arrays.copyOf(this.heap, this.heap.length * 2);
        }

        this.heap[this.size] = variable;

        ++this.size;
        if (this.size > 1 && this.heap[this.size-2].id > variable.id) {
            for (int i = 0; i < this.size; ++i) {
                this.scratch[i] = this.heap[i];
            }

            // Sorts a copy of the live slots in scratch and copies them back, ordered by ascending
            // id.
            Arrays.sort(this.scratch, 0, this.size, new Comparator<SolverVariable>() {
                @Override
                public int compare(SolverVariable a, SolverVariable b) {
                    return a.id - b.id;
                }


            });
            for (int i = 0; i < this.size; ++i) {
                this.heap[i] = this.scratch[i];
            }
        }

        variable.inHeap = true;
        variable.addRow(this);
    }

    /**
     * Finds the variable by identity and shifts the tail left, which keeps the id order. A
     * variable that is not present is ignored, and its inHeap flag is left unchanged. This row is
     * not unregistered from the variable.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int i = 0; i < this.size; ++i) {
            if (this.heap[i]==variable) {
                for (int j = i; j < this.size - 1; ++j) {
                     this.heap[j]= this.heap[j + 1];
                }
                --this.size;
                variable.inHeap = false;
                return;
            }
        }
    }
}
