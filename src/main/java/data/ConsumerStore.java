package data;

/**
 * The stored consumer of each brand; clearConsumer drops it so the next connection logs in again.
 */
public interface ConsumerStore {
    void clearConsumer(String brandId);
}
