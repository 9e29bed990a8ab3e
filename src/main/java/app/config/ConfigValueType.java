package app.config;

/** Contains the available configuration values types */
public enum ConfigValueType{
    /** Integer type. */
    Integer,
    /** Boolean type. */
    Boolean,

    /** Float dimension type. */
    Dimension,

    /** String type. */
    String;
}
