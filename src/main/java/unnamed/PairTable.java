/*
 * Shares one constant table of four short pairs with every implementer.
 */
package unnamed;

public interface PairTable {
    short[][] pairs = {{7, 8}, {5, 3}, {6, 1}, {11, 2}};
}
