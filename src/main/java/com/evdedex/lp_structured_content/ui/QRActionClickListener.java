package com.evdedex.lp_structured_content.ui;

import com.evdedex.lp_structured_content.data.model.actions.Action;

/**
 * The host that runs a structured-content element's click actions (publish a text, open a link or
 * a place, show a date or appointment picker); the renderer hands it each action of a tapped element.
 */
public interface QRActionClickListener {
    void onActionClick(Action action);
}
