package solver;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * What a LinearSystem keeps between solves: released variables for reuse, and the live ones by id.
 */
public class Cache {
    public SolverVariable[] indexedVariables = new SolverVariable[32];
    public final ArrayDeque<SolverVariable> variablePool = new ArrayDeque<SolverVariable>();

    /**
     * A reset pooled variable of the given type, or a new one, registered under id.
     */
    public SolverVariable acquireVariable(int type, int id) {
        SolverVariable variable = this.variablePool.poll();
        if (variable == null) {
            variable = new SolverVariable(type);
        } else {
            variable.type = type;
        }
        variable.id = id;
        if (id >= this.indexedVariables.length) {
            this.indexedVariables = Arrays.copyOf(this.indexedVariables, Math.max(id + 1, this.indexedVariables.length * 2));
        }
        this.indexedVariables[id] = variable;
        return variable;
    }

    /**
     * Unregisters the variable, resets it and keeps it for the next acquireVariable.
     */
    public void releaseVariable(SolverVariable variable) {
        if (variable.id >= 0 && variable.id < this.indexedVariables.length) {
            this.indexedVariables[variable.id] = null;
        }
        variable.reset();
        this.variablePool.push(variable);
    }
}
