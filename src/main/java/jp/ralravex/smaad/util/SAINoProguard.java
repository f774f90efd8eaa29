package jp.ralravex.smaad.util;

/**
 * Marks the public classes that code shrinking must keep under their names.
 */
public interface SAINoProguard {
}
