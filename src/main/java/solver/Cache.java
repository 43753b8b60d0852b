package solver;

/**
 * What a LinearSystem shares between its rows; the rows take it in their constructors.
 */
public class Cache {
}
