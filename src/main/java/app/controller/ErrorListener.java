package app.controller;

/**
 * Error reports of the messaging controller.
 */
public interface ErrorListener {
}
