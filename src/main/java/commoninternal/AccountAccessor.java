package commoninternal;

import android.os.IInterface;

/** A signed-in account. */
public interface AccountAccessor extends IInterface {
}
