/*
 * Declares an empty class in the common package, with no members.
 */
package in.mellavo.common;

public class PSStrings {
}
