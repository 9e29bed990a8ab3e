package command;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import data.ConversationStore;

/**
 * Clears a brand's stored session. Without force, only a closed session is cleared.
 */
public class ClearSessionCommand implements Command {
    public final ConversationStore store;
    public final String brandId;
    public final ICallback<Void, Exception> callback;
    public boolean forceClear;

    public ClearSessionCommand(ConversationStore store, String brandId, ICallback<Void, Exception> callback) {
        this.store = store;
        this.brandId = brandId;
        this.callback = callback;
    }

    public void setForceClear(boolean forceClear) {
        this.forceClear = forceClear;
    }

    @Override
    public void execute() {
        try {
            store.clearSession(brandId, forceClear);
            if (callback != null) {
                callback.onSuccess(null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
