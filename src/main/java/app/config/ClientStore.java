package app.config;

import sdk.core.InfraManager;

import sdk.core.StringResources;

/**
 * Holds the environment stage and resolves the tag domain that belongs to it.
 */
public class ClientStore {

    /**
     * The environment stage of this SDK
     *
     * <p>It effects the different server where this SDK interacts with.
     */
    public enum Stage {
        /**
         * The live environment
         */
        PRODUCTION,
        /**
         * The alpha environment
         */
        ALPHA,
        /**
         * The Qa environment
         */
        QA,
    }

    /**
     * Defaults to production; read on every getDomain call, so a change applies from the next
     * call.
     */
    public Stage environment = Stage.PRODUCTION;

    public String getDomain() {
        String domain;
        // Only ALPHA uses a fixed host; the others read string resources through the app context.
        // A null environment throws NullPointerException here, and default falls back to the
        // production domain.
        switch (environment) {
            case ALPHA:
                domain = "lptag-a.evdedex.net";
                break;
            case PRODUCTION:
                 domain = InfraManager.instance.getAppContext().getResources().getString(StringResources.lptag_domain);
                break;
            case QA:
                domain = InfraManager.instance.getAppContext().getResources().getString(StringResources.lptag_qa_domain);
                break;
            default:
                domain = InfraManager.instance.getAppContext().getResources().getString(StringResources.lptag_domain);
                break;
        }
        return domain;
    }
}
