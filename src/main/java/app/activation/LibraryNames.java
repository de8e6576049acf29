/*
 * Holds the three native library base names as a shared array constant.
 */
package app.activation;

public class LibraryNames
{
    public final static String[] names = { "nb", "nb2", "nb3" };
}
