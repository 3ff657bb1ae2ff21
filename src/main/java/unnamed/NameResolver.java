/*
 * Maps a qualified name string to an int through resolve.
 */
package unnamed;

public interface NameResolver {
    int resolve(String qName);
}
