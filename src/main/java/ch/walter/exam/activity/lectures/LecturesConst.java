/*
 * Declares an empty class in the lectures package, with no members.
 */
package ch.walter.exam.activity.lectures;

public class LecturesConst {
}
