/*
 * Asks the server to close a dialog, only when that dialog is the active one held by the
 * ConversationUtils instance. execute compares the active dialog's id with the requested id. On a
 * match it builds a CloseDialogRequest with the reason "Closed by Consumer", attaches the current
 * callback and sends it on the EventBus. Otherwise it logs one of two error codes. setCallback
 * works whether it is called before or after execute.
 */
package command;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.request3.CloseDialogRequest;
import app.socket.EventBus;

import data.ConversationUtils;
import data.DialogData;

public class CloseDialogCommand implements Command {
    public final ConversationUtils dialogManager;
    public String dialogId;
    public String brandId;

    public ICallback callback;
    public CloseDialogRequest closeRequest;

    public CloseDialogCommand(ConversationUtils dialogManager, String dialogId, String brandId) {

        this.dialogManager = dialogManager;
        this.brandId = brandId;
        this.dialogId = dialogId;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
        // Once execute has built the request, a callback set later is passed straight on to it, so
        // late registration still reaches the request.
        if (closeRequest!=null) {
            closeRequest.setCloseCallback(callback);
        }
    }

    @Override
    public void execute() {
        DialogData dialog = dialogManager.getActiveDialog();
        if (dialog != null) {
            String currentDoc = dialog.getDialogId();
            // The comparison ignores case, so a requested "ABC" matches an active "abc".
            if (currentDoc.equalsIgnoreCase(dialogId)) {
                // The request carries the stored dialog's own id, not the requested string, so its
                // casing comes from the active dialog.
                closeRequest = new CloseDialogRequest(brandId, currentDoc, dialog.getConsumerId(), "Closed by Consumer");
                closeRequest.setCloseCallback(callback);
                EventBus.getInstance().send(closeRequest);
            } else {
                Logger.instance.error("CloseDialogCommand", ErrorCode.ERR_000000E3, "The dialog with this ID (" + dialogId + ") is not an active dialog");
            }
        } else {
            Logger.instance.error("CloseDialogCommand",ErrorCode.ERR_000000E4, "No open dialog found. Aborting resolve conversation command.");
        }
    }

}
