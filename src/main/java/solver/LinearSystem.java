package solver;

/**
 * The system the rows belong to; the rows and variables take it as a parameter and read nothing
 * from it.
 */
public class LinearSystem {
}
