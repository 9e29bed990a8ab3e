package data;

/**
 * A conversation as a request names it: the request that created it, its brand, consumer and
 * language.
 */
public class ConversationData {
    public long requestId;
    public String consumerLanguage;
    public String brandId;
    public String consumerId;
}
