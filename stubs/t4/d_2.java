// Stand-in for the outside UI engine's loader result: the app's files and code-cache paths.
package t4;

/** The paths the loader found. */
public final class d_2 {
    public final String filesPath;
    public final String codeCachePath;

    public d_2(String filesPath, String codeCachePath) {
        this.filesPath = filesPath;
        this.codeCachePath = codeCachePath;
    }
}
