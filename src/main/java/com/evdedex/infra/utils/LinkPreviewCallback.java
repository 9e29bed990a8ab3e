package com.evdedex.infra.utils;

import events.LinkPreview;

/**
 * Callback for links preview task.
 */
public interface LinkPreviewCallback {

    /**
     * This callback is triggered when the link preview download has started.
     */
    void onLoadStart();

    /**
     * This callback is triggered when the link preview was successfully downloaded.
     *
     * @param lPHyperLinkMetaData the downloaded link preview data
     * @param isPreviewImageValid whether the preview image is valid
     */
    void onPreviewLoaded(LinkPreview lPHyperLinkMetaData, boolean isPreviewImageValid);

    /**
     * This callback is triggered when the link preview download has failed.
     */
    void onLoadFailed();
}
