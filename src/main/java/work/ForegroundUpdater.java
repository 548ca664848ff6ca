package work;

/** Shows the notifications of expedited work. */
public interface ForegroundUpdater {
}
