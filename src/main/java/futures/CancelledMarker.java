package futures;

/** The value of a cancelled ResultFuture. */
public final class CancelledMarker {
}
